/*
 * Tracks a pixel position and a card value on a grid of 14-pixel columns and 21-pixel rows, and
 * tests it against a play area whose cells carry a 0x40 bit. isFree and canSlide turn posX and
 * posY into row and column indexes and read that bit; card starts at -1 until setPosition stores
 * one.
 */
package calrivio;

public class Cursor {

    public int posX;
    public int posY;
    public short card;

    {
        card = -1;
    }

    public void setPosition(int posX, int posY, short card) {
        this.posX = posX;
        this.posY = posY;
        this.card = card;
    }

    public final boolean isFree(short[][] playArea) {
        // posY 20 gives 21/21 = 1 with no remainder, so row 1; posY 21 gives 22/21 = 1 remainder
        // 1, so row 2, the cell below the cursor's lower edge.
        int row = (posY + 1) / 21;
        // a row that has only been partly entered counts as the next one
        if ((posY + 1) % 21 > 0) {
            row++;
        }

        // Row 6 returns true before playArea is read.
        if (row == 6) {
            return true;
        }

        if ((playArea[row][getColumn()] & 0x40) == 0) {
            return true;
        }

        return false;
    }

    public final int getColumn() {
        return posX / 14;
    }

    public final int getRowCeil() {
        if (posY % 21 > 0) {
            return posY / 21 + 1;
        }

        return posY / 21;
    }

    public final int getRow() {
        return posY / 21;
    }

    public boolean canSlide(short[][] playArea, boolean left) {
        if (left) {
            // Between row boundaries the cursor overlaps two rows, e.g. posY 30 spans getRow 1 and
            // getRowCeil 2, so the neighbour column must pass in both.
            if (posX <= 0 || ((playArea[getRowCeil()][getColumn() - 1] & 0x40) == 0) || ((playArea[getRow()][getColumn() - 1] & 0x40) == 0)) {
                return false;
            }
        } else {
            // Columns are 14 pixels wide, so posX 56 is column 4, the last one, which cannot slide
            // right.
            if (posX >= 56 || ((playArea[getRowCeil()][getColumn() + 1] & 0x40) == 0) || ((playArea[getRow()][getColumn() + 1] & 0x40) == 0)) {
                return false;
            }
        }

        return true;
    }
}
