package calrivio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Game logic screen.
 * Card values: 0x40 marks an empty position, 0x80 a bonus marker, 0x100 a card dealt face down.
 */
public class CardGame implements Screen {

    private EventHandler display;

    //image pointers
    private Image cardsImage;
    private Image holdImage;
    private Image backsideImage;
    private Image digitsImage;

    private short deck[] = new short[52];
    private short bonusCards[] = new short[5];
    private int drawPos;                            //next card position in main deck
    private int reservePos;                         //next card position in secondary deck, applies only in mode 5

    private short board[][] = new short[6][5];

    private Cursor cursor = new Cursor();

    private Timer timer = new Timer();
    private GameTickTask ticker;
    public Object lock = new Object();

    private int redrawFlags;

    private int prevX;              //cursor data in previous state, used to selectively erase cursor
    private int prevY;

    private int score;              //current score, reduced by penalties
    private int totalScore;         //total points earned from completed groups
    public int mode;                //game mode selected by user
    private int round;              //incremented by 1 each time deck runs out of cards
    private int flipCountdown;      //cards to draw until the next one is dealt face down, -1 if never
    private int pendingCard;        //deck index of a card held back while a bonus marker is placed, -1 if none
    private int pauseTicks;         //ticks until additional action takes place, required if sequential actions happen in a row

    private int state;              //current game state, STATE_PLAYING while cards fall, STATE_CLEANUP at round end

    private int displayWidth;       //ScreenCanvas dimensions
    private int displayHeight;
    private int screenHeight;
    private int offsetX;            //playfield offset from top left corner of screen
    private int offsetY;
    private boolean narrowScreen;   //true if screen is less than 114 pixels wide

    private Command backCommand;
    private Command pauseCommand;
    private Command resumeCommand;


    /**
     * Class constructor.
     * @param display Display handler reference required to interact with the application object.
     * @param width ScreenCanvas width in pixels as provided by application object at construction time.
     * @param height ScreenCanvas height in pixels as provided by application object at construction time.
     */
    public CardGame(EventHandler display, int width, int height) {

        //initialise entry parameters
        displayWidth = width;
        displayHeight = height;
        this.display = display;

        //calculate screen parameters
        screenHeight = Constants.mediumFont.getHeight();
        // The playfield with its 8-pixel frame is centred. Wide screens use 117 pixels of width
        // and narrow ones 98, with the status bar placed further right.
        offsetY = (displayHeight - 142) / 2 + 8;
        if(displayWidth >= 114) {
            offsetX = (displayWidth - 117) / 2 + 8;
        } else{
            offsetX = (displayWidth - 98) / 2;
            narrowScreen = true;
        }

        try {
            cardsImage = Image.createImage("/AACards.png");
            backsideImage = Image.createImage("/AACardBackside.png");
            holdImage = Image.createImage("/AAHold.png");
            digitsImage = Image.createImage("/AABrojevi.png");
        } catch(IOException e) {display.handleEvent(3, null);}

        backCommand = new Command(Strings.menuCommand, Command.BACK, 2);
        pauseCommand = new Command(Strings.pauseCommand, Command.SCREEN, 1);
        resumeCommand = new Command(Strings.resumeCommand, Command.SCREEN, 1);
    }

    /**
     * Prepares for game start, called whenever a new game is started.
     * @param newMode Game mode selected by user.
     * @param continuing True if this is not a new game, but a transition of basic game mode.
     */
    public void startRound(int newMode, boolean continuing) {
        // The shuffle and the bonus pick must run before the first draw below, because drawCard
        // reads the deck and isBonusCard reads bonusCards.
        shuffleDeck();
        mode = newMode;

        //set irrelevant positions as hidden, erase previous contents
        for(int i = 0; i < 6; i++) {
            for(int j = 0; j < 5; j++) {
                board[i][j] = 64;
            }
        }
        // Row 0 holds the stock markers, not board cards. Mode 5 adds a second stock at column 3.
        board[0][1] = 128;
        if(mode == 5) board[0][3] = 128;

        //set next draw position to 0 and next reserve position to 26
        drawPos = 0; reservePos = 26;

        //set round number and initialise basic variables
        if(continuing) round += 1; else round = 1;
        pickBonusCards();
        pendingCard = -1; if((mode == 1) || (mode == 3))
            flipCountdown = -1; else flipCountdown = 5;

        //prepare first card, reset game state
        if(isBonusCard(pendingCard = drawCard())) cursor.setPosition(28, 0, (short) 128);
        else {
            cursor.setPosition(28, 0, encodeCard(deck[pendingCard]));
            pendingCard = -1;
        }

        state = STATE_PLAYING;
        pauseTicks = 0;
    }

