package calrivio;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * This class is designed to display a message to the user while user is in
 * the game. User can press any key to dismiss this dialogue. After user
 * presses a key, the result code is sent to the listener.
 * <p>
 * Title of the box is optional. If no title has been set, it will not be
 * displayed at all and the box will be reduced to a smaller form.
 * 
 */
public class MessageBox implements Screen {
    
    private EventHandler listener;
    
    /**
     * The title of the box.
     */
    private String title;
    
    /**
     * The text that will be displayed to the user.
     */
    private StringBuffer text;

    /**
     * The total width of the box, including the message text and frame.
     */
    protected int width;
    
    /**
     * The height of the box including the title area. This value changes
     * according to the amount of the text.
     */
    private int boxHeight;

    /**
     * The maximum height of the box.
     */
    private int screenHeight;
    
    /**
     * The height of the title area.
     */
    private int titleHeight;
       
    /**
     * The width of the area that will display the message.
     */
    private int textWidth;
       
    /**
     * The height of the area that will display the message.
     */
    private int bodyHeight;
       
    /**
     * The height of one lines of text.
     */
    private int lineHeight;
       
    /**
     * The font that is used for the title of this <code>MessageBox</code>.
     */
    private Font titleFont;
       
    /**
     * The font that is used for the text of this <code>MessageBox</code>.
     */
    private Font textFont;

    /**
     * The offsets of wrapped lines in the text. The first element keeps how
     * many lines of text we have; line <i>n</i> spans from
     * <code>lineOffsets[n]</code> to <code>lineOffsets[n + 1]</code>.
     */
    private int[] lineOffsets;

    /**
     * This variable has the same value as the first element of 
     * <code>lineOffsets</code> array.
     */
    private int lineCount;
    
    /**
     * The number of lines of text that the box is able to show.
     */
    private int linesPerPage;
    
    /**
     * The color of the title area.
     */
    private int titleColor;
    
    /**
     * The result code which will be send to the listener if a key is pressed.
     */
    private int resultCode;
    
    /**
     * Location of this <code>MessageBox</code> in its parent Canvas.
     */
    private int originX, originY; 
    
    /**
     * Creates a new <code>MessageBox</code>, specifying the size of this
     * <code>MessageBox</code> and its location in its parent Canvas.<br><br>
     *
     * The <code>setup()</code> method should be used before the box is shown.
     *
     * @param width the width of this box.
     * @param height the maximum height of this box.
     */
    public MessageBox(int width, int height, int originX, int originY) {
        this.width = width;
        this.screenHeight = height;
        
        titleFont = Constants.smallBoldFont;
        textFont = Constants.smallFont;
        lineHeight = textFont.getHeight();
        // Two pixels on each side are kept for the frame and the margin.
        textWidth = this.width - 4; // border of the text
        titleColor = 0xAA;        // dark blue
        
        this.originX = originX;
        this.originY = originY;
    }
    
    /**
     * Sets the listener, title, text and result code of the box and wraps
     * the text into lines.
     */
    public void setup(EventHandler listener, String title, 
    		String text, int resultCode) {
        this.listener = listener;
        
        this.title = title; // title can be empty
        this.text = new StringBuffer(text); // text should not be empty!
        this.resultCode = resultCode;
        
        if (GameUtils.isNotEmpty(this.title))
            titleHeight = titleFont.getHeight() + 2; // 2 for the frame
        else titleHeight = 0;
        
        // The box never grows taller than this many lines; wrapText gets it as its limit.
        linesPerPage = (screenHeight - titleHeight) / lineHeight;
        
        lineOffsets = GameUtils.wrapText(this.text, textWidth, textFont, 
        		linesPerPage);
        
        // lineOffsets[0] holds the line count, so the start of line n is at index n and its end at
        // n + 1.
        lineCount = lineOffsets[0];
        
        // The box height follows the wrapped text, so a short message gives a small box.
        bodyHeight = lineCount * lineHeight + 2; // 2 for the frame 
        boxHeight = titleHeight + bodyHeight;
    }

    public void paint(Graphics g) {
        // first, we need to add the offset for this message box inside its
        // parent Canvas.
        g.translate(originX, originY);
        
        // now that we are at the (0, 0) of this message box, we draw the
        // shadow
        g.setColor(0x444444); // dark gray
        // The shadow is drawn first, two pixels down and right, so the box covers it.
        g.fillRect(2, 2, width, boxHeight);

        // we draw the title box (if title has been set)
        if (titleHeight != 0) {
            g.setColor(0); // black
            g.drawRect(0, 0, width - 1, titleHeight - 1);
            
            g.setColor(titleColor);
            g.fillRect(1, 1, width - 2, titleHeight - 1);

            g.setColor(0xFFFFFF); // white
            int baseline = titleFont.getBaselinePosition() + 1;
            g.setFont(titleFont);
            g.drawString(title, width / 2, baseline, 
                    Graphics.BASELINE | Graphics.HCENTER);
        }
                
		// body section of the box
        g.setColor(0xFFFFFF);
        g.fillRect(0, titleHeight, width - 1, bodyHeight - 1);
        g.setColor(0);
        g.drawRect(0, titleHeight, width - 1, bodyHeight - 1);

        g.setColor(0);
        int baseline = titleHeight + textFont.getBaselinePosition() + 1;
        g.setFont(textFont);
        
        // then, for each line, draw the substring
		for (int i = 1; i <= lineCount; i++) {
			int start = lineOffsets[i];
			int end = lineOffsets[i + 1];

			// copies the string to a char array and then draws it.
			char buf[] = new char[end - start];
            text.getChars(start, end, buf, 0);
			g.drawString(new String(buf), 2, baseline, 
					Graphics.BASELINE | Graphics.LEFT);

			baseline += lineHeight;
		}
        
        // The translation is undone so the screens painted later by the canvas are not shifted.
        g.translate(-originX, -originY); // translate back to upper left
    }

    public void show() {
        listener.handleEvent(1, null);
    }

    public void hide() {
    }
    
    public void handleKey(int keyCode, int gameAction) {
        // just send the resultCode to the listener
        if (listener != null)
            listener.handleEvent(resultCode, null);
    }
    
    public void commandAction(Command command, Displayable displayable) {
    }
}
