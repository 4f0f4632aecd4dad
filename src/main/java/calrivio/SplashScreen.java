/*
 * Draws a splash screen: a black background, the /AACalriVio.png image centred, and the press
 * prompt in white near the bottom. Any key or command sends event 21 to the listener, as does a
 * failure to load the image, and show sends event 1. The image is loaded again on each paint call.
 */
package calrivio;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen implements Screen {

    private EventHandler listener;
    private int width;
    private int height;

    public SplashScreen(EventHandler listener, int width, int height) {
        this.listener = listener;
        this.width = width;
        this.height = height;
    }

    public void paint(Graphics g) {
        Image logo = null;
        try {
            logo = Image.createImage("/AACalriVio.png");
        }
        // splash image not found - proceed to the menu screen straight away
        catch (Exception exc) {
            listener.handleEvent(21, null);
            return;
        }

        int lineHeight = Constants.mediumFont.getHeight();

        g.setFont(Constants.mediumFont);
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        g.drawImage(logo, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);

        g.setColor(0xFFFFFF);
        // prompt text centered one line above the bottom edge
        g.drawString(Strings.pressLabel, width / 2, height - lineHeight, Graphics.TOP | Graphics.HCENTER);
    }

    public void show() {
        listener.handleEvent(1, null);
    }

    public void hide() {
    }

    public void handleKey(int keyCode, int gameAction) {
        listener.handleEvent(21, null);
    }

    public void commandAction(Command c, Displayable d) {
        listener.handleEvent(21, null);
    }
}
