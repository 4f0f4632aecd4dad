package calrivio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * This class presents the high score table: a numbered list of names with
 * their scores aligned to the right hand side of the screen.
 */
public class ScoreScreen implements Screen {
    
    protected EventHandler listener;
    
    protected static int screenWidth, screenHeight;
    
    protected Font font; // font for painting list items
    
    private int fontHeight; // height of the menu font
    
    private int scrollOffset;
    
    protected int visibleRows; // number of available rows on the screen
    
    protected int rowHeight; // height of a menu row.
    
    protected int topPadding;
    
    protected String[] names;

    protected int[] scores;

    
    protected String title;
    
    
    private int commandType; // which command event to send to the listener
    private Command backCommand; // the back command
    
    /**
     * Creates an empty data screen, indicating the given 
     * commandType if the user presses the center key.
     */
    public ScoreScreen(EventHandler listener, int commandType) {
        this.listener = listener;
        this.commandType = commandType;
        backCommand = new Command(Strings.menuCommand, Command.BACK, 2);
    }
    
    
    public void setup(int width, int height, Font font, String title) {
        this.title = title;
        
        screenWidth = width;
        screenHeight = height;
        
        // font and local variables:
        this.font = font;
        fontHeight = this.font.getHeight();
        rowHeight = fontHeight + 5;
        // One row is kept for the title, so a 160 pixel screen with 20 pixel rows gives 7 rows for
        // entries.
        visibleRows = screenHeight / rowHeight - 1;
        topPadding = (rowHeight - fontHeight) / 2;
        
        // The table always has 15 entries; GameUtils fills names and scores in place.
        names = new String[15];
        scores = new int[15];
        GameUtils.loadHighScores(names, scores);
    }

    /**
     * Paints the title and the rows of the table; each row has the number and
     * name on the left and the score, padded to four digits, on the right.
     */
    public void paint(Graphics g) {
        g.clipRect(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        g.setColor(156, 207, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        try {
            g.setColor(0);
            g.drawString(title, screenWidth / 2, topPadding, 
                    Graphics.TOP | Graphics.HCENTER);
            // Rows are drawn from scrollOffset to the last entry even past the screen bottom; the
            // clip rectangle cuts off the rest.
            for (int i = scrollOffset; i < 15; i++) {
                String name = String.valueOf(i + 1);
                name = name + ". "; 
                if (names[i] != null) 
                    name = name + names[i];
            
                String score = String.valueOf(scores[i]);
                // Scores are padded with zeros to four digits, so 7 is shown as 0007; five or more
                // digits are shown as they are.
                if (score.length() == 1)
                    score = "000" + score;
                else if (score.length() == 2)
                    score = "00" + score;
                else if (score.length() == 3)
                    score = "0" + score;
            
                int y = topPadding + (i - scrollOffset + 1) * rowHeight;
                g.drawString(name, 0, y, 
                    Graphics.TOP | Graphics.LEFT);
                g.drawString(score, screenWidth, y, 
                    Graphics.RIGHT | Graphics.TOP);
            }
        }
        catch(Exception ex) { // do nothing
        }
    }


    public void show() {
        // Event 9 adds the back command to the canvas and event 1 asks for a repaint.
        listener.handleEvent(9, backCommand); // add back command
        listener.handleEvent(1, null);
    }

    
    public void hide() {
        listener.handleEvent(8, backCommand);
    }
    
    public void handleKey(int keyCode, int gameAction) {
        switch (gameAction) {
            case Canvas.UP: // the user has scrolled up
                // Scrolling moves a whole page of visibleRows at a time.
                if (scrollOffset > 0) // in the middle of scrolling
                    scrollOffset -= visibleRows;
                            
                listener.handleEvent(1, null);
                break;

            case Canvas.DOWN: // the user has scrolled down
                // With 15 entries and 7 visible rows, the offset goes 0, 7, 14 and then stops.
                if (scrollOffset + visibleRows - 1 < 15)
                    scrollOffset += visibleRows;
            
                listener.handleEvent(1, null);
                break;
        
            case Canvas.FIRE: // the user has pressed the center button.
                listener.handleEvent(commandType, null); // tell the listener about that
                break;
        }
    }
    
    public void commandAction(Command command, Displayable displayable) {
        // the back command acts like the center key.
        if (command == backCommand) {
            // The back command asks the canvas for the key code of FIRE, then acts as if the
            // center key was pressed.
            int keyCode = ((Integer) listener.handleEvent(11, 
                    new Integer(Canvas.FIRE))).intValue();
            
            handleKey(keyCode, Canvas.FIRE);
        }
    }
}
