package calrivio;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of play in CardGame, its state set up and read through its own "SaveGame" record. Cards are
 * numbered 0..51: the suit is the number / 13, the rank the number % 13.
 */
public class CardGameTest {

    private Vector events = new Vector(); // the event codes the game sends to its screen
    private Vector commands = new Vector(); // the commands it adds (event 9)
    private CardGame game;

    /**
     * Starts the MIDlet once for the class, so the record stores and fonts the game uses exist.
     * Every load replaces the "SaveGame" record, so tests don't depend on each other's saves.
     */
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @After
    public void stopTicks() {
        // Hiding stops the game's ticks, so a game left from one test can't move or save during
        // the next.
        if (game != null) game.hide();
    }

    /**
     * Writes the record, then has a new 176 by 176 game read it back. loadGame returns false when
     * there is no store, so a failed read fails here.
     */
    private CardGame load(SaveRecord record) throws Exception {
        record.write();
        game = new CardGame(new EventHandler() {
            public Object handleEvent(int command, Object data) {
                events.addElement(new Integer(command));
                if (command == 9) commands.addElement(data);
                return null;
            }
        }, 176, 176);
        assertTrue(game.loadGame());
        return game;
    }

    /**
     * Saves, then reads the record back, so every check uses the same format that loading uses.
     */
    private SaveRecord saved() throws Exception {
        game.saveGame();
        return SaveRecord.read();
    }

    /** Holds the card in the middle column at the given row, above a card or the bottom, and lets one tick land it. */
    private SaveRecord place(SaveRecord record, int card, int row) throws Exception {
        // Rows are 21 pixels apart (row 5 is posY 105) and columns 14 apart; the default posX 28
        // is the middle column.
        record.card = (short) card;
        record.posY = row * 21;
        load(record).onTick();
        return saved();
    }

    @Test
    public void groupsInRowsAndColumnsScoreByTheTable() throws Exception {
        // three of a rank in a row
        SaveRecord game = place(new SaveRecord().row(5, new int[] {3, 16}), 29, 5);
        assertEquals(100, game.score);
        assertEquals(100, game.totalScore);
        assertEquals(64, game.board[5][0]);
        assertEquals(64, game.board[5][2]);
        // a run of five in one suit: the flush and the plain runs in it are vetoed
        assertEquals(500, place(new SaveRecord().row(5, new int[] {0, 1, 64, 3, 4}), 2, 5).score);
        // rank 12 is followed by rank 0
        assertEquals(30, place(new SaveRecord().row(5, new int[] {11, 25}), 26, 5).score);
        // three of a rank in a column
        game = place(new SaveRecord().row(4, new int[] {64, 64, 3}).row(5, new int[] {64, 64, 16}), 29, 3);
        assertEquals(100, game.score);
        assertEquals(64, game.board[3][2]);
        assertEquals(64, game.board[5][2]);
    }

    @Test
    public void bonusMarkersAndEmptyPlacesBreakGroups() throws Exception {
        // The marker (128) cuts 3 off from 16 and 29, which are only a pair, so no score and card
        // 16 stays.
        SaveRecord game = place(new SaveRecord().row(5, new int[] {3, 128, 64, 29}), 16, 5);
        assertEquals(0, game.score);
        assertEquals(16, game.board[5][2]);
        // Here an empty place (64) in column 1 does the cutting.
        game = place(new SaveRecord().row(5, new int[] {3, 64, 64, 29}), 16, 5);
        assertEquals(0, game.score);
        assertEquals(16, game.board[5][2]);
    }

    @Test
    public void removedCardsLetTheCardsAboveDropIntoASecondGroup() throws Exception {
        // Row 3 scores 3, 16, 29. Card 7 then falls from row 2 onto 20 and 33, which are all rank
        // 7, and that column scores again: 100 + 100.
        SaveRecord record = new SaveRecord().row(2, new int[] {7}).row(3, new int[] {3, 16})
                .row(4, new int[] {20, 49, 12}).row(5, new int[] {33, 1, 44});
        SaveRecord game = place(record, 29, 3);
        assertEquals(200, game.score); // the row of threes, then the column of sevens
        assertArrayEquals(new short[] {64, 64, 64, 64, 64}, game.board[3]);
        assertArrayEquals(new short[] {64, 49, 12, 64, 64}, game.board[4]);
        assertArrayEquals(new short[] {64, 1, 44, 64, 64}, game.board[5]);
    }