    /**
     * Shuffles the deck of cards.
     */
    private void shuffleDeck() {
        short preparedDeck[] = new short[52];
        Random r = new Random();
        for(short i = 0; i < 52; i++) preparedDeck[i] = i;

        for(int i = 0; i < 52; i++) {
            // Shifting left then unsigned right by one clears the sign bit, so the remainder is
            // never negative. It falls in 0..51-i and picks the index-th card still unused.
            int index = (r.nextInt() << 1 >>> 1) % (52 - i);
            int current = -1;
            int j;
            for(j = 0; j < 52; j++) {
                // Card ids are 0..51, so bit 0x40 is never part of an id and can mark a card as
                // already taken. Taken cards are skipped when counting up to index.
                if((preparedDeck[j] & 0x40) == 0) {
                    current++;
                    if(current == index) break;
                }
            }

            deck[i] = preparedDeck[j];
            preparedDeck[j] |= 0x40;
        }
    }

    /**
     * Randomly selects bonus card for current round.
     */
    private void pickBonusCards() {
        Random r = new Random();
        for(int i = 0; i < 5; i++) bonusCards[i] = -1;

        for(int i = 0; i < 5; i++) {
            //number of bonus cards is equal to current round
            if((i >= round) || ((mode != 3) && (mode != 4))) break;

            //calculate new card id, verify that it was not already used
            int card = (r.nextInt() << 1 >>> 1) % 51;
            int j;
            // On a duplicate, i is stepped back and the loop continues, so the same slot is drawn
            // again. Slots left at -1 never match, because drawn indices are never negative.
            for(j = 0; j < i; j++) if(bonusCards[j] == card) {
                i -= 1;
                break;
            }
            if(j < i) continue;

            bonusCards[i] = (short)card;
        }
    }

    /**
     * Returns next card to be used from the deck.
     * @return Index of the card to be used.
     */
    private int drawCard() {
        int rv = 0;
        if(mode == 5) {
            // In mode 5 the deck is two stocks, indices 0..25 and 26..51. While both hold cards,
            // each draw picks one of them at random. After that, the remaining stock is used.
            if((drawPos < 26) && (reservePos < 52)) {
                Random r = new Random();
                if(((r.nextInt() << 1 >>> 1) % 2) == 0) rv = drawPos++; else rv = reservePos++;
            } else {
                if(drawPos < 26) rv = drawPos++;
                else if(reservePos < 52) rv = reservePos++;
            }

        } else rv = drawPos++;

        // Drawing the last card of a stock clears its marker in row 0. In mode 5 index 25 ends the
        // first stock and index 51 the second. In other modes, index 51 clears the single marker
        // at column 1.
        if((rv == 51) && (mode == 5)) board[0][3] = 64;
        else if(rv == 51) board[0][1] = 64;
        else if((rv == 25) && (mode == 5)) board[0][1] = 64;

        return rv;
    }

    /**
     * Indicates whether specified card is bonus card.
     * @param id Card index.
     * @return True if card is bonus card, otherwise false.
     */
    private boolean isBonusCard(int id) {
        for(int i = 0; i < 5; i++) if(id == bonusCards[i]) return true;
        return false;
    }

    /**
     * Indicates whether a deck has run out of cards.
     * @return True if deck is depleted, otherwise false.
     */
    private boolean isDeckExhausted() {
        if(mode == 5) {
            // Mode 5 is exhausted only when both halves are used up. drawPos stops at 26 and
            // reservePos at 52.
            if((drawPos > 25) && (reservePos > 51)) return true;
        } else if(drawPos > 51) return true;

        return false;
    }

    /**
     * Encodes a value of card according to card state.
     * @param value Card value.
     * @return Card value, marked as face down if its turn has come.
     */
    private short encodeCard(int value) {
        //conceal card or decrement counter, set stamp if neccessary
        if(flipCountdown > -1) {
            // A value of -1 disables hiding. That is used in modes 1 and 3. The initial 5 means
            // the sixth card dealt is the first one face down.
            if(flipCountdown > 0) flipCountdown--;
            else {
                value |= 0x100;
                // The countdown restarts at 6 minus round, so later rounds hide cards more often.
                // Round 1 deals five face-up cards before each hidden one, and round 3 only three.
                // From round 6 the reset is 0 or below, so every following card is hidden.
                flipCountdown = 6 - round;
            }
        }

        return (short)value;
    }

