package calrivio;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;

/**
 * Test helper: starts calrivio.Main on MicroEmulator, headless, with memory record stores and the texts of
 * the project's own descriptor, and drives it as a player does: keys, commands, what the screen shows.
 */
public class Phone {

    public Main main;
    public GameCanvas canvas;

    /** Starts the MIDlet with new, empty record stores. */
    public static Phone start() throws Exception {
        return start(null);
    }

    /** Starts the MIDlet on the given record stores (those of an earlier start), or on new ones if null. */
    public static Phone start(RecordStoreManager stores) throws Exception {
        // The "system" class loader loads Main with the test's own classes, so the casts to Main
        // and GameCanvas hold.
        Headless.main(new String[] {"--appclassloader", "system", "calrivio.Main",
                "--propertiesjad", "src/main/jad/CalriVio.jad"});
        // Swaps in the earlier stores so this start reads what the last one saved.
        if (stores != null) ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(stores);
        Phone phone = new Phone();
        phone.main = (Main) MIDletBridge.getCurrentMIDlet();
        phone.canvas = (GameCanvas) phone.waitFor(GameCanvas.class);
        return phone;
    }

    public Displayable current() {
        return Display.getDisplay(main).getCurrent();
    }

    /** Waits, up to five seconds, for the phone's event queue to show a displayable of the given class. */
    public Displayable waitFor(Class screen) throws Exception {
        // 500 tries of 10 ms make the five seconds. On timeout it returns whatever is current, and
        // the caller's cast or check fails.
        for (int i = 0; i < 500 && !screen.isInstance(current()); i++) Thread.sleep(10);
        return current();
    }

    /** Presses the key of a game action (Canvas.UP, .DOWN, .LEFT, .RIGHT, .FIRE) on the canvas. */
    public void key(int gameAction) {
        // Calls keyPressed straight on the test thread, with the key code the canvas maps to that
        // action.
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    /** Selects the command with the given label on the current screen. */
    public void command(String label) throws Exception {
        Displayable d = current();
        Vector commands = commands(d);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                ((CommandListener) d).commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    private static Vector commands(Displayable d) throws Exception {
        // getCommands isn't public, so it's reached by reflection with setAccessible.
        Method m = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
        m.setAccessible(true);
        return (Vector) m.invoke(d, new Object[0]);
    }

    /** The sorted labels of the current screen's commands, joined by commas. */
    public String commands() throws Exception {
        Vector commands = commands(current());
        String[] labels = new String[commands.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = ((Command) commands.elementAt(i)).getLabel();
        // Sorting makes the result independent of the order the commands were added:
        // "Menu,Resume".
        java.util.Arrays.sort(labels);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < labels.length; i++) joined.append(i > 0 ? "," : "").append(labels[i]);
        return joined.toString();
    }

    /** Waits, up to five seconds, for the phone's event queue or the game's timer to show these commands. */
    public void expect(String labels) throws Exception {
        // After the wait, the assert reports the labels actually shown.
        for (int i = 0; i < 500 && !labels.equals(commands()); i++) Thread.sleep(10);
        assertEquals(labels, commands());
    }

    /** The texts the canvas paints now, one a line. */
    public String screen() {
        Text g = new Text();
        canvas.paint(g);
        return g.drawn.toString();
    }

    /**
     * The texts of a message box, its lines joined by spaces as they were before wrapping; waits up to two
     * seconds for the game's timer to put a box up.
     */
    public String box() throws Exception {
        // 200 tries of 10 ms: two seconds for a box to show.
        for (int i = 0; i < 200 && screen().length() == 0; i++) Thread.sleep(10);
        return screen().replace('\n', ' ');
    }

    /** Saves the running game (as quitting does) and reads the record back. */
    public SaveRecord game() throws Exception {
        canvas.saveGame();
        return SaveRecord.read();
    }

    public boolean quit() {
        return MIDletBridge.getCurrentMIDlet() != main;
    }

    /** A Graphics that keeps the strings painted on it and draws nothing. */
    static class Text extends Graphics {
        StringBuffer drawn = new StringBuffer();
        Font font = Font.getDefaultFont();

        public void drawString(String s, int x, int y, int anchor) { drawn.append(s).append('\n'); }
        public void setFont(Font f) { font = f; }
        public Font getFont() { return font; }
        public void setColor(int rgb) {}
        public void setColor(int r, int g, int b) {}
        public void fillRect(int x, int y, int w, int h) {}
        public void drawRect(int x, int y, int w, int h) {}
        public void drawLine(int x1, int y1, int x2, int y2) {}
        public void drawImage(Image img, int x, int y, int anchor) {}
        public void clipRect(int x, int y, int w, int h) {}
        public void setClip(int x, int y, int w, int h) {}
    }
}
