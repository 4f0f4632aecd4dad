/*
 * Runs one game tick per timer firing under the game's lock, then wakes any threads waiting on
 * that lock.
 */
package calrivio;

import java.util.TimerTask;

public class GameTickTask extends TimerTask {
	
	private CardGame game;
	
	public GameTickTask(CardGame game) {
		this.game = game;
	}
	
	public void run() {
		synchronized(game.lock) {
			game.onTick();
			game.lock.notifyAll();
		}
	}
    
}