    /**
     * Marks all graphics as dirty, will be repainted on next paint call.
     */
    public final void markAllDirty() { redrawFlags = 126; }

    /**
     * Paints onto Graphics instance. Redraw flags: 0x01 cursor area, 0x02 board, 0x04 deck count,
     * 0x08 stock, 0x10 counters, 0x20 background, 0x40 held card.
     * @param g Graphics to paint on.
     */
    public void paint(Graphics g) {
        // 126 is 0x7e: everything except the cursor area. A paint with no pending flags therefore
        // redraws everything.
        if(redrawFlags == 0) redrawFlags = 126;

        try {
            if((redrawFlags & 0x20) != 0) {
                paintBackground(g); redrawFlags &= ~0x20;
            }

            g.translate(offsetX, offsetY);
            if((redrawFlags & 0x01) != 0) {
                paintSelection(g); redrawFlags &= ~0x01;
            }
            if((redrawFlags & 0x02) != 0) {
                clearBoard(g);
                for(int i = 1; i < 6; i++) {
                    for(int j = 0; j < 5; j++) {
                        if((board[i][j] & 0x40) == 0) {
                            paintCard(g, board[i][j], j, i);
                        }
                    }
                }
                redrawFlags &= ~0x02;
            }
            if((redrawFlags & 0x08) != 0) {
                paintStock(g); redrawFlags &= ~0x08;
            }
            if((redrawFlags & 0x40) != 0) {
                paintHeldCard(g); redrawFlags &= ~0x40;
            }

            if(narrowScreen) g.translate(70 + offsetX, 0); else g.translate(78, 0);
            // The counters are repainted when either flag is set, but only 0x10 is cleared here;
            // 0x04 stays set for paintDeckCount below.
            if((redrawFlags & (0x04 | 0x10)) != 0) {
                paintCounters(g); redrawFlags &= ~0x10;
            }
            if((redrawFlags & 0x04) != 0) {
                paintDeckCount(g); redrawFlags &= ~0x04;
            }
            if(narrowScreen) g.translate(-70 - offsetX - offsetX, -offsetY);
            else g.translate(-78 - offsetX, -offsetY);

        } catch(OutOfMemoryError e) {display.handleEvent(22, null);}
    }

    /**
     * Paints held card.
     * @param g Graphics to paint on.
     */
    private final void paintSelection(Graphics g) {
        g.setColor(0x33cc33);
        g.fillRect(prevX, prevY, 14, 21);
        paintHeldCard(g);
    }

