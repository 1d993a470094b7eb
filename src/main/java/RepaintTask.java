import java.util.TimerTask;

// 
// RepaintTask.java - The public RepaintTask class that triggers GameScreen repaints on a timer
//

public final class RepaintTask extends TimerTask {

	// Construct a RepaintTask that repaints the given GameScreen
	public RepaintTask(GameScreen gameScreen) {
		view = gameScreen;
	}

	// Timer callback - triggers a repaint of the associated GameScreen
	public final void run() {
		// This runs on the Timer thread. repaint only queues a paint request.
		view.repaint();
	}

	private GameScreen view;
}
