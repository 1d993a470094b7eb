import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

// 
// GameUtils.java - The public GameUtils class that provides static utility helpers for the game
//

public final class GameUtils {

	// Loads a MIDI or WAV sound resource as a Player from the given file path
	public static Player loadPlayer(String path) {
		Player player = null;
		// The path is resolved against Object's class, so it needs a leading "/".
		InputStream fileIN = new Object().getClass().getResourceAsStream(path);
		try {
			// Only the last four characters choose the type. Any other ending leaves player null,
			// and the realize call then throws an uncaught NullPointerException.
			if (path.substring(path.length() - 4, path.length()).equals(".mid"))
				player = Manager.createPlayer(fileIN, "audio/midi");
			else if (path.substring(path.length() - 4, path.length()).equals(".wav"))
				player = Manager.createPlayer(fileIN, "audio/x-wav");
			player.realize();
			player.prefetch();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}
		return player;
	}

	// Computes base raised to the integer power exp, returning a float
	public static float power(float base, int exp) {
		// An exp of zero or below returns 1.
		float result = 1.0F;
		for (int i = 0; i < exp; i++)
			result *= base;

		return result;
	}

	// Fetches the global high score list from the remote server and returns it as a String array, one entry per slot
	public static String[] fetchHighScores() {
		String highList[] = null;
		HttpConnection c = null;
		try {
			// The list holds at most 2000 entries, and slots that get no text stay null.
			highList = new String[2000];
			String localString = "";
			int scorePos;
			String scoreURL;
			scoreURL = "http://www.scores.example/backend/globalhighscore1.asp?game=Tennis&name=" + Tennis_N240_320.playerName + "&email=" + Tennis_N240_320.email;
			System.out.println(scoreURL);
			c = (HttpConnection) Connector.open(scoreURL);
			InputStream dis = c.openInputStream();
			// getLength is -1 when unknown, and then bytes are read one at a time until end of
			// stream. Each byte becomes one char, with no charset decoding.
			int len = (int) c.getLength();
			c.getResponseCode();
			if (len > 0) {
				byte[] ImageData = new byte[len];
				new DataInputStream(dis).readFully(ImageData);
				int i = 0;
				for (i = 0; i < ImageData.length; i++)
					localString = localString + (char) ImageData[i];

			} else {
				for (int ch = 0; (ch = dis.read()) != -1;) {
					localString = localString + (char) ch;
				}
			}
			System.out.println(localString);
			scorePos = 0;
			// Entries are separated by "~~"
			for (int i = 0; i < localString.length(); i++)
				if (localString.charAt(i) == '~' && localString.charAt(i + 1) == '~') {
					// A lone '~' at the very end makes charAt(i + 1) throw. The catch below then
					// returns the entries parsed so far.
					scorePos++;
					i++;
					continue;
				}
				else if (highList[scorePos] == null)
					highList[scorePos] = "" + localString.charAt(i);
				else
					highList[scorePos] = highList[scorePos] + localString.charAt(i);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Close the connection and run the garbage collector
			try {
				// c is null if opening failed, and the resulting exception is caught here.
				c.close();
				System.gc();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
		return highList;
	}

	public static float[] computeTrajectory(int a, int sD, int b, int sA, int dA, int dB)
			throws ArithmeticException {
		float[] value = new float[2];
		// This returns the foot of the perpendicular from (dA, dB) to the line through (a, sD)
		// with slope sA/b. Integer division truncates, and b = 0 throws. For example, a=0, sD=0,
		// b=1, sA=1, dA=2, dB=0 gives (1, 1).
		long d = (sD - (long) a * sA / b);
		value[0] = ((dA - d * sA / b + dB * sA / b) * b * b) / (b * b + sA * sA);
		value[1] = value[0] * sA / b + d;
		return value;
	}
}
