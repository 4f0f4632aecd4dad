/*
 * Tests text wrapping, width fitting and the high-score table of GameUtils on a started phone,
 * measuring with the small font the game itself uses. wrapText edits the StringBuffer in place,
 * adding hyphens and ellipses, and returns an int array whose first element is the line count and
 * whose following elements are offsets into the edited buffer. The high-score test starts from a
 * table of fifteen "Anonymous" entries at zero and checks where each new score is placed.
 */
package calrivio;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Text layout and the high-score table in GameUtils. */
public class GameUtilsTest {

    private static Font font;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        font = Constants.smallFont;
    }

    /**
     * Line n runs from map[n] to map[n + 1] of the buffer as wrapText left it, so the text must be
     * read after the call.
     */
    private static String line(StringBuffer text, int[] map, int n) {
        return text.toString().substring(map[n], map[n + 1]);
    }

    @Test
    public void wrapTextBreaksAtNewlinesSpacesAndLongWords() {
        StringBuffer text = new StringBuffer("ab\ncd");
        // A width of 1000 is wider than either line, so only the newline breaks the text.
        int[] map = GameUtils.wrapText(text, 1000, font, 0);
        assertEquals(2, map[0]);
        assertEquals("ab", line(text, map, 1));
        assertEquals("cd", line(text, map, 2));

        text = new StringBuffer("hello world");
        // The width holds "hello wor" but not "hello world", so the break falls at the space.
        map = GameUtils.wrapText(text, font.stringWidth("hello wor"), font, 0);
        assertEquals(2, map[0]);
        assertEquals("hello", line(text, map, 1));
        assertEquals("world", line(text, map, 2));

        text = new StringBuffer("abcdefghijklmnop");
        int width = font.stringWidth("abcdefgh");
        // There is no space to break at, so the word is split with a hyphen added to the buffer;
        // removing the hyphens must give back the whole text.
        map = GameUtils.wrapText(text, width, font, 0);
        String first = line(text, map, 1);
        assertTrue(first, first.endsWith("-"));
        assertTrue(font.stringWidth(first) <= width);
        StringBuffer joined = new StringBuffer();
        for (int i = 1; i <= map[0]; i++) joined.append(line(text, map, i));
        assertEquals("abcdefghijklmnop", joined.toString().replace("-", ""));
    }

    @Test
    public void wrapTextCutsToMaxLinesWithAnEllipsis() {
        StringBuffer text = new StringBuffer("abcdefgh ijkl mnop");
        int[] map = GameUtils.wrapText(text, font.stringWidth("abcdefgh ij"), font, 1);
        assertEquals(1, map[0]);
        assertEquals("abcde...", line(text, map, 1)); // the last three chars of the line give way

        text = new StringBuffer("abcd\nefgh\nijkl");
        // Three lines are cut to two, and the last kept line "efgh" keeps its length: its last
        // three chars become "...".
        map = GameUtils.wrapText(text, 1000, font, 2);
        assertEquals(2, map[0]);
        assertEquals("abcd", line(text, map, 1));
        assertEquals("e...", line(text, map, 2));
    }

    @Test
    public void charsFittingCountsTheLeadingCharsThatFit() {
        assertEquals(4, GameUtils.charsFitting("abcdefgh", font, font.stringWidth("abcd")));
        // One pixel short of "abcde" still fits the first four chars.
        assertEquals(4, GameUtils.charsFitting("abcdefgh", font, font.stringWidth("abcde") - 1));
        assertEquals(8, GameUtils.charsFitting("abcdefgh", font, 1000));
    }

    /**
     * Sized to the fifteen rows of the table, as scores[14] and names[14] show.
     */
    private static String[] names = new String[15];
    private static int[] scores = new int[15];

    @Test
    public void highScoresGoInAboveLowerOnesOnlyWhenStrictlyHigher() {
        // Zero only ties the empty table's zeros, so it is refused.
        assertFalse(GameUtils.saveHighScore("Zero", 0));
        GameUtils.loadHighScores(names, scores);
        assertEquals("Anonymous", names[0]);
        assertEquals(0, scores[14]);

        assertTrue(GameUtils.saveHighScore("Ann", 40));
        assertTrue(GameUtils.saveHighScore("Bob", 50));
        // Cid's 40 ties Ann's and goes below it, not above.
        assertTrue(GameUtils.saveHighScore("Cid", 40));
        GameUtils.loadHighScores(names, scores);
        assertEquals("Bob", names[0]);
        assertEquals("Ann", names[1]);
        assertEquals("Cid", names[2]);
        assertEquals(40, scores[2]);
        assertEquals("Anonymous", names[3]);

        // Thirteen 60s fill rows 0 to 12, which pushes Bob and Ann to the last two rows.
        for (int i = 0; i < 13; i++) GameUtils.saveHighScore("Dan", 60);
        GameUtils.loadHighScores(names, scores);
        assertEquals("Bob", names[13]);
        assertEquals("Ann", names[14]); // Cid dropped off the table
        // 40 only ties Ann's 40 in the last row, so it is refused.
        assertFalse(GameUtils.saveHighScore("Eve", 40));
    }
}
