package calrivio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class MenuScreen implements EventHandler, Screen {
	
	private EventHandler listener;
	private int id;
	
	private Command backCommand;
	private Command selectCommand;

	private ScrollingList menu;
	
	public MenuScreen(EventHandler listener, int id) {
		this.listener = listener;
		this.id = id;
		
		this.backCommand = new Command(Strings.exitLabel, Command.BACK, 2);
		this.selectCommand = new Command(Strings.selectCommand, Command.SCREEN, 1);
	}
	
	public void buildMenu(int width, int height, String menuTitle, String[] labels, int selectedIdx) {
		menu = new ScrollingList(this);
		menu.setup(menuTitle, width, height);
		
		for (int i=0; i<labels.length; i++) {
			menu.addItem(labels[i], null, Constants.mediumFont);
		}
		
		// buildMenu has to run before paint or handleKey, since both use the list it creates.
		menu.setSelectedIndex(selectedIdx);

	}
	
	public Object handleEvent(int eventType, Object arg) {
		return listener.handleEvent(eventType, arg);
	}
	
	public void paint(Graphics graphics) {
		menu.paintItems(graphics);
	}
	
	public void handleKey(int keyCode, int gameAction) {
		switch (gameAction) {
			// Fire acts as select and reports this screen's id with the chosen label; all other
			// keys go to the list.
			case Canvas.FIRE: { // select key
				listener.handleEvent(id, menu.getSelectedText());
				break;
			}
			default:
				menu.handleKey(keyCode, gameAction);
		}
	}

	/**
	 * Event 9 adds these commands and event 8 removes them in hide, so show and hide have to be
	 * called in pairs.
	 */
	public void show() {
		listener.handleEvent(9,backCommand);
		listener.handleEvent(9,selectCommand);
		listener.handleEvent(1,null);

	}
	
	public void hide() {
		listener.handleEvent(8,backCommand);
		listener.handleEvent(8,selectCommand);
	}

	public void commandAction(Command c, Displayable s) {
		if (c == selectCommand) {
			// The select command is handled as the fire key, with the key code taken from the
			// listener's reply to event 11.
			handleKey(((Integer)listener.handleEvent(11,new Integer(Canvas.FIRE))).intValue(), Canvas.FIRE);
		}
		else if (c == backCommand) {
			listener.handleEvent(3,null);
		}
	}
}
