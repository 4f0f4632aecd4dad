package calrivio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Test helper: the record of the store "SaveGame" in CardGame's own format (saveGame / loadGame), to set up
 * a game and to read what it holds. A new one is a level 1 game in round 1, the card 0 held at the top of the
 * middle column, the deck in order and no bonus cards.
 */
public class SaveRecord {

    /**
     * board[row][column]: six rows, five columns.
     */
    public short[][] board = new short[6][5];
    /**
     * drawPos starts at 1 because card 0 is already held; reservePos 26 is where the second stock
     * would begin.
     */
    public int mode = 1, round = 1, score, totalScore, drawPos = 1, reservePos = 26, flipCountdown = -1,
            pendingCard = -1, state = 1, pauseTicks, posX = 28, posY;
    public short card;
    public short[] bonusCards = {-1, -1, -1, -1, -1};
    public short[] deck = new short[52];

    public SaveRecord() {
        for (int i = 0; i < 6; i++)
            for (int j = 0; j < 5; j++) board[i][j] = 64;
        board[0][1] = 128;
        for (short i = 0; i < 52; i++) deck[i] = i;
    }

    /** Puts cards in a board row from column 0 on; 64 is an empty place, 128 a bonus marker. */
    public SaveRecord row(int row, int[] cards) {
        for (int j = 0; j < cards.length; j++) board[row][j] = (short) cards[j];
        return this;
    }

    public static byte[] bytes() throws RecordStoreException {
        RecordStore rs = RecordStore.openRecordStore("SaveGame", false);
        try {
            // The store holds only the record written below, so the first one enumerated is it.
            return rs.enumerateRecords(null, null, false).nextRecord();
        } finally {
            rs.closeRecordStore();
        }
    }

    public static SaveRecord read() throws Exception {
        // The field order must match write() and the game's own format: 30 shorts, 12 ints, the
        // card, 5 bonus shorts and 52 deck shorts, 224 bytes.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes()));
        SaveRecord r = new SaveRecord();
        for (int i = 0; i < 6; i++)
            for (int j = 0; j < 5; j++) r.board[i][j] = in.readShort();
        r.mode = in.readInt(); r.round = in.readInt(); r.score = in.readInt(); r.totalScore = in.readInt();
        r.drawPos = in.readInt(); r.reservePos = in.readInt(); r.flipCountdown = in.readInt();
        r.pendingCard = in.readInt(); r.state = in.readInt(); r.pauseTicks = in.readInt();
        r.posX = in.readInt(); r.posY = in.readInt(); r.card = in.readShort();
        for (int i = 0; i < 5; i++) r.bonusCards[i] = in.readShort();
        for (int i = 0; i < 52; i++) r.deck[i] = in.readShort();
        return r;
    }

    /** Replaces the store "SaveGame" with this record. */
    public void write() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 6; i++)
            for (int j = 0; j < 5; j++) out.writeShort(board[i][j]);
        int[] ints = {mode, round, score, totalScore, drawPos, reservePos, flipCountdown, pendingCard, state,
                pauseTicks, posX, posY};
        for (int i = 0; i < ints.length; i++) out.writeInt(ints[i]);
        out.writeShort(card);
        for (int i = 0; i < 5; i++) out.writeShort(bonusCards[i]);
        for (int i = 0; i < 52; i++) out.writeShort(deck[i]);
        try {
            // Deleting first leaves a single record. The exception when no store exists yet is
            // ignored.
            RecordStore.deleteRecordStore("SaveGame");
        } catch (RecordStoreException ex) {
        }
        RecordStore rs = RecordStore.openRecordStore("SaveGame", true);
        byte[] b = bytes.toByteArray();
        rs.addRecord(b, 0, b.length);
        rs.closeRecordStore();
    }
}
