package calrivio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This canvas manages the menu screens, the message box, the score screen
 * and the game-play. Its <code>paint()</code>, key and command methods
 * delegate to the current screen.<br><br>
 * 
 * If the device does not double buffer the canvas, a back buffer is used.
 */
public class GameCanvas extends Canvas
                        implements EventHandler, CommandListener {
    
    

    /**
     * The back buffer of this canvas.
     */
    private Image backBuffer;

    /**
     * The graphics object of the back buffer.
     */
    private Graphics backGraphics;  
    
    /**
     * The game screen.
     */
    private CardGame levelScreen;
    
    private EventHandler listener;
    
    /**
     * The current screen displayed on the canvas.
     */
    private Screen currentScreen;

    /**
     * The width of this canvas.
     */
    private int width;

    /**
     * The height of this canvas.
     */
    private int height;

    /**
     * The menu screen currently in use.
     */
    private MenuScreen mainMenu;
    
    private String mainMenuItems[] = {Strings.newGameLabel, 
                               Strings.levelLabel, 
                               Strings.hiScoresLabel, 
                               Strings.helpLabel, 
                               Strings.aboutLabel, 
                               Strings.exitLabel};
    
    private String pauseMenuItems[] = {Strings.continueLabel, 
                               Strings.newGameLabel, 
                               Strings.levelLabel, 
                               Strings.hiScoresLabel, 
                               Strings.helpLabel, 
                               Strings.aboutLabel, 
                               Strings.exitLabel};
    
    
    private String levelNumbers[] = {"1", "2", "3", "4", "5"};

    /**
     * The message dialogue that can be popped up over the canvas. It is
     * dismissed upon user's keypress. Only one instance is kept by the canvas.
     */
    public MessageBox messageBox;

    /**
     * The high score screen.
     */
    private ScoreScreen scoreScreen;
    
    
    
    private int selectedLevel = 1;
    
    /**
     * The users score during the current gameplay
     */
    private int score;

    /**
     * The splash screen.
     */
    private SplashScreen splashScreen;
    
    
    
    /**
     * Creates a new <code>GameCanvas</code>, assigning
     * the given object as the event listener.
     */    
    public GameCanvas(EventHandler listener) {
        this.listener = listener;
        width = getWidth();
        
        // The drawing height normally leaves out one default font line for the MIDlet title; both
        // properties come from Strings.
        if (!Strings.testingFlag.equals("true"))
        {
            if (Strings.nokiaFlag.equals("true")) // uses all the screen
                height = getHeight();
            else // doesn't use the entire screen. It accounts 
                //for the height of the MIDlet title.
                height = getHeight() - Font.getDefaultFont().getHeight() + 1;
        }
        else
            height = getHeight();
        
        // The message box takes 80% of each side and is centered by a 10% margin.
        messageBox = new MessageBox(width * 8 / 10, height * 8 / 10, 
                width / 10, height / 10);

        // The back buffer is only made when the device does not double buffer; if it cannot be
        // created, painting goes straight to the screen.
        if (!isDoubleBuffered()) {
            try {
                backBuffer = Image.createImage(getWidth(), getHeight());
                backGraphics = backBuffer.getGraphics();
            }
            catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        
        splashScreen = new SplashScreen(this, width, height);
        // the splash screen is shown first.
        currentScreen = splashScreen;
        
        // we will listen to our screens for command selection.
        setCommandListener(this);
    }
    
    
    protected void paint(Graphics g) {
        if (backBuffer != null) {
            // paints the game screen of the MIDlet to the back buffer
            currentScreen.paint(backGraphics);
            
            // copies the back buffer to the real Graphics
            g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        }
        else {
            currentScreen.paint(g);    
        }
    }
    
    // repeated keys are handled like presses
    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }
    
    protected void keyPressed(int keyCode) {

        try {
            currentScreen.handleKey(keyCode, getGameAction(keyCode));    
        }
        catch (OutOfMemoryError ex) {                
            // An OutOfMemoryError during a key press goes to the MIDlet as event 22, which shows
            // the exit message.
            listener.handleEvent(22, null);
        }
    }
        
    protected void hideNotify() {
        currentScreen.hide();
    }
    
    protected void showNotify() {
        currentScreen.show();
    }
    
    
    public Object handleEvent(int command, Object data) {
        switch (command) {
            case 1: // repaint
                this.repaint();
                break;
            
            case 2: // repaint at once
                repaint();
                serviceRepaints();
                break;
                
            case 4: // the game screen is closed; show the main menu
                levelScreen.hide();
                
                mainMenu = new MenuScreen(this, 5);
                mainMenu.buildMenu(width, height, Strings.mainMenuLabel, 
                        mainMenuItems, 0);
                currentScreen = mainMenu;
                mainMenu.show();
                
                // The game is dropped after the menu is built, so the main menu without Continue
                // is used.
                levelScreen = null; 
                break;
            
            case 5: // a menu item has been selected
                // Menu selections are matched by their label text, so two items with the same text
                // cannot be told apart.
                if (data.equals(Strings.newGameLabel)) {
                    // the user has pressed new game
                    mainMenu.hide();
                    levelScreen = new CardGame(this, width, height);
                    levelScreen.startRound(selectedLevel, false);
                    currentScreen = levelScreen;
                    levelScreen.show();
                    mainMenu = null;
                }
                else if (data.equals(Strings.exitLabel)) {
                    // user has selected to exit the game.
                    listener.handleEvent(3, null);
                }
                else if (data.equals(Strings.aboutLabel)) {
                    // user wants to read more about developers of the game ...
                    mainMenu.hide();
                    messageBox.setup(this, Strings.aboutLabel, "CalriVio v1.0\ncardstudio.example\n" +
                    		Strings.pressLabel, 7);
                    currentScreen = messageBox;
                    currentScreen.show();
                }
                else if (data.equals(Strings.hiScoresLabel)) {
                    mainMenu.hide();
                    scoreScreen = new ScoreScreen(this, 13);
                    scoreScreen.setup(width, height, Constants.mediumFont, Strings.hiScoresLabel);
                    currentScreen = scoreScreen;
                    scoreScreen.show();
                    mainMenu = null;
                }
                else if (data.equals(Strings.continueLabel)) {
                    // user wants to continue the game
                    mainMenu.hide();
                    currentScreen = levelScreen;
                    levelScreen.show();
                    mainMenu = null;
                }
                else if (data.equals(Strings.levelLabel)) {
                    mainMenu.hide();
                    mainMenu = new MenuScreen(this, 12);
                    mainMenu.buildMenu(width, height, Strings.levelLabel, 
                            levelNumbers, selectedLevel - 1);
                    mainMenu.show();
                    currentScreen = mainMenu;
                }
                else if (data.equals(Strings.helpLabel)) {
                    mainMenu.hide();
                    listener.handleEvent(20, null);
                    mainMenu = null;
                }

                break;
                
            case 6: // a level is finished
                levelScreen.hide();
                // Mode 5 is the last level; any lower mode starts the next level on the same
                // screen.
                if (levelScreen.mode == 5) {
                    score = ((Integer) data).intValue();
                    messageBox.setup(this, Strings.congrLabel, 
                            Strings.congrText + "\n" + Strings.pressLabel, 
                            14);
                    currentScreen = messageBox;
                    messageBox.show();
                    
                    levelScreen = null;
                }
                else {
                    // The mode is increased before startRound is called, so the next level gets
                    // mode + 1.
                    levelScreen.startRound(++levelScreen.mode, false);
                    levelScreen.show();
                }
                break;
                
            case 7:
                // user has dismissed the about message
                messageBox.hide();
                
                currentScreen = mainMenu;
                mainMenu.show();
                break;
                
            case 8:
                removeCommand((Command) data);
                break;
                
            case 9:
                addCommand((Command) data);
                break;
                
            case 10: // user has pressed the Menu button during play.
                levelScreen.hide();
                
                mainMenu = new MenuScreen(this, 5);
                mainMenu.buildMenu(width, height, Strings.mainMenuLabel, 
                        pauseMenuItems, 0);
                currentScreen = mainMenu;
                mainMenu.show();
                break;
                
            case 11: // translates a game action to a key code
                
                // Used by the score screen to turn FIRE into a key code for handleKey.
                return new Integer(getKeyCode(((Integer) data).intValue()));
            
            case 12: // a level has been selected
                mainMenu.hide();
                // Menu labels are the digits "1" to "5", so the text parses straight to the level.
                selectedLevel = Integer.parseInt((String) data);
                mainMenu = new MenuScreen(this, 5);
                
                // if pause menu then take more options
                if (levelScreen == null)
                    mainMenu.buildMenu(width, height, Strings.mainMenuLabel, 
                            mainMenuItems, 0);
                else // show the pause menu
                    mainMenu.buildMenu(width, height, Strings.mainMenuLabel, 
                            pauseMenuItems, 1);
                
                // anyway, show the menu screen to the player
                currentScreen = mainMenu;
                mainMenu.show();
                
                break;
                
            case 13: // back from the score screen
                scoreScreen.hide();
                
                mainMenu = new MenuScreen(this, 5);
                // if pause menu then take more options
                if (levelScreen == null)
                    mainMenu.buildMenu(width, height, Strings.mainMenuLabel, 
                            mainMenuItems, 0);
                else // show the pause menu
                    mainMenu.buildMenu(width, height, Strings.mainMenuLabel, 
                            pauseMenuItems, 1);
                
                // anyway, show the menu screen to the player
                currentScreen = mainMenu;
                mainMenu.show();
                
                scoreScreen = null; 
                break; 
            
            case 14: // so that the player has completed the game
                int[] scores = new int[15];
                GameUtils.loadHighScores(null, scores);
                
                int i;
                // The table is taken as sorted from highest to lowest; the first lower score means
                // the player gets a place.
                for (i = 0; i < 15; i++) {
                    if (score > scores[i]) { // we have a winner
                        messageBox.setup(this, Strings.congrLabel, 
                                Strings.congrText1 + " " + score + "\n" + Strings.congrText2 + "\n" + 
                        		Strings.pressLabel, 15);
                        currentScreen = messageBox;
                        messageBox.show();
                        break;
                    }
                }
                
                // i reaches 15 only when no entry was beaten, and then the table is shown without
                // asking for a name.
                if (i == 15) {
                	// the score is not high enough for the table
                    scoreScreen = new ScoreScreen(this, 13);
                    scoreScreen.setup(width, height, Constants.mediumFont, Strings.hiScoresLabel);

                    currentScreen = scoreScreen;
                    scoreScreen.show();
                }
                    
                break;
                
            case 15: // request the listener to get user's name so he can enter the score.
                listener.handleEvent(16, null);
                break;

            case 18: // the listener has just got the user's name.
                
                // The score saved is the one kept from event 6, not one sent with this event.
                GameUtils.saveHighScore((String) data, score);
                
                // so now we show the Score Screen
                scoreScreen = new ScoreScreen(this, 13);
                scoreScreen.setup(width, height,
                        Constants.mediumFont, Strings.hiScoresLabel);
                currentScreen = scoreScreen;
                
                // listening various menus in case of command selection.
                setCommandListener(this);
                break;
                
            case 19: // the help form is closed; return to the menu.
                
                mainMenu = new MenuScreen(this, 5);

                if (levelScreen == null) {
                    mainMenu.buildMenu(width, height, Strings.mainMenuLabel, 
                            mainMenuItems, 0);
                }
                else {
                    mainMenu.buildMenu(width, height, Strings.mainMenuLabel, 
                            pauseMenuItems, 1);
                }

                currentScreen = mainMenu;

                // listen to the screens after user dismissed the help form
                setCommandListener(this);
                break;
                
            case 21: // the splash screen is done; restore a saved game
                splashScreen = null;
                levelScreen = new CardGame(this, width, height);
                // A failed load drops the game, so the menu has no Continue item.
                if (!levelScreen.loadGame())
                    levelScreen = null;
                
                // so now we show the menu
                mainMenu = new MenuScreen(this, 5);

                if (levelScreen == null) {
                    mainMenu.buildMenu(width, height, Strings.mainMenuLabel, 
                            mainMenuItems, 0);
                }
                else {
                    mainMenu.buildMenu(width, height, Strings.mainMenuLabel, 
                            pauseMenuItems, 1);
                }

                currentScreen = mainMenu;
                mainMenu.show();
                    
                break;
                
            default: // passed on to the listener
                listener.handleEvent(command, null);
        }
        return null; // result value isn't important.
    }
    

    /**
     * Saves the running game. This method is called by the MIDlet before
     * it quits.
     */
    public void saveGame() {
        if (levelScreen != null)
            levelScreen.saveGame();
    }
    
    public void showExit() {
        // we dereference the other screens so the garbage collector would be 
        // able to release some memory for the messageBox.
        if (levelScreen != null) {
            // Screens are dropped so the collector can free memory before the message box is set
            // up; event 3 then saves and quits.
            levelScreen.hide();
            levelScreen = null;
        }
        
        mainMenu = null;
        scoreScreen = null;
        backBuffer = null;
        backGraphics = null;
        
        splashScreen = null;

        System.gc();
        
        
        messageBox.setup(this, Strings.warningLabel, 
        		Strings.memoryLabel, 3);
        
        currentScreen = messageBox;
        
        messageBox.show();
    }

    public void commandAction(Command command, Displayable displayable) {
        try {
            // An OutOfMemoryError from a command goes to the MIDlet, just like one from a key
            // press.
            currentScreen.commandAction(command, displayable);    
        }
        catch (OutOfMemoryError ex) {                
            listener.handleEvent(22, null);
        }
    }
 }
