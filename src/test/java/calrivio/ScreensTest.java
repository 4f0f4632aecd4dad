/*
 * Tests a scrolling menu list, the score table's paging and the help text reader. The list and the
 * table get a handler that records each command in a shared vector, so the tests can count
 * repaints or read the last command sent. Phone.start runs once before any test in the class.
 */
package calrivio;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The menu list and its scroll bar, the score table's pages and the help text reader. */
public class ScreensTest {

    /**
     * JUnit makes a new instance for each test method, so this vector starts empty in every test.
     */
    private Vector events = new Vector();
    private EventHandler recorder = new EventHandler() {
        public Object handleEvent(int command, Object data) {
            events.addElement(new Integer(command));
            return null;
        }
    };

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void listMovesItsWindowAndScrollBarWithTheSelection() {
        int row = Constants.mediumFont.getHeight();
        ScrollingList list = new ScrollingList(recorder);
        list.setup("Title", 100, 4 * row); // the title and three rows
        for (int i = 0; i < 6; i++) list.addItem("Item " + i, null, Constants.mediumFont);
        assertTrue(list.scrollable);
        assertEquals(3, list.visibleRows);

        assertFalse(list.moveUp()); // no wrap-around
        for (int i = 0; i < 4; i++) list.handleKey(0, Canvas.DOWN);
        assertEquals("Item 4", list.getSelectedText());
        assertEquals(2, list.topRow);
        assertEquals(4, list.bottomRow);
        // The track is three rows high, and top rows 0 to 3 give four positions, so top row 2 puts
        // the thumb at 3*row*2/4.
        assertEquals(3 * row * 2 / 4, list.scrollBar.thumbY); // page 3 of 4
        list.moveUp();
        list.moveUp();
        assertEquals(2, list.topRow); // the window moves only when the selection leaves it
        list.moveUp();
        assertEquals(1, list.topRow);
        assertEquals(3 * row / 4, list.scrollBar.thumbY); // page 2 of 4

        // Selecting the last of six items with three visible moves the window so the item is at
        // the bottom, making top row 5 - 3 + 1 = 3.
        list.setSelectedIndex(5);
        assertFalse(list.moveDown());
        assertEquals(3, list.topRow);
        try {
            list.setSelectedIndex(6);
            throw new AssertionError("index 6 of 6 items taken");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }

        list.setup("", 100, 4 * row);
        list.addItem("Only", null, Constants.mediumFont);
        assertFalse(list.scrollable);
        assertEquals(0, list.bottomRow);
        // Only the four handleKey presses add events; the direct moveUp, moveDown and
        // setSelectedIndex calls record nothing.
        assertEquals(4, events.size()); // a repaint a key
    }

    @Test
    public void scoreTablePagesByTheRowsThatFit() {
        ScoreScreen table = new ScoreScreen(recorder, 13);
        // Each table row is the font height plus 5 pixels. Eight rows hold the title and seven
        // entries, so the pages start at entries 1, 8 and 15.
        int row = Constants.mediumFont.getHeight() + 5;
        table.setup(176, 8 * row, Constants.mediumFont, "High scores"); // the title and seven rows
        Phone.Text g = new Phone.Text();
        table.paint(g);
        assertTrue(g.drawn.toString().startsWith("High scores\n1. Anonymous\n0000\n"));

        // A third DOWN on the last page keeps it at 15, and a third UP on the first page keeps it
        // at 1, so paging does not wrap.
        String[] firsts = {"8. ", "15. ", "15. ", "8. ", "1. ", "1. "};
        int[] keys = {Canvas.DOWN, Canvas.DOWN, Canvas.DOWN, Canvas.UP, Canvas.UP, Canvas.UP};
        for (int i = 0; i < keys.length; i++) {
            table.handleKey(0, keys[i]);
            g = new Phone.Text();
            table.paint(g);
            assertTrue(g.drawn.toString(), g.drawn.toString().startsWith("High scores\n" + firsts[i]));
        }
        // FIRE passes the number given to the constructor, 13, to the handler as the command.
        table.handleKey(0, Canvas.FIRE);
        assertEquals(new Integer(13), events.lastElement());
    }

    @Test
    public void helpReaderJoinsChunksUntilAShortRead() {
        // 2500 bytes need three 1024-byte chunks. The third read returns only 452 bytes, and that
        // short read ends the loop.
        byte[] text = new byte[2500];
        for (int i = 0; i < text.length; i++) text[i] = (byte) ('a' + i % 26);
        assertArrayEquals(text, HelpForm.readStream(new ByteArrayInputStream(text)));
        // A stream of exactly one full chunk still yields all 1024 bytes, because the next read
        // reports the end of the stream.
        assertArrayEquals(new byte[1024], HelpForm.readStream(new ByteArrayInputStream(new byte[1024])));

        // The stream claims 1024 bytes on its first array read and throws on any later read, so
        // the result keeps only that first chunk.
        InputStream failing = new InputStream() {
            int reads;
            public int read() throws IOException {
                throw new IOException();
            }
            public int read(byte[] b) throws IOException {
                if (reads++ > 0) throw new IOException();
                return 1024;
            }
        };
        assertEquals(1024, HelpForm.readStream(failing).length); // a failed read ends the text
    }
}