    /**
     * Paints background image according to screen size.
     * @param g Graphics to paint on.
     */
    private final void paintBackground(Graphics g) {
        try {
            Image backgroundImage = Image.createImage("/AAPozadina.png");
            for(int i = 0; i <= displayHeight / backgroundImage.getHeight(); i++)
                for(int j = 0; j <= displayWidth / backgroundImage.getWidth(); j++)
                    g.drawImage(backgroundImage, j * backgroundImage.getWidth(), i * backgroundImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            backgroundImage = null;
            //draw frame
            Image frame = Image.createImage("/AACijeliOkvir.png");
            g.drawImage(frame, offsetX - 8, offsetY - 8, Graphics.TOP | Graphics.LEFT); frame = null;
            //draw status bar
            frame = Image.createImage("/AAStatusBar.png");
            if(narrowScreen) g.drawImage(frame, 70 + offsetX + offsetX, offsetY - 8, Graphics.TOP | Graphics.LEFT);
            else g.drawImage(frame, 78 + offsetX, offsetY - 8, Graphics.TOP | Graphics.LEFT);
            // Background images are loaded per paint and released at once, which keeps memory low
            // between repaints.
            frame = null; System.gc();
        }
        catch(IOException e) {}
    }

    /**
     * Paints card held by user.
     * @param g Graphics to paint on.
     */
    private final void paintHeldCard(Graphics g) {
        prevX = cursor.posX; prevY = cursor.posY;

        // A card of -1 means none is held. The previous position is still recorded first,
        // so the erase in paintSelection stays correct.
        if(cursor.card == -1) {return;}
        g.setClip(cursor.posX, cursor.posY, 14, 21);
        if((cursor.card & 0x100) != 0) g.drawImage(backsideImage, cursor.posX, cursor.posY, Graphics.TOP | Graphics.LEFT);
        else if((cursor.card & 0x80) != 0) g.drawImage(holdImage, cursor.posX, cursor.posY, Graphics.TOP | Graphics.LEFT);
        else g.drawImage(cardsImage, cursor.posX - cursor.card * 14, cursor.posY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Sets all payfield contents to transparent color, other graphics should be repainted.
     * @param g Graphics to paint on.
     */
    private final void clearBoard(Graphics g) {
        g.setClip(0, 0, 70, 126);
        g.setColor(0x33cc33);
        g.fillRect(0, 0, 70, 126);
    }

    /**
     * Paints scores, round number, and game mode.
     * @param g Graphics to paint on.
     */
    private final void paintCounters(Graphics g) {
        paintNumber(g, 1, mode, 1, 14); paintNumber(g, 1, round, 16, 14);
        paintNumber(g, 4, score, 1, 36); paintNumber(g, 4, totalScore, 1, 58);
    }

    /**
     * Paints deck counter.
     * @param g Graphics to paint on.
     */
    private final void paintDeckCount(Graphics g) {
        // The count counts what remains in both stocks. For example, drawPos 10 and reservePos 30
        // give 52-10-4 = 38. Outside mode 5, reservePos stays 26, so the count is 52 minus
        // drawPos.
        paintNumber(g, 2, (52 - drawPos) - (reservePos - 26), 7, 80);
    }

    /**
     * Displays a number of digits as numerals starting with top left corner at (x, y).
     * @param g Graphics to paint on.
     * @param digits Number of digits to display, smaller numbers are filled with zeros.
     * @param number Number to be drawn.
     * @param x Top left corner x coordinate.
     * @param y Top left corner y coordinate.
     */
    private final void paintNumber(Graphics g, int digits, int number, int x, int y) {
        String numberText = padNumber(number, digits);
        for(int i = 0; i < digits; i++) {
            g.setClip(x + 6 * i, y, 6, 9);
            // The digit strip holds 6-pixel glyphs in order 0..9. The image is shifted left by the
            // digit times 6, so that under the clip only the wanted glyph shows.
            g.drawImage(digitsImage, x + (i - (numberText.charAt(i) - 48)) * 6, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Paints all card stocks including deck (card count cannot be drawn as it is on separate function).
     * @param g Graphics to paint on.
     */
    private void paintStock(Graphics g) {
        g.setClip(0, 0, 70, 21);
        g.setColor(0x33cc33);
        g.fillRect(0, 0, 28, 21); g.fillRect(42, 0, 28, 21);

        int cardsToBePainted = 52;
        if(mode == 5) {
            cardsToBePainted = 26;
            if(reservePos <= 49) g.drawImage(backsideImage, 56, 0, Graphics.TOP | Graphics.LEFT);
            if(reservePos <= 50) g.drawImage(backsideImage, 49, 0, Graphics.TOP | Graphics.LEFT);
            if(reservePos <= 51) {
                paintCard(g, deck[reservePos], 3, 0);
                g.setClip(0, 0, 70, 21);
            }
        }

        if(drawPos <= (cardsToBePainted - 3)) g.drawImage(backsideImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        if(drawPos <= (cardsToBePainted - 2)) g.drawImage(backsideImage, 7, 0, Graphics.TOP | Graphics.LEFT);
        if(drawPos <= (cardsToBePainted - 1)) paintCard(g, deck[drawPos], 1, 0);
    }

    /**
     * Paints a card.
     * @param g Graphics to paint on.
     * @param card Card id.
     * @param column Column index in board.
     * @param row Row index in board.
     */
    private final void paintCard(Graphics g, int card, int column, int row) {
        int x = column * 14;
        int y = row * 21;

        g.setClip(x, y, 14, 21);
        if((card & 0x100) != 0) g.drawImage(backsideImage, x, y, Graphics.TOP | Graphics.LEFT);
        else if((card & 0x80) != 0) g.drawImage(holdImage, x, y, Graphics.TOP | Graphics.LEFT);
        else g.drawImage(cardsImage, x - card * 14, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Returns a string containing a fixed number of characters containing representation of supplied number. Numbers that
     * have fewer digits than the specified number are filled with zeros.
     * @param number Numeric value to pad with zeros.
     * @param totalDigits How many digits the number should have. If number has more digits, no change is made to it.
     * @return String containing number.
     */
    private final String padNumber(int number, int totalDigits) {
        String padded = String.valueOf(number);
        int numberLen = padded.length();
        for(int i = totalDigits; i > numberLen; i--) padded = "0" + padded;
        return padded;
    }

    /**
     * Repeatedly called at regular intervals to provide updates for graphics or whatever.
     */
    public void onTick() {
        try {
            if(pauseTicks > 0) {pauseTicks--; return;}

            switch(state) {
                case STATE_PLAYING : placeCard(); break;
                case STATE_CLEANUP : finishRound(); break;
            }
        } catch(OutOfMemoryError e) {display.handleEvent(22, null);}
    }

    /**
     * Places a card onto the board if position is valid. This method is called from onTick()
     * and handleKey().
     */
    private final void placeCard() {
        int x;
        int y;

        if(cursor.isFree(board)) {
            x = cursor.getColumn(); y = cursor.getRowCeil();
            // The cursor value is stored as is, so face-down and bonus bits carry into the board.
            board[y][x] = cursor.card;

            // 0x1e repaints the board, deck count, stock and counters after groups were removed
            // and scores changed.
            if(removeCompletedRuns()) redrawFlags |= 0x1e;
            else if((x == 2) && (y == 0)) {
                display.handleEvent(4, null); return;
            }

            // Once the deck is empty, play moves to the clean-up state after a 14-tick pause. No
            // further card is put on the cursor.
            if(isDeckExhausted()) {state = STATE_CLEANUP; pauseTicks = 14; redrawFlags |= 0x02; display.handleEvent(1, null); return;}
            // When a bonus marker has just been placed, the held-back card is dealt now without
            // drawing a new one. This keeps every deck index dealt exactly once.
            if(pendingCard != -1) {cursor.setPosition(28, 0, encodeCard(deck[pendingCard]));
                pendingCard = -1;}
            else if(isBonusCard(pendingCard = drawCard()))
                cursor.setPosition(28, 0, (short) 128);
            else {cursor.setPosition(28, 0, encodeCard(deck[pendingCard]));
                pendingCard = -1;}

            prevX = cursor.posX; prevY = cursor.posY;
            redrawFlags |= 0x0c;
            display.handleEvent(1, null);

        } else {cursor.posY++; redrawFlags |= 0x01; display.handleEvent(1, null); }
    }

    /**
     * Frees bonus markers left on the board and removes one remaining card per call, decreasing player's score.
     */
    private final void finishRound() {
        boolean penalty = false;

        // Each call removes bonus markers and at most one remaining card. Each card costs 20
        // points times the round, and a 14-tick pause separates the removals, so the clean-up is
        // shown step by step.
        for(int i = 1; i < 6; i++) {
            for(int j = 0; j < 5; j++) {
                if((board[i][j] & 0x80) != 0) {
                    board[i][j] = 64;
                    penalty = true;
                }

                if((board[i][j] & (0x40 | 0x80)) == 0) {
                    penalty = true; score -= 20 * round; board[i][j] = 64; break;
                }
            }
            if(penalty) break;
        }
        redrawFlags = 22;
        display.handleEvent(1, null);

        // A negative score ends the game. When the board is empty, the next round starts, and
        // after round 5 event 6 reports the total score.
        if(score < 0) display.handleEvent(4, null);
        else if(penalty) pauseTicks = 14;
        else {
            startRound(mode, true);
            if(round > 5) display.handleEvent(6, new Integer(totalScore));
            redrawFlags |= 0x1c;
        }
    }

    /**
     * Requests check for complete runs and calculates player's score.
     * @return True if at least one group has been removed, otherwise false.
     */
    private boolean removeCompletedRuns() {
        int runs[] = new int[6];                      //values of bits identifies where runs exist in each row
        int columns[] = new int[5];                   //values of bits identifies where runs exist in each column

        for(int i = 1; i < 6; i++) {
            scanRowRuns(i, runs);
        }
        for(int i = 0; i < 5; i++) {
            scanColumnRuns(i, columns);
        }

        if(applyRuns(runs, columns)) {
            // Removal recurses after cards drop, because dropped cards can form new groups. It
            // repeats until a pass removes nothing, but still reports true for the first removal.
            dropCards(); removeCompletedRuns(); return true;
        }
        return false;
    }

    /**
     * Scans a row for exiting runs and sets flags is runArray for every potential run found.
     * @param row Row to check.
     * @param runArray Array to modify during processing.
     */
    private void scanRowRuns(int row, int runArray[]) {
        // Flags hold four 4-bit fields, one bit per adjacent pair: pair i covers positions i and
        // i+1. Bits 0..3 are same suit, 4..7 next rank, 8..11 previous rank and 12..15 same rank.
        // A row whose middle cell is empty yields no flags.
        runArray[row] = 0;
        short[] buffer = board[row];
        if((buffer[2] & 0x40) != 0) return;

        for(int i = 0; i < 4; i++) {
            //pairs where either position is empty or holds a bonus marker cannot match a group pattern
            int card = buffer[i] & ~0x100; int nextCard = buffer[i + 1] & ~0x100;
            if(((card | nextCard) & (0x40 | 0x80)) != 0) continue;

            if((card / 13) == (nextCard / 13)) runArray[row] |= 0x0001 << i;                                             //pattern 1: suits match
            // Rank 12 followed by rank 0 counts as the next rank, so sequences wrap around.
            if(((card % 13) == (nextCard % 13 - 1)) || (((card % 13) == 12) && ((nextCard % 13) == 0)))
                runArray[row] |= 0x0010 << i;                  //pattern 2: Y has next rank
            if(((card % 13) == (nextCard % 13 + 1)) || (((card % 13) == 0) && ((nextCard % 13) == 12)))
                runArray[row] |= 0x0100 << i;                  //pattern 3: Y has previous rank
            if(((card % 13) == (nextCard % 13))) runArray[row] |= 0x1000 << i;                                           //pattern 4: rank matches
        }
    }

    /**
     * Scans a column for exiting runs and sets flags is runArray for every potential run found.
     * @param column Column to check.
     * @param runArray Array to modify during processing.
     */
    private void scanColumnRuns(int column, int runArray[]) {
        runArray[column] = 0;
        // A column whose middle playfield cell, row 3, is empty yields no flags.
        if((board[3][column] & 0x40) != 0) return;

        // Board rows 1..5 map to pair bits 0..3 via j, matching the row layout. Row 0 holds the
        // stock and is never scanned.
        for(int i = 1, j = 0; i < 5; i++, j++) {
            //pairs where either position is empty or holds a bonus marker cannot match a group pattern
            int card = board[i][column] & ~0x100; int nextCard = board[i + 1][column] & ~0x100;
            if(((card | nextCard) & (0x40 | 0x80)) != 0) continue;

            if((card / 13) == (nextCard / 13)) runArray[column] |= 0x0001 << j;                                          //pattern 1: suits match
            if(((card % 13) == (nextCard % 13 - 1)) || (((card % 13) == 12) && ((nextCard % 13) == 0)))
                runArray[column] |= 0x0010 << j;               //pattern 2: Y has next rank
            if(((card % 13) == (nextCard % 13 + 1)) || (((card % 13) == 0) && ((nextCard % 13) == 12)))
                runArray[column] |= 0x0100 << j;               //pattern 3: Y has previous rank
            if(((card % 13) == (nextCard % 13))) runArray[column] |= 0x1000 << j;                                        //pattern 4: rank matches
        }
    }

    /**
     * Indicates whether specified run is free of groups with higher point value within same line.
     * @param index Row or column index in board.
     * @param pattern Group pattern.
     * @param array Array containing row or column bit arrays.
     * @return True if none of the excluding patterns matches, otherwise false.
     */
    private final boolean isRunFree(int index, int pattern[], int array[]) {
        // Entries from index 4 onward of a table row are patterns that, if fully present in the
        // same line, veto this match.
        for(int i = 4; i < pattern.length; i++) {
            if((array[index] & pattern[i]) == pattern[i]) return false;
        }
        return true;
    }

    /**
     * Identifies players moves according to calculated runs and specified game rules.
     * @param rowArray Run flags for processed rows.
     * @param columnArray Run flags for processed columns.
     * @return True if at least one group has been formed.
     */
    private boolean applyRuns(int[] rowArray, int columnArray[]) {
        boolean success = false;

        for(int i = 1; i < 6; i++) {
            // Each table row holds the required flag mask at 0, points at 1, cells to clear at 2,
            // and the entry to resume from at 3. The -1 offsets the loop's j++.
            for(int j = 0; j < Constants.dataTable.length; j++) {
                if(((rowArray[i] & Constants.dataTable[j][0]) == Constants.dataTable[j][0]) && isRunFree(i, Constants.dataTable[j], rowArray)) {
                    score += Constants.dataTable[j][1];
                    totalScore += Constants.dataTable[j][1];
                    // Clearing changes the board but not the flag arrays, so later matches in this
                    // pass still use the flags computed before the clear.
                    clearRow(i, Constants.dataTable[j][2]);
                    //continue checking at the entry given by the matched pattern
                    j = Constants.dataTable[j][3] - 1;
                    success = true;
                }
            }
        }

        for(int i = 0; i < 5; i++) {
            for(int j = 0; j < Constants.dataTable.length; j++) {
                if(((columnArray[i] & Constants.dataTable[j][0]) == Constants.dataTable[j][0]) && isRunFree(i, Constants.dataTable[j], columnArray)) {
                    score += Constants.dataTable[j][1];
                    totalScore += Constants.dataTable[j][1];
                    clearColumn(i, Constants.dataTable[j][2]);
                    //continue checking at the entry given by the matched pattern
                    j = Constants.dataTable[j][3] - 1;
                    success = true;
                }
            }
        }

        return success;
    }

    /**
     * Sets cards in specified row as hidden.
     * @param row Row to be processed.
     * @param flagArray Set of bits representing cards to be set as hidden in specified row.
     */
    private final void clearRow(int row, int flagArray) {
        for(int i = 0; i < 5; i++) {
            if((flagArray & 0x0001 << i) != 0) board[row][i] = 64;
        }
    }

    /**
     * Sets cards in specified column as hidden.
     * @param column Column to be processed.
     * @param flagArray Set of bits representing cards to be set as hidden in specified column.
     */
    private final void clearColumn(int column, int flagArray) {
        for(int i = 1, j = 0; i < 6; i++, j++) {
            if((flagArray & 0x0001 << j) != 0) board[i][column] = 64;
        }
    }

    /**
     * Moves cards down into newly created empty positions.
     */
    private void dropCards() {
        // Rows are processed from the bottom upward, so lower cards settle first. Each card moves
        // to the lowest empty cell below it in its column.
        for(int i = 4; i > 0; i--) {
            for(int j = 0; j < 5; j++) {
                if((board[i][j] & 0x40) == 0) {
                    for(int k = 5; k > i; k--) {
                        if((board[k][j] & 0x40) != 0) {
                            // A card that drops is turned face up.
                            board[k][j] = (short)(board[i][j] & ~0x100);
                            board[i][j] = 64;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Processes input from device keys.
     * @param keyCode Key code as provided by Canvas class.
     * @param gameAction Game action assigned to key as provided by Canvas class.
     */
    public void handleKey(int keyCode, int gameAction) {
        // A null ticker means the game is paused or hidden, so keys are ignored.
        if(ticker == null) return;
        // Key moves are made under lock, and waiters are notified afterwards, so they do not
        // interleave with tick updates.
        synchronized(lock) {
            switch(gameAction) {
                case Canvas.DOWN: //move card to lowest empty position if possible
                    // The drop search starts at the bottom row and stops at the cursor's row, so
                    // the card never moves upward.
                    for(int i = 5; i >= cursor.getRowCeil(); i--) {
                        if((board[i][cursor.getColumn()] & 0x40) != 0) {
                            cursor.posY = i * 21;
                            break;
                        }
                    }
                    redrawFlags |= 0x0a;
                    placeCard();
                    break;

                case Canvas.LEFT : //move card to left if allowed
                    if(cursor.canSlide(board, true)) {
                        cursor.posX -= 14;
                        redrawFlags |= 0x01;
                        display.handleEvent(1, null);
                    }; break;

                case Canvas.RIGHT : //move card to right if allowed
                    if(cursor.canSlide(board, false)) {
                        cursor.posX += 14;
                        redrawFlags |= 0x01;
                        display.handleEvent(1, null);
                    }; break;
            }
            lock.notifyAll();
        }
    }

    /**
     * Called when this screen is set as the active screen.
     */
    public void show() {
        display.handleEvent(9, backCommand);

        // Returning to the screen during normal play leaves it paused and offers resume. Only the
        // clean-up state restarts ticking at once, every 35 ms.
        if(state == STATE_PLAYING) display.handleEvent(9, resumeCommand); else {
            display.handleEvent(9, pauseCommand);
            if(ticker != null) ticker.cancel();
            ticker = new GameTickTask(this);
        }
        markAllDirty(); display.handleEvent(1, null);
        if(ticker != null) timer.schedule(ticker, 0, 35);
    }

    /**
     * Called when this screen is removed as active screen.
     */
    public void hide() {
        if(ticker != null) {ticker.cancel(); ticker = null;}
        display.handleEvent(8, backCommand);
        display.handleEvent(8, pauseCommand);
        display.handleEvent(8, resumeCommand);
    }

    /**
     * Performs actions for screen.
     */
    public void commandAction(Command c, Displayable d) {
        if(c == backCommand) display.handleEvent(10, null);

        else if(c == pauseCommand) {
            if(ticker != null) {ticker.cancel(); ticker = null;}
            display.handleEvent(8, pauseCommand);
            display.handleEvent(9, resumeCommand);

        } else if(c == resumeCommand) {
            display.handleEvent(8, resumeCommand);
            display.handleEvent(9, pauseCommand);
            if(ticker != null) ticker.cancel();
            ticker = new GameTickTask(this);
            timer.schedule(ticker, 0, 35);
        }
    }

    /**
     * Saves current game state in record store.
     */
    public void saveGame() {
        RecordStore rs = null;
        // Deleting the store first leaves exactly one record, which loadGame reads as the first
        // record.
        try { RecordStore.deleteRecordStore("SaveGame");
        } catch(RecordStoreException ex) {}

        try {
            rs = RecordStore.openRecordStore("SaveGame", true);

            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bas);
            for(int i = 0; i < board.length; i++)
                for(int j = 0; j < board[i].length; j++) ds.writeShort(board[i][j]);

            // The write order must match the read order in loadGame field for field.
            ds.writeInt(mode); ds.writeInt(round); ds.writeInt(score); ds.writeInt(totalScore); ds.writeInt(drawPos);
            ds.writeInt(reservePos); ds.writeInt(flipCountdown); ds.writeInt(pendingCard); ds.writeInt(state);
            ds.writeInt(pauseTicks); ds.writeInt(cursor.posX); ds.writeInt(cursor.posY); ds.writeShort(cursor.card);

            for(int i = 0; i < bonusCards.length; i++) ds.writeShort(bonusCards[i]);
            for(int i = 0; i < deck.length; i++) ds.writeShort(deck[i]);

            byte buffer[] = bas.toByteArray(); rs.addRecord(buffer, 0, buffer.length);
        } catch(RecordStoreNotFoundException ex) {}
          catch(RecordStoreException ex) {}
          catch(IOException ex) {}

        finally {try {if(rs != null) rs.closeRecordStore();} catch(RecordStoreException ex) {}}
    }

    /**
     * Loads game state from record store.
     * @return True if record was successfully retrieved, otherwise false.
     */
    public boolean loadGame() {
        boolean success = true;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("SaveGame", false);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            ByteArrayInputStream bas = new ByteArrayInputStream(re.nextRecord());
            DataInputStream ds = new DataInputStream(bas);

            for(int i = 0; i < board.length; i++)
                for(int j = 0; j < board[i].length; j++) board[i][j] = ds.readShort();

            mode = ds.readInt(); round = ds.readInt(); score = ds.readInt(); totalScore = ds.readInt();
            drawPos = ds.readInt(); reservePos = ds.readInt(); flipCountdown = ds.readInt(); pendingCard = ds.readInt();
            state = ds.readInt(); pauseTicks = ds.readInt(); cursor.posX = ds.readInt(); cursor.posY = ds.readInt();
            cursor.card = ds.readShort();

            for(int i = 0; i < bonusCards.length; i++) bonusCards[i] = ds.readShort();
            for(int i = 0; i < deck.length; i++) deck[i] = ds.readShort();
            
        } catch(RecordStoreNotFoundException ex) {
            success = false;
        } catch(RecordStoreException ex) {
            success = false;
        } catch(IOException ex) {}
        finally {try {if(rs != null) rs.closeRecordStore();} catch(RecordStoreException ex) {}}

        return success;
    }

    private final static int STATE_PLAYING = 1;
    private final static int STATE_CLEANUP = 2;
}
