/*
 * Collects a player name of at most nine characters and reports it to the listener as event 17,
 * with an empty string when the user cancels.
 */
package calrivio;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class NameEntryForm extends Form implements CommandListener {

	private EventHandler listener;
	private int id;
	
	private TextField nameField;
	private Command submitCommand;
	private Command cancelCommand;

	public NameEntryForm(EventHandler listener, int id) {
		super(Strings.nameLabel + ":");
		this.listener = listener;
		this.id = id;
		
		// The field starts empty and is capped at nine characters, so submitting without typing
		// also reports an empty string.
		nameField = new TextField(Strings.nameLabel + ":","",9,TextField.ANY);
		append(nameField);
		submitCommand = new Command(Strings.okCommand,Command.OK,1);
		cancelCommand = new Command(Strings.cancelCommand,Command.CANCEL,2);
		addCommand(submitCommand);
		addCommand(cancelCommand);

		setCommandListener(this);
	}
	
	/**
	 * Detaches both commands, while the form stays its own command listener.
	 */
	public void removeCommands() {
		removeCommand(cancelCommand);
		removeCommand(submitCommand);
	}

	public void commandAction(Command command, Displayable d) {
		if (command == submitCommand) {
			listener.handleEvent(17, nameField.getString());
		}
		else if (command == cancelCommand) {
			listener.handleEvent(17, "");
		}
	}
	
}
