/*
 * Builds a Form titled with the help label whose body is the text of the /AAHelp.txt resource,
 * plus a back command that sends event 19 to the controller. loadResource opens the resource
 * through the given class and hands the stream to readStream, which reads it in 1024-byte chunks
 * and joins them into one array. hideBackCommand lets a caller drop the back option.
 */
package calrivio;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class HelpForm extends Form implements CommandListener {

    private Command backCommand;
    private EventHandler controller;

    public HelpForm(EventHandler controller) {
        super(Strings.helpLabel);
        this.controller = controller;

        backCommand = new Command(Strings.menuCommand, Command.BACK, 2);
        addCommand(backCommand);
        setCommandListener(this);

        byte[] help = loadResource("/AAHelp.txt", this.getClass());
        StringBuffer strHelp = new StringBuffer();
        // No charset decoding is done; each byte becomes one char on its own.
        for (int i = 0; i < help.length; i++) {
            strHelp.append((char) help[i]);
        }

        append(strHelp.toString());
    }

    public void hideBackCommand() {
        removeCommand(backCommand);
    }

    /**
     * A missing resource gives a null stream, whose read fails inside readStream and is caught
     * there, so the result is an empty array.
     */
    public static byte[] loadResource(String name, Class cls) {
        byte[] b = null;
        try {
            InputStream is = cls.getResourceAsStream(name);
            b = readStream(is);
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
        }
        return b;
    }

    public static byte[] readStream(InputStream in) {
        // Chunks go into aRead by index p; the 1-byte arrays are replaced before use.
        byte[][] aRead = new byte[32][1];
        int c = 0, p = 0, len = 0;
        while (true) {
            aRead[p] = new byte[1024];
            try {
                c = in.read(aRead[p]);
            } catch (Exception e) {
                c = 0;
            }
            // end of stream contributes no bytes
            if (c < 0) {
                c = 0;
            }
            len += c;
            // A read shorter than 1024 ends the loop: 2500 bytes arrive as 1024, 1024 and 452, so
            // len is 2500 and the last chunk copies only 452 bytes.
            if (c != 1024) {
                byte[] out = new byte[len];
                for (int i = 0, ofs = 0; i <= p; i++) {
                    int bc = (i == p ? c : 1024);
                    System.arraycopy(aRead[i], 0, out, ofs, bc);
                    ofs += bc;
                }
                return out;
            }
            p++;
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            controller.handleEvent(19, null);
        }
    }
}
