/*
 * Runs the whole MIDlet through Phone, each test from a fresh start at the splash with new empty
 * record stores, so no saved game or high score carries over. Keys are pressed by game action and
 * commands chosen by label, and each step waits with expect for the command set that marks a
 * screen: "Exit,Select" the main menu, "Menu,Resume" a paused playfield, "Menu,Pause" a running
 * one, "Menu" the high-score table or help, and none for the splash and message boxes. Game state
 * is read by saving the running game and decoding the "SaveGame" record. Tests that continue a
 * game write that record before leaving the splash, so the main menu offers Continue.
 */
package calrivio;

import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** One test a job of ../shared/jobs.md, through calrivio.Main as MicroEmulator starts it. */
public class JobsTest {

    /**
     * Replaced by a second start in the quitting test.
     */
    private Phone phone;

    @Before
    public void start() throws Exception {
        phone = Phone.start();
    }

    /**
     * Each press calls the canvas's keyPressed straight away, on the test thread.
     */
    private void keys(int gameAction, int times) {
        for (int i = 0; i < times; i++) phone.key(gameAction);
    }

    /** Moves down to the item and fires it. */
    private void choose(int item) {
        // Counts from the highlighted item, so choose(n) reaches item n only when the highlight is
        // on item 0.
        keys(Canvas.DOWN, item);
        phone.key(Canvas.FIRE);
    }

    /** From the splash, New game of the main menu: the playfield, paused. */
    private void newGame() throws Exception {
        phone.key(Canvas.FIRE);
        phone.key(Canvas.FIRE);
        phone.expect("Menu,Resume");
    }

    // 1
    @Test
    public void startShowsSplashThenMainMenu() throws Exception {
        Field[] texts = Strings.class.getFields();
        for (int i = 0; i < texts.length; i++)
            assertTrue(texts[i].getName(), GameUtils.isNotEmpty((String) texts[i].get(null)));
        assertTrue(phone.screen().endsWith("Press any key\n"));
        assertEquals("", phone.commands());

        phone.key(Canvas.LEFT);
        phone.expect("Exit,Select");
        assertEquals("Main menu\nNew game\nLevel\nHigh scores\nHelp\nAbout\nExit\n", phone.screen());
    }

    // 2
    @Test
    public void menuMovesChoosesAndQuits() throws Exception {
        phone.key(Canvas.FIRE);
        // Counting New game as 0, three DOWNs and one UP leave the highlight on item 2.
        keys(Canvas.DOWN, 3);
        phone.key(Canvas.UP);
        phone.command("Select"); // High scores
        phone.expect("Menu");
        // FIRE also leaves the table for the main menu.
        phone.key(Canvas.FIRE);
        phone.expect("Exit,Select");

        phone.command("Exit");
        // quit is true once the emulator's current MIDlet is no longer this one.
        assertTrue(phone.quit());
    }

    // 3
    @Test
    public void roundDealsCardsThatFallSlideAndDrop() throws Exception {
        newGame();
        Phone.Text g = new Phone.Text();
        phone.canvas.paint(g);
        assertEquals(0, g.getTranslateX()); // the playfield puts the origin back
        assertEquals(0, g.getTranslateY());
        SaveRecord game = phone.game();
        assertEquals(1, game.mode);
        assertEquals(0, game.posY);

        phone.command("Resume");
        phone.expect("Menu,Pause");
        // Waits up to two seconds for the timer to move the card down.
        for (int i = 0; i < 200 && phone.game().posY == 0; i++) Thread.sleep(10);
        assertTrue(phone.game().posY > 0);

        // Columns are 14 pixels apart from 0 to 56, so the middle column at 28 reaches 56 after
        // two RIGHTs, and one LEFT brings it back to 42, which is column 3.
        keys(Canvas.RIGHT, 2);
        assertEquals(56, phone.game().posX);
        phone.key(Canvas.LEFT);
        assertEquals(42, phone.game().posX);
        phone.key(Canvas.DOWN);
        game = phone.game();
        assertEquals(game.deck[0], game.board[5][3]);
        // The next card in the deck appears at the middle column, and the draw position moves on
        // to 2.
        assertEquals(28, game.posX);
        assertEquals(game.deck[1], game.card);
        assertEquals(2, game.drawPos);
    }

    /** Saves the game in its clean-up, then starts it from the splash and the pause menu's Continue. */
    private void continueCleanUp(SaveRecord game) throws Exception {
        // State 2 is the clean-up; the pause lets the test reach Continue before it goes on.
        game.state = 2;
        game.pauseTicks = 20;
        game.write();
        phone.key(Canvas.FIRE);
        // The highlight starts on New game even when Continue is listed above it, so UP is needed.
        phone.key(Canvas.UP);
        phone.key(Canvas.FIRE); // Continue: the clean-up goes on at once
        assertEquals("Menu,Pause", phone.commands());
    }