    /** Loads the record and resumes it; its pause keeps the ticks from moving the card. */
    private CardGame resume(SaveRecord record) throws Exception {
        // The last command the game added is the one taken as its resume command.
        record.pauseTicks = 1000000;
        load(record).show();
        game.commandAction((Command) commands.lastElement(), null);
        return game;
    }

    @Test
    public void slidesAndDropsStopAtEdgesAndCards() throws Exception {
        SaveRecord record = new SaveRecord().row(2, new int[] {64, 64, 5}).row(3, new int[] {64, 64, 20})
                .row(4, new int[] {64, 64, 35}).row(5, new int[] {64, 64, 50});
        // posX 42 is column 3. Right stops at column 4 (posX 56). Left is refused while the middle
        // column's card 5 takes up row 2.
        record.posX = 42;
        record.posY = 25; // over rows 1 and 2
        record.card = 9;
        resume(record).handleKey(0, Canvas.RIGHT);
        game.handleKey(0, Canvas.RIGHT);
        assertEquals(56, saved().posX);
        game.handleKey(0, Canvas.LEFT);
        game.handleKey(0, Canvas.LEFT); // row 2 of the middle column is taken
        assertEquals(42, saved().posX);
        game.handleKey(0, Canvas.DOWN);
        assertEquals(9, saved().board[5][3]);

        // At posX 0 Left does nothing, and the card drops onto the column 0 cards in rows 3 to 5.
        record = new SaveRecord().row(3, new int[] {20}).row(4, new int[] {35}).row(5, new int[] {50});
        record.posX = 0;
        record.card = 9;
        resume(record).handleKey(0, Canvas.LEFT);
        assertEquals(0, saved().posX);
        game.handleKey(0, Canvas.DOWN);
        assertEquals(9, saved().board[2][0]);
    }

    /**
     * Bonus slots hold -1 when unused.
     */
    private static int count(short[] cards) {
        int n = 0;
        for (int i = 0; i < cards.length; i++) if (cards[i] != -1) n++;
        return n;
    }

    @Test
    public void faceDownAndBonusCardsFollowLevelAndRound() throws Exception {
        // Level 1 has no face-down countdown (-1) and no bonus cards; level 2 starts a countdown,
        // and level 3 adds one bonus card.
        load(new SaveRecord()).startRound(1, false);
        assertEquals(-1, saved().flipCountdown);
        assertEquals(0, count(saved().bonusCards));
        game.startRound(2, false);
        assertEquals(4, saved().flipCountdown); // the first card dealt face up
        assertEquals(0, count(saved().bonusCards));
        game.startRound(3, false);
        assertEquals(-1, saved().flipCountdown);
        assertEquals(1, count(saved().bonusCards));
        // Passing true starts the next round: round 1 becomes 2.
        game.startRound(4, true);
        assertEquals(2, saved().round);
        assertEquals(2, count(saved().bonusCards));
        assertTrue(saved().flipCountdown >= 4);

        // in round 3 of level 2 a face-down card comes each fourth card
        SaveRecord record = new SaveRecord();
        // With the countdown at 0, the next card, deck[1] = 1, comes with the face-down flag 0x100
        // set, and the countdown restarts at 3.
        record.mode = 2;
        record.round = 3;
        record.flipCountdown = 0;
        SaveRecord game = place(record, 0, 5);
        assertEquals(0x100 | 1, game.card);
        assertEquals(3, game.flipCountdown);

        // a bonus card is dealt after a bonus marker
        record = new SaveRecord();
        record.mode = 3;
        record.bonusCards[0] = 1;
        game = place(record, 0, 5);
        assertEquals(128, game.card);
        assertEquals(2, game.drawPos);
        // 85 ticks let the bonus card fall onto card 0 at row 4. Card 1 then follows without a
        // second draw, since drawPos stays 2.
        for (int i = 0; i < 85; i++) this.game.onTick();
        game = saved();
        assertEquals(128, game.board[4][2]);
        assertEquals(1, game.card);
        assertEquals(-1, game.pendingCard);
        assertEquals(2, game.drawPos);
    }

