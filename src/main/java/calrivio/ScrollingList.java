package calrivio;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The implementation of a vertical ScrollingList. This list
 * can have a title and a scroll bar. The list responds to the Up and Down
 * keys and asks the event listener to repaint after each key press.
 *
 */
public class ScrollingList extends ListMenu {

    /**
     * Who is listening to key presses of the scrolling list.
     */
    private EventHandler listener;
    
    /**
     * The available width of the text.
     */
    protected int textWidth;

    /**
     * A global value that is used for laying-out and for painting the items in
     * this <code>ScrollingList</code>. It shows how much vertical space each
     * item needs to display itself.
     */
    protected int rowHeight;

    /**
     * The offset of the image inside a single row.
     */
    private int imageTopOffset;

    /**
     * The x coordinate of the scroll bar.
     */
    protected int scrollBarX;

    /**
     * Each row in the list will have this extra spacing vertically. 
     */
    private int rowSpacing;

    /**
     * The title of the scrolling list.
     */
    private String title;    
    
    private Font titleFont;
    
    /**
     * The height of the title area, which is occupied by the list title, if
     * there is any.
     */
    private int titleHeight;
    
    /**
     * The available height for displaying the contents of the list.
     */
    private int availableHeight;
    
    /**
     * Constructs an empty scrolling list and creates an empty list
     * (a <code>Vector</code>) for menu items.
     *
     * @param listener the listener of the list.
     */
    public ScrollingList(EventHandler listener) {
        this.listener = listener;
        titleFont = Constants.mediumFont; // the default font
        items = new Vector(10, 10);
        scrollBar = new ScrollBar(5); // standard 5 pixel width for the scroll bar.
    }
    
    
    public void setup(String title, int width, int height) {
        this.title = title; // title can be empty
        this.width = width;
        this.height = height;
        
        if (GameUtils.isNotEmpty(this.title))
            titleHeight = titleFont.getHeight();
        else titleHeight = 0;
        
        availableHeight = this.height - titleHeight; // for the items listing
        
        // Setup clears all items and the row height, so a list is rebuilt from scratch each time.
        items.removeAllElements(); // this is only for safety reasons.
        itemCount = 0;
        rowHeight = 0;
        // The scroll bar takes the right edge; the text width is cut down only once layout finds
        // scrolling is needed.
        scrollBarX = this.width - scrollBar.getWidth();
        textWidth = this.width;
        scrollable = false;
        
        // updates the layout values.
        layout();
    }
    
    /**
     * Trims the text of the menu item according to the given width and font.<br><br>
     * 
     * @param font The font used for the text
     */
    protected String fitText(int index, int availableWidth, Font font) {
    	String itemText = ((MenuItem) items.elementAt(index)).text;

    	// cut the text if it is wider than the available width.
        if (font.stringWidth(itemText) > availableWidth)  
            itemText = itemText.substring(0, GameUtils.charsFitting(
            		itemText, font, availableWidth));
    
        return itemText;
    }
    
    /**
     * This method paints the the items in this menu. These items can be 
     * <code>Image</code>, <code>Text</code> or a combination of them.<br><br>
     *
     * @param g the Graphics context of the items.
     */
    public void paintItems(Graphics g) {
        // first, it draws the background image and then it
        paintBackground(g);
    	        
        if (titleHeight > 0) { // we have title
            g.setColor(0xAA); // dark blue color
            g.fillRect(0, 0, width, titleHeight - 1); // one pixel less to accommodate the frame
            g.setColor(0); // black
            // The frame starts one pixel left of the edge so that its side lines fall outside the
            // list.
            g.drawRect(- 1, 0, width + 1, titleHeight - 1);

            g.setColor(0xFFFFFF); // white
            
            g.setFont(titleFont);
            g.drawString(title, width / 2, 
            		titleFont.getBaselinePosition(), 
                    Graphics.BASELINE | Graphics.HCENTER);
            
            // no clipping is done though.
        }

        // Y coordinate of each row
        int y = -rowHeight + titleHeight;

        // drawing the visible items of the list one by one.
        // first, we find the topRow from which painting
        // should start.
        int i = topRow;

		// then, we find the last possible item to be displayed on the list.
        int max = bottomRow;

        while (i <= max) { // i is in range
        	y += rowSpacing + rowHeight;
            Image itemImage = ((MenuItem) items.elementAt(i)).icon;
            int itemLeftX;
            
            if (itemImage != null)
            {
                // so the item has a valid image
                g.drawImage(itemImage,
                            1 + 1, y + imageTopOffset,
                            Graphics.LEFT | Graphics.VCENTER);

                // we try to paint the text next to the item image.
                itemLeftX = 1 + 1 + itemImage.getWidth() + 1;
            }
            else // just leave two pixels.
                itemLeftX = 1 + 1;

            int availableWidth = textWidth - 1 - itemLeftX;
            // If fewer than 6 pixels are left next to the icon, the text and the highlight are
            // both left out.
            if (availableWidth > 5) {// 5 is just a number
                // so some room is left to paint the text
                // selecting the text style (colors, font)
                Font itemFont = ((MenuItem) items.elementAt(i)).font;
                g.setFont(itemFont);
                g.setColor(0);
            	int textYOffset = (rowHeight + 
            			itemFont.getBaselinePosition()) / 2;
                        
                // The highlight is a raised frame, white on the top and left and black on the
                // bottom and right.
                if (i == selectedIndex) {
                    // the cursor is on this item. We paint the highlight
                    // between the y and y + rowHeight lines (up and down)
                    g.setColor(0xFFFFFF);
                    g.drawLine(0, y, textWidth - 1, y);

                    g.drawLine(0, y, 0, y + rowHeight);

                    g.setColor(0);
                    g.drawLine(textWidth - 1, y + rowHeight, 1, y + rowHeight);
                    
                    g.drawLine(textWidth - 1, y + rowHeight, textWidth - 1, y + 1);
                }
                
                g.drawString(fitText(i, availableWidth, g.getFont()),
                		itemLeftX, y + textYOffset,
                		Graphics.BASELINE | Graphics.LEFT);
            }
            if (++i > max) return;
        }
    }