    // 4
    @Test
    public void cleanUpBelowZeroEndsTheGame() throws Exception {
        // One card left in round 2 costs 20 × 2 = 40 of the 30 points, which takes the score below
        // zero; the menu then has no Continue.
        SaveRecord game = new SaveRecord().row(5, new int[] {5});
        game.round = 2;
        game.score = 30;
        continueCleanUp(game);

        phone.expect("Exit,Select");
        assertTrue(phone.screen().startsWith("Main menu\nNew game\n"));
    }

    // 4
    @Test
    public void emptyBoardAfterRoundFiveStartsTheNextLevel() throws Exception {
        // With an empty board, round 5 costs nothing and moves on to round 1 of level 2, keeping
        // both scores.
        SaveRecord game = new SaveRecord();
        game.round = 5;
        game.score = 300;
        game.totalScore = 700;
        continueCleanUp(game);

        phone.expect("Menu,Resume");
        game = phone.game();
        assertEquals(2, game.mode);
        assertEquals(1, game.round);
        assertEquals(300, game.score);
        assertEquals(700, game.totalScore);
    }

    // 5
    @Test
    public void levelMenuChoosesTheNextGamesLevel() throws Exception {
        phone.key(Canvas.FIRE);
        choose(1);
        assertEquals("Level\n1\n2\n3\n4\n5\n", phone.screen());
        // Item 4 of the level list is level 5, which the next New game uses, with a bonus marker
        // on either side of the middle column.
        choose(4);
        assertTrue(phone.screen().startsWith("Main menu\nNew game\n"));

        phone.key(Canvas.FIRE);
        SaveRecord game = phone.game();
        assertEquals(5, game.mode);
        assertEquals(128, game.board[0][1]);
        assertEquals(128, game.board[0][3]);
    }

    // 6
    @Test
    public void pauseStopsTicksAndKeys() throws Exception {
        newGame();
        phone.command("Resume");
        phone.command("Pause");
        phone.expect("Menu,Resume");
        SaveRecord paused = phone.game();
        phone.key(Canvas.RIGHT);
        // Neither the RIGHT key nor the timer may move the card while paused.
        Thread.sleep(150); // four ticks' time
        assertEquals(paused.posX, phone.game().posX);
        assertEquals(paused.posY, phone.game().posY);

        phone.command("Resume");
        phone.expect("Menu,Pause");
        phone.key(Canvas.RIGHT);
        // After Resume the same key moves the card from 28 to 42.
        assertEquals(42, phone.game().posX);
    }

    private void backToPauseMenu() throws Exception {
        phone.expect("Exit,Select");
        assertTrue(phone.screen().startsWith("Main menu\nContinue\nNew game\n"));
        // Six UPs put the highlight on Continue, so the next choose counts from it as 0.
        keys(Canvas.UP, 6);
    }

    // 7
    @Test
    public void menuDuringPlayComesBackToTheGame() throws Exception {
        newGame();
        phone.command("Resume");
        // Drops the held card onto the bottom of the middle column; Continue must keep it there
        // and New game must clear it.
        phone.key(Canvas.DOWN);
        phone.command("Menu");
        backToPauseMenu();

        choose(2); // Level
        phone.key(Canvas.FIRE);
        backToPauseMenu();
        choose(3); // High scores
        phone.command("Menu");
        backToPauseMenu();
        choose(4); // Help
        phone.waitFor(HelpForm.class);
        phone.command("Menu");
        backToPauseMenu();
        choose(5); // About
        phone.key(Canvas.FIRE);
        backToPauseMenu();

        phone.key(Canvas.FIRE); // Continue
        phone.expect("Menu,Resume");
        assertTrue(phone.game().board[5][2] != 64);
        phone.command("Menu");
        phone.key(Canvas.DOWN);
        phone.key(Canvas.FIRE); // New game
        phone.expect("Menu,Resume");
        assertEquals(64, phone.game().board[5][2]);
    }

    // 8
    @Test
    public void quittingSavesTheGameAndTheNextStartRestoresIt() throws Exception {
        newGame();
        phone.command("Resume");
        phone.key(Canvas.DOWN);
        phone.command("Pause");
        phone.command("Menu");
        phone.command("Exit");
        assertTrue(phone.quit());
        byte[] saved = SaveRecord.bytes();
        // Exit from the menu saved the game with the dropped card in it.
        assertTrue(SaveRecord.read().board[5][2] != 64);

        RecordStoreManager stores = MIDletBridge.getRecordStoreManager();
        // A second start on the same stores sees the saved game and offers Continue.
        phone = Phone.start(stores);
        phone.key(Canvas.FIRE);
        phone.expect("Exit,Select");
        assertTrue(phone.screen().startsWith("Main menu\nContinue\n"));
        phone.key(Canvas.UP);
        phone.key(Canvas.FIRE);
        phone.expect("Menu,Resume");
        // Saves again, so the record can be compared byte for byte with the one saved on quitting.
        phone.game();
        assertArrayEquals(saved, SaveRecord.bytes());
    }

