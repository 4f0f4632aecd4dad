package calrivio;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The <code>ListMenu</code> class is the super class of ScrollingList. It
 * keeps <code>MenuItems</code> as the elements in a <code>Vector</code>.<br><br>
 *
 * It also keeps the <code>ScrollBar</code> unit used in ScrollingList.
 */
public abstract class ListMenu {
    
    /**
     * The menu items in the list.
     */
    protected Vector items;
    
    /**
     * The optional <code>ScrollBar</code> in the list.
     */
    protected ScrollBar scrollBar;
    
    /**
     * It will be <code>true</code> if the list is long and requires
     * scrolling. False, otherwise.
     */
    protected boolean scrollable;
    
    /**
     * This boolean indicates whether the list has a wrap-around
     * behaviour or not. By default, the list doesn't wrap-around.
     */
    protected boolean wrapAround = false;

    /**
     * The index of the item at the first row on the screen, when the list is
     * scrolled.
     */
    protected int topRow;

    /**
     * The index of the item at the last row on the screen, when the list is
     * scrolled.
     */
    protected int bottomRow;

    /**
     * The index of the current item in the list.
     */
    protected int selectedIndex;

    /**
     * The number of the items in the list.
     */
    protected int itemCount;
    
    /**
     * The number of the currently visible rows on the screen.
     */
    protected int visibleRows;
    
    /**
     * The height of this <code>ListMenu</code>.
     */
    protected int height;

    /**
     * The width of this <code>ListMenu</code>.
     */
    protected int width;
    
    /**
     * Constructs a list menu where scrolling is not activated.
     */
    public ListMenu() {
        // there is no scrolling until the items are added.
        scrollable = false;
    }

    /**
     * Moves the focus on the item above the currently selected item.
     *
     * @return <code>true</code> if there is still an item above the selected
     * one; <code>false</code>, otherwise.
     */
    protected boolean moveUp() {
        // Returns false without changing anything at the first item unless wrapAround is set.
        if (selectedIndex > 0) // not the first item
            selectedIndex--;
        else // first item
            if (wrapAround) selectedIndex = itemCount - 1;
            else return false; // nowhere to move up!
        
        // we need to adjust the visible window now...
        adjustWindow(selectedIndex, topRow, itemCount, visibleRows);
        
        // the scroll bar will be updated...
        if (scrollable) scrollBar.setPosition(topRow + 1);
        
        // there is a selected item above the current one 
        return true;
    }


    /**
     * Moves the focus on the item below the currently selected item.
     *
     * @return <code>true</code> if there is still an item below the selected
     * one; <code>false</code>, otherwise. 
     */
    protected boolean moveDown() {
        if (selectedIndex < itemCount - 1) // there are more items below 
            selectedIndex++;
        else // last item
            if (wrapAround) selectedIndex = 0;
            else return false; // nowhere to move down!

        // we need to adjust the visible window now...
        adjustWindow(selectedIndex, topRow, itemCount, visibleRows);
        
        // the scroll bar will be updated...
        if (scrollable) scrollBar.setPosition(topRow + 1);
            
        // there is a selected item below the current one
        return true;
    }


    /**
     * Selects the item at the given index and moves the visible window so
     * that the item is at its bottom (or the window is at the top of the list).
     *
     * @param index
     */
    protected void scrollToIndex(int index) {
        selectedIndex = index;  // any invisible item can be selected
        // The selected item is placed on the bottom row of the window; topRow is clamped at 0.
        topRow = selectedIndex - visibleRows + 1;
        if (topRow < 0) {
            topRow = 0;
        }
        
        bottomRow = topRow + visibleRows - 1;
        // bottomRow is clamped to the last item, so a short list gives a window smaller than
        // visibleRows.
        if (bottomRow + 1 > itemCount) bottomRow = itemCount - 1;
    }
    
    /**
     * The window assigned to the visible area of this list item will be
     * re-adjusted upon any changes in the list (selection or data change).
     * This version moves the window only as far as needed to keep
     * <code>index</code> visible.
     *
     * @param index
     * @param topRow
     * @param itemCount
     * @param windowSize
     */
    protected void adjustWindow(int index, int topRow,
                                 int itemCount, int windowSize) {
        selectedIndex = index;
        
        // The window moves only as far as needed: up to the index, or down until the index is on
        // the last row.
        if (index < topRow) { // adjust topRow
            this.topRow = index;
        }
        else if (index - windowSize + 1 > topRow) {
            this.topRow = index - windowSize + 1;
        }
        
        bottomRow = this.topRow + windowSize - 1;
        if (bottomRow + 1 > itemCount) bottomRow = itemCount - 1;
    }

    /**
     * Sets the selected index to <code>index</code>. If the given index is
     * invalid, <code>ArrayIndexOutOfBoundsException</code> will be thrown.
     *
     * @param index
     * @throws java.lang.ArrayIndexOutOfBoundsException
     */
    public void setSelectedIndex(int index)
                                 throws ArrayIndexOutOfBoundsException {
        // Valid indexes run from 0 to itemCount - 1; anything else throws before the selection
        // changes.
        if (index < 0 || index > getItemCount() - 1)
            throw new ArrayIndexOutOfBoundsException(index);
        
        scrollToIndex(index);
    }

    /**
     * Adds an item with the given parameters to the list.
     *
     * @return the index of the new item.
     */
    public int addItem(String text, Image icon, Font font) {
        MenuItem item = new MenuItem(text, icon, font);
        // The items vector is created by the subclass; this class never creates it.
        items.addElement(item);

        // we need to update item count.
        itemCount = items.size();

        // returns the index of the item.
        return items.size() - 1;
    }
    
    /**
     * Returns the number of items in the list.
     *
     * @return the number of items in the list.
    */
    public int getItemCount() {
        return itemCount;
    }
    
    /**
     * Returns the text of the selected item in the list.
     * 
     * @return the text of the selected item.
     */
    public String getSelectedText() {
        return ((MenuItem) items.elementAt(selectedIndex)).text;
    }
}
