package calrivio;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet owns the canvas and the two forms, and routes numeric event codes between them; codes
 * it does not handle are ignored.
 */
public class Main extends MIDlet implements EventHandler {
    
    private GameCanvas canvas; // the game graphics
     
    private NameEntryForm inputScreen;
    // Screen that asks for name
    
    private HelpForm infoScreen;
    // Screen that presents the help.

    private boolean started; // indicates if the game is started.

    protected void pauseApp() { // tells the canvas that it is hidden
        if (canvas != null) canvas.hideNotify();
    }


    protected void destroyApp(boolean unconditional) {      
    }

    protected void startApp() {
        // startApp runs again after every pause, so the guard keeps the strings and canvas from
        // being rebuilt on resume.
        if (!started) { // the game has just been started
            try {
                Strings.loadStrings(this);
                canvas = new GameCanvas(this);
                Display.getDisplay(this).setCurrent(canvas);
                started = true;
            } catch (OutOfMemoryError ex) { // shows error message
                // The canvas can fail partway through its constructor; the exit message is shown
                // only if the message box already exists, otherwise the MIDlet ends at once.
                if (canvas != null && canvas.messageBox != null) {
                    canvas.showExit();
                }
                else notifyDestroyed();
            }
        }
        else canvas.showNotify(); // shown again after pauseApp hid it
    }

    public Object handleEvent(int command, Object data) {

        switch (command) {
            case 3: // main game screen asks to quit.
                // The running game is saved before notifyDestroyed, because destroyApp does
                // nothing and nothing saves it later.
                canvas.saveGame(); // the running game is saved first.
                notifyDestroyed(); // we call notifyDestroyed() ourself to quit.
                break;

            case 16: // user wants to enter the name for an achieved score
                inputScreen = new NameEntryForm(this, 17);
                Display.getDisplay(this).setCurrent(inputScreen);
                break;

            case 17: // the name in the NameEntryForm is entered 
                // The form's commands are removed before the reference is dropped, then event 18
                // passes the entered name to the canvas.
                inputScreen.removeCommands();
                inputScreen = null;

                canvas.handleEvent(18, data);
                Display.getDisplay(this).setCurrent(canvas);
                break;

            case 19: // the help form is closed
                // Event 19 is passed to the canvas with null data because the canvas only rebuilds
                // its menu.
                infoScreen.hideBackCommand();
                infoScreen = null;

                canvas.handleEvent(19, null);
                Display.getDisplay(this).setCurrent(canvas);
                break;

            case 20: // user wants to start help dialogues 
                infoScreen = new HelpForm(this);
                Display.getDisplay(this).setCurrent(infoScreen);
                break;

            case 22: // out of memory: shows the exit message. 
                canvas.showExit();
                break;

            default:
                break;
        }
        return null; // result doesn't matter 
    }

}
