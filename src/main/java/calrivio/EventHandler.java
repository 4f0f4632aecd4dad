package calrivio;

/**
 * This interface is used to handle the events of the canvas.
 */
public interface EventHandler {
	
	/**
	 * 
	 * @param command the command being executed
	 * @param data the data involved in the command
	 * @return a result for the command, or null
	 */
	public Object handleEvent(int command, Object data);
}