    @Test
    public void levelFiveDealsFromTwoStocks() throws Exception {
        // Level 5 puts markers at both ends of the top row. It splits the deck into stocks 0 to 25
        // and 26 to 51; a fresh deal leaves 52 - 1 - 0 = 51.
        load(new SaveRecord()).startRound(5, false);
        SaveRecord game = saved();
        assertEquals(128, game.board[0][1]);
        assertEquals(128, game.board[0][3]);
        assertEquals(51, 52 - game.drawPos - (game.reservePos - 26)); // the deck count

        // drawPos 25 draws card 25, the first stock's last. Its marker at board[0][1] goes, and
        // play goes on (state 1).
        SaveRecord record = new SaveRecord();
        record.mode = 5;
        record.drawPos = 25;
        record.reservePos = 52;
        game = place(record, 0, 5);
        assertEquals(64, game.board[0][1]); // the first stock's last card is drawn
        assertEquals(25, game.card);
        assertEquals(1, game.state);

        // With drawPos 26 and reservePos 52 both stocks are empty, so the round moves into the
        // clean-up (state 2).
        record.drawPos = 26;
        game = place(record, 0, 5);
        assertEquals(2, game.state); // both stocks used up: the clean-up
        assertEquals(14, game.pauseTicks);
    }

    @Test
    public void cleanUpTakesMarkersFreeAndCardsAtTwentyTimesTheRound() throws Exception {
        // In round 2 each card left costs 20 * 2 = 40 and markers are free. The first tick takes
        // the marker and card 5: 100 - 40 = 60. Card 20 waits for a later tick.
        SaveRecord record = new SaveRecord().row(5, new int[] {128, 5, 64, 20});
        record.state = 2;
        record.round = 2;
        record.score = 100;
        load(record).onTick();
        SaveRecord game = saved();
        assertEquals(60, game.score);
        assertEquals(64, game.board[5][0]);
        assertEquals(64, game.board[5][1]);
        assertEquals(20, game.board[5][3]);

        // 15 more ticks take card 20 (60 - 40 = 20). The next 15 start round 3; the score stays
        // and the game-over event (4) never comes.
        for (int i = 0; i < 15; i++) this.game.onTick();
        assertEquals(20, saved().score);
        for (int i = 0; i < 15; i++) this.game.onTick();
        game = saved();
        assertEquals(3, game.round);
        assertEquals(1, game.state);
        assertEquals(20, game.score);
        assertFalse(events.contains(new Integer(4)));
    }

    @Test
    public void cardOnTheTopOfTheMiddleColumnEndsTheGame() throws Exception {
        // The middle column is full up to row 1, so card 9 stops in row 0, and that sends event 4.
        SaveRecord record = new SaveRecord().row(1, new int[] {64, 64, 5}).row(2, new int[] {64, 64, 20})
                .row(3, new int[] {64, 64, 35}).row(4, new int[] {64, 64, 50}).row(5, new int[] {64, 64, 2});
        record.card = 9;
        load(record).onTick();
        assertEquals(9, saved().board[0][2]);
        assertTrue(events.contains(new Integer(4)));
    }

    @Test
    public void saveAndLoadKeepTheWholeGame() throws Exception {
        // Thirty ticks make the state non-trivial. Saving, loading and saving again must give the
        // same bytes.
        load(new SaveRecord()).startRound(4, false);
        for (int i = 0; i < 30; i++) game.onTick();
        game.saveGame();
        byte[] saved = SaveRecord.bytes();
        load(SaveRecord.read()).saveGame();
        assertArrayEquals(saved, SaveRecord.bytes());

        // Without the store, loadGame reports false.
        RecordStore.deleteRecordStore("SaveGame");
        assertFalse(game.loadGame());
    }
}
