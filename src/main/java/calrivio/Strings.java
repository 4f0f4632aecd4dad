/*
 * Holds the user-facing text and two flags as static fields, all filled in one pass by loadStrings
 * from application properties read through GameUtils.readAppProperty with the MIDlet. The fields
 * stay null until loadStrings has run, so it must be called before any screen is built; HelpForm's
 * constructor, for instance, reads helpLabel for its title and menuCommand for its back command.
 * Labels come from keys starting with s and command labels from keys starting with c.
 */
package calrivio;

import javax.microedition.midlet.MIDlet;

public class Strings {

    /**
     * Label fields, each filled from the property named in loadStrings.
     */
    public static String newGameLabel;
    public static String exitLabel;
    public static String aboutLabel;
    public static String hiScoresLabel;
    public static String pressLabel;
    public static String mainMenuLabel;
    public static String continueLabel;
    public static String levelLabel;
    public static String congrLabel;
    public static String congrText1;
    public static String congrText2;
    public static String congrText;
    public static String helpLabel;
    public static String nameLabel;
    public static String warningLabel;
    public static String memoryLabel;
    /**
     * Command labels, read from the c-prefixed keys.
     */
    public static String menuCommand;
    public static String selectCommand;
    public static String exitCommand;
    public static String okCommand;
    public static String cancelCommand;
    public static String pauseCommand;
    public static String resumeCommand;
    /**
     * Both flags are stored as raw property strings; this class does not interpret them.
     */
    public static String testingFlag;
    public static String nokiaFlag;
    
    /**
     * Each call overwrites all 25 fields, so calling it again replaces every value with what the
     * properties hold at that moment.
     */
    public static void loadStrings(MIDlet parentMidlet)
    {
        newGameLabel = GameUtils.readAppProperty("sNewGame", parentMidlet);
        exitLabel = GameUtils.readAppProperty("sExit", parentMidlet);
        aboutLabel = GameUtils.readAppProperty("sAbout", parentMidlet);
        hiScoresLabel = GameUtils.readAppProperty("sHiScores", parentMidlet);
        pressLabel = GameUtils.readAppProperty("sPress", parentMidlet);
        mainMenuLabel = GameUtils.readAppProperty("sMainMenu", parentMidlet);
        continueLabel = GameUtils.readAppProperty("sContinue", parentMidlet);
        levelLabel = GameUtils.readAppProperty("sLevel", parentMidlet);
        congrLabel = GameUtils.readAppProperty("sCongr", parentMidlet);
        congrText1 = GameUtils.readAppProperty("sCongrText1", parentMidlet);
        congrText2 = GameUtils.readAppProperty("sCongrText2", parentMidlet);
        congrText = GameUtils.readAppProperty("sCongrText", parentMidlet);
        helpLabel = GameUtils.readAppProperty("sHelp", parentMidlet);
        nameLabel = GameUtils.readAppProperty("sName", parentMidlet);
        warningLabel = GameUtils.readAppProperty("sWarning", parentMidlet);
        memoryLabel = GameUtils.readAppProperty("sMemory", parentMidlet);
        menuCommand = GameUtils.readAppProperty("cMenu", parentMidlet);
        selectCommand = GameUtils.readAppProperty("cSelect", parentMidlet);
        exitCommand = GameUtils.readAppProperty("cExit", parentMidlet);
        okCommand = GameUtils.readAppProperty("cOK", parentMidlet);
        cancelCommand = GameUtils.readAppProperty("cCancel", parentMidlet);
        pauseCommand = GameUtils.readAppProperty("cPause", parentMidlet);
        resumeCommand = GameUtils.readAppProperty("cResume", parentMidlet);
        testingFlag = GameUtils.readAppProperty("Testing", parentMidlet);
        nokiaFlag = GameUtils.readAppProperty("Nokia", parentMidlet);
    }
}
