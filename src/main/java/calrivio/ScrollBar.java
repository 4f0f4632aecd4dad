package calrivio;

import javax.microedition.lcdui.Graphics;

/**
 * The implementation of the ScrollBar entity. A <i>scroll bar</i> can be used
 * with a <i>scrolling list</i> to indicate the current position in the
 * list.<br><br>
 *
 * This scroll bar is drawn vertically on a list with the user-specified height
 * and width.
 */
public class ScrollBar {
    
    /**
     * The width of the scroll bar.
     */
    protected int width;

    /**
     * The height of the scroll bar.
     */
    protected int height;
    
    /**
     * The number of pages in the scroll list.
     */
    private int pageCount;

    /**
     * The position of the scroll bar, as the page number.
     */
    private int position;

    /**
     * The width of the scroll thumb. It has the same value as that
     * of the scroll bar. So, the scroll thumb looks like a horizontal bar.
     */
    protected int thumbWidth;

    /**
     * The height of the scroll thumb.
     */
    protected int thumbHeight;

    /**
     * The y coordinate of the top of the scroll thumb, indicating the current
     * position in a scrolling list.
     */
    protected int thumbY;
    
    /**
     * Constructs an empty scroll bar, where only the width is specified.
     * Height is not known until the <code>configure()</code> method is called
     * from the list that uses this scroll bar.
     */
    public ScrollBar(int width) {
        this.width = width;
    }
    
    /**
     * Shapes up the parameters of the scroll bar by setting them to the given
     * values.
     * 
     * @param listHeight the height of the list using this scroll bar. 
     */
    public void configure(int listHeight, int pageCount, int position) {
        height = listHeight;
        
        // A page count below 1 is stored as 1, but the thumb height below divides by the argument,
        // so a zero argument throws ArithmeticException.
        if (pageCount < 1)
            this.pageCount = 1;
        else 
            this.pageCount = pageCount;
        
        this.position = position;
        
        thumbWidth = width;
        
        thumbHeight = height / pageCount;
        
        // A thumb is at least one pixel high even when there are more pages than pixels.
        if (thumbHeight == 0) thumbHeight = 1;

        updateThumb();
    }
    
    /**
     * Returns the width of this scroll bar.
     *
     * @return the width of the scroll bar.
     */
    public int getWidth() {
        return width;
    }
    
    /**
     * Updates the scroll thumb so that if reflects the current position.
     */
    private void updateThumb() {
         // Position is 1-based; with height 100, 4 pages and position 3 the thumb starts at y =
         // 50.
         thumbY = (position - 1) * height / pageCount;
     }


    /**
     * Sets the position of the scroll bar as the page number.
     * 
     * @param position
     */
    public void setPosition(int position) {
        this.position = position;

        updateThumb();
    }
    
    /**
     * Paints the scroll bar. The graphics context is already translated to the
     * origin of this scroll bar.
     * 
     * @param g the <code>Graphics</code> used for painting the scroll bar.
     */
    public void paint(Graphics g) {
        g.setColor(0); // black

        // first we draw the frame of the scroll bar.
        g.drawRect(0, 0, width - 1, height - 1);

        // then the thumb. Notice that the thumb always start from x=0.
        g.setColor(0);
        g.fillRect(0, thumbY, thumbWidth, thumbHeight);
    }
}