    /**
     * Paints the background rectangle of this menu. It also paints the scroll
     * bar on top of the background.
     *
     * @param g the graphics context of this menu.
     */
    protected void paintBackground(Graphics g) {
        g.setColor(0xBBBBBB); // light gray
        g.fillRect(0, 0, width, height);
        
        // if the scroll bar is active (list is scrollable), then we have to
        // paint it too.
        if (scrollable) {
            g.translate(scrollBarX, titleHeight);
            scrollBar.paint(g);
            g.translate(-scrollBarX, -titleHeight);
        }
    }

    /**
     * Reads the Up and Down keys and asks the listener to repaint.
     */
    public void handleKey(int keyCode, int gameAction) {
        // for UP and DOWN keys, move on the list ...
        if (gameAction == Canvas.UP) {
            moveUp();
        }
        else if (gameAction == Canvas.DOWN) {
            moveDown();
        }
        // repaint the screen
        if (listener != null)
            listener.handleEvent(1, null);
    }

    /**
     * Adds an item to the list and updates the row height and the layout.
     *
     * @return the index of the new item.
     */
    public int addItem(String text, Image icon, Font font) {
    	int iconHeight;

    	// find the height of the item.
        if (icon != null) {
        	// An icon row gets two more pixels than the icon height.
        	iconHeight = icon.getHeight() + 2; // so the image needs more vertical space
        }
        else iconHeight = 0; // just a definite value
        
        int fontHeight = font.getHeight();
        
        // now find the maximum of font height and icon height
        if (iconHeight > fontHeight && iconHeight > rowHeight)
        	rowHeight = iconHeight; // update the global item height
        else if (fontHeight > rowHeight)
        	rowHeight = fontHeight;
        
        // The row height is capped at the list height so at least one row fits.
        if (rowHeight > availableHeight) // something is wrong - it is too big
            rowHeight = availableHeight; // set it to availableHeight
            
        // now call over ListMenu
        int returnValue = super.addItem(text, icon, font);
        
        // and do the lay-out
        layout();
        return returnValue;
    }

    /**
     * This private method positions all the internal variables of the list and
     * coordinates the sub-units of the list. After this method, the Up, Down
     * and other arrows will be fully functional.
     */
    private void layout() {
        // With no items the row height is 0, so visibleRows is 0 and the selection is reset with
        // an empty window.
        if (rowHeight > 0) // we have rows of positive height
            visibleRows = availableHeight / (rowHeight);
        else visibleRows = 0;
      
        // now it is safe to call this - but visibleRows can be zero
        scrollToIndex(0);
        
        // how much padding will be used between each rows.
        rowSpacing = (availableHeight - visibleRows * (rowHeight)) / 
                (visibleRows + 1);

        // how much should the image be offset from the top of the row.
        imageTopOffset = rowHeight / 2; // centered vertically
        
        // updating the scroll bar parameters
        int pageCount = itemCount - visibleRows + 1;
        if (pageCount > 1) { // more than one page needs a scroll bar
            scrollBar.configure(availableHeight, pageCount, topRow + 1);
		    // Three more pixels stay free between the text and the scroll bar.
		    textWidth = width - scrollBar.getWidth() - 3;
            scrollable = true;
        }
        else {
            textWidth = width;
            scrollable = false;
        }
    }
}
