package calrivio;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * <code>MenuItem</code> is a general "entity" that has a text, a <code>
 * Font</code> and an optional <code>Icon</code>. Items are installed in a
 * list menu.
 */
public class MenuItem {

    /**
     * The image of this item.
     */
    public Image icon;
    
    /**
     * The text of this item.
     */
    public String text;
    
    /**
     * The font of the "text" of the item.
     */
    public Font font;
    
    /**
     * Creates a new <code>MenuItem</code>.
     * 
     * @param text
     * @param icon
     * @param font
     */
    public MenuItem(String text, Image icon, Font font) {
        // The fields are public and are read directly by the lists when painting.
        this.text = text;
        this.icon = icon;
        this.font = font;
    }
}