    // 9
    @Test
    public void highScoreTablePagesAndGoesBack() throws Exception {
        GameUtils.saveHighScore("Ann", 42);
        phone.key(Canvas.FIRE);
        choose(2);
        phone.expect("Menu");
        String first = phone.screen();
        // Scores are shown zero-padded to four digits, under a numbered name.
        assertTrue(first.startsWith("High scores\n1. Ann\n0042\n2. Anonymous\n0000\n"));
        assertTrue(first.endsWith("15. Anonymous\n0000\n"));

        phone.key(Canvas.DOWN);
        // DOWN scrolls the table away from its first lines, and UP brings back the same first
        // page.
        assertFalse(phone.screen().startsWith("High scores\n1. "));
        phone.key(Canvas.UP);
        assertEquals(first, phone.screen());

        phone.command("Menu");
        phone.expect("Exit,Select");
    }

    /** A saved game at the end of round 5 of level 5, its total 900, continued. */
    private void finishLevelFive() throws Exception {
        // An empty board at the end of round 5 of level 5 finishes the game, and a message box
        // with no commands comes up.
        SaveRecord game = new SaveRecord();
        game.mode = 5;
        game.round = 5;
        game.score = 100;
        game.totalScore = 900;
        continueCleanUp(game);
        phone.expect("");
        assertEquals("Congratulations You have finished all five levels! Press any key ", phone.box());
        phone.key(Canvas.FIRE);
    }

    // 10
    @Test
    public void finishingWithARecordAsksTheNameAndSavesTheScore() throws Exception {
        // 900 beats the zeros below Bob's 1000, so the name is asked and Ann is placed second.
        GameUtils.saveHighScore("Bob", 1000);
        finishLevelFive();
        assertEquals("Congratulations Your total score is 900 Enter your name for the high scores. Press any key ",
                phone.box());
        phone.key(Canvas.FIRE);
        NameEntryForm form = (NameEntryForm) phone.waitFor(NameEntryForm.class);
        // The name field takes at most nine chars.
        assertEquals(9, ((TextField) form.get(0)).getMaxSize());
        ((TextField) form.get(0)).setString("Ann");
        phone.command("OK");

        phone.expect("Menu");
        assertTrue(phone.screen().startsWith("High scores\n1. Bob\n1000\n2. Ann\n0900\n3. Anonymous\n"));
    }

    // 10
    @Test
    public void finishingWithoutARecordShowsTheTableAtOnce() throws Exception {
        // Fifteen entries of 1000 fill the table, so 900 gets no place and no name is asked.
        for (int i = 0; i < 15; i++) GameUtils.saveHighScore("Bob", 1000);
        finishLevelFive();
        phone.expect("Menu");
        assertTrue(phone.screen().startsWith("High scores\n1. Bob\n1000\n"));
    }

    // 11
    @Test
    public void helpShowsTheHelpText() throws Exception {
        phone.key(Canvas.FIRE);
        choose(3);
        HelpForm help = (HelpForm) phone.waitFor(HelpForm.class);
        // The form's first item must hold the whole help resource, decoded as ISO-8859-1.
        InputStream in = getClass().getResourceAsStream("/AAHelp.txt");
        assertEquals(new String(HelpForm.readStream(in), "ISO-8859-1"), ((StringItem) help.get(0)).getText());

        phone.command("Menu");
        phone.expect("Exit,Select");
        assertTrue(phone.screen().startsWith("Main menu\nNew game\n"));
    }

    // 12
    @Test
    public void aboutShowsItsBoxUntilAKey() throws Exception {
        phone.key(Canvas.FIRE);
        choose(4);
        // The About box has no commands and waits for any key.
        assertEquals("", phone.commands());
        assertEquals("About CalriVio v1.0 cardstudio.example Press any key ", phone.box());

        phone.key(Canvas.LEFT);
        phone.expect("Exit,Select");
    }

    // 13
    @Test
    public void exitItemSavesTheRunningGameAndQuits() throws Exception {
        newGame();
        phone.command("Menu");
        choose(6);
        assertTrue(phone.quit());
        // A draw position of 1 shows the game was saved as it stood, still holding its first card.
        assertEquals(1, SaveRecord.read().drawPos);
    }

    // 14
    @Test
    public void outOfMemoryWarnsThenAKeyQuits() throws Exception {
        phone.key(Canvas.FIRE);
        // Event 22 is sent straight to Main's handleEvent, as the game would send it when memory
        // runs out.
        phone.main.handleEvent(22, null);
        assertEquals("Warning Out of memory. Press any key to quit. ", phone.box());
        phone.key(Canvas.FIRE);
        assertTrue(phone.quit());
    }

    // 15
    @Test
    public void phonePauseHidesTheGameAndShowingItAgainOffersResume() throws Exception {
        newGame();
        phone.command("Resume");
        // Pausing from the phone takes the playfield's commands away and stops its ticks.
        phone.main.pauseApp();
        assertEquals("", phone.commands());
        SaveRecord paused = phone.game();
        Thread.sleep(150); // four ticks' time
        assertEquals(paused.posY, phone.game().posY);

        // Starting the MIDlet again shows the game paused, with Resume offered.
        MIDletBridge.getMIDletAccess(phone.main).startApp();
        phone.expect("Menu,Resume");
    }
}
