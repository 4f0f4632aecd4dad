package calrivio;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * This interface must be implemented by all screens in the GameCanvas
 * that are painted by a canvas and change the command menu
 * when they are shown or hidden.
 */
public interface Screen {
    
    /**
     * Paints the screen. The whole screen must be painted
     * by this method. The graphics context is translated to the 
     * upper left corner of the screen.
     * 
     * @param g the graphics context for the screen.
     */
    public abstract void paint(Graphics g);
    
    /**
     * A key has been pressed by the user.
     * 
     * @param keyCode key code of the key pressed on the device
     * @param gameAction game action associated with the key pressed
     */
    public abstract void handleKey(int keyCode, int gameAction);
    
    /**
     * Responds to the action performed on the given command. This
     * method is fired when a command that has been added to the 
     * current screen is selected by the user.
     * 
     * @param command the selected command
     * @param displayable the screen to which the command has been added
     */
    public abstract void commandAction(Command command, Displayable displayable);
    
    /**
     * This method is called when the screen is shown. It can typically be 
     * used to add/remove commands related to the screen and to repaint the
     * screen.
     */
    public abstract void show();
    
    /**
     * This method is called when the screen is hidden. It can typically be 
     * used to add/remove commands related to the screen.
     */
    public abstract void hide();
}
