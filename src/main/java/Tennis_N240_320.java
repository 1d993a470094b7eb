import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

// 
// Tennis_N240_320.java - The public Tennis_N240_320 class, the MIDlet that starts the game
//

public final class Tennis_N240_320 extends MIDlet {

	// Creates the game canvas once, after reading the saved record, and makes it current
	protected final void startApp() {
		// Only the first start reads the record, so a resume after pauseApp keeps the running
		// game.
		if (menuScreen == null) {
			// the record reads "score%name&email$country+"
			ScoreSubmitForm.loadRecord();
			String record = ScoreSubmitForm.pendingData;
			matchesWon = Integer.parseInt(record.substring(0, record.indexOf('%')));
			playerName = record.substring(record.indexOf('%') + 1, record.indexOf('&'));
			email = record.substring(record.indexOf('&') + 1, record.indexOf('$'));
			country = record.substring(record.indexOf('$') + 1, record.indexOf('+'));
			menuScreen = new MatchScene(this);
		}
		Display.getDisplay(this).setCurrent(menuScreen);
	}

	protected final void pauseApp() {
	}

	// Ends the MIDlet
	protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		notifyDestroyed();
	}

	// Puts the game canvas back on the main menu
	public final void returnToMenu() {
		// Screen state 0 is the main menu.
		menuScreen.screenState = 0;
	}

	public static String playerName;

	public static String email;

	public static String country;

	public static int matchesWon;

	public MatchScene menuScreen;
}
