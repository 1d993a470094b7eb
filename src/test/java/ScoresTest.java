/*
 * Runs the Global Scorecard and Submit Score screens against a local score server started once for
 * the class, sending the game's HTTP requests to it through the http.proxyHost and http.proxyPort
 * system properties. A SlowServer takes over the proxy for a single answer, to check that network
 * work runs beside the event thread and copes with split replies; the method run after each test
 * points the proxy back at the shared server. waitForTheScoreServer joins the game's network
 * threads before any result is read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// Jobs 5, 10 and 11: the Global Scorecard, Submit Score and the saved record, with the score server stand-in
public class ScoresTest {

	private static int serverPort;

	@BeforeClass
	public static void startScoreServer() throws IOException {
		// Binding port 0 lets the system pick a free port; it is closed again so the score server
		// can bind the same number.
		serverPort = freePort();
		scores.ScoreServer.main(new String[] { "" + serverPort });
	}

	@After
	public void proxyToTheStandIn() {
		useProxy(serverPort);
	}

	private static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	private static void useProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	private static String get(String request) throws IOException {
		// Resets the proxy first, since a SlowServer may have taken it over, then reads the whole
		// body as UTF-8.
		useProxy(serverPort);
		InputStream in = new URL("http://www.scores.example/backend/" + request).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;)
			out.write(b);
		in.close();
		return out.toString("UTF-8");
	}

	// One answer of a slow score server: the head and the first half of the body, the rest once let go; then it
	// waits for the phone to close the connection
	private static final class SlowServer extends Thread {

		private final ServerSocket socket = new ServerSocket(0);

		private final String body;

		final CountDownLatch letGo = new CountDownLatch(1);

		final CountDownLatch closedByPhone = new CountDownLatch(1);

		SlowServer(String body) throws IOException {
			this.body = body;
			useProxy(socket.getLocalPort());
			setDaemon(true);
			start();
		}

		public void run() {
			try {
				// Serves exactly one connection; the request head is skipped up to the blank line
				// that ends it.
				Socket phone = socket.accept();
				BufferedReader request = new BufferedReader(new InputStreamReader(phone.getInputStream()));
				while (request.readLine().length() > 0)
					;
				OutputStream out = phone.getOutputStream();
				int half = body.length() / 2;
				// Content-Length counts the whole body but only the first half is sent; the length
				// is in characters, which matches bytes only for ASCII bodies such as the ones
				// used here.
				out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body.substring(0, half)).getBytes("UTF-8"));
				out.flush();
				letGo.await(5, TimeUnit.SECONDS);
				out.write(body.substring(half).getBytes("UTF-8"));
				out.flush();
				phone.setSoTimeout(5000);
				// Once the body is complete, read returns -1 only when the phone closes its end; a
				// five-second timeout throws instead, so closedByPhone is never counted down.
				if (request.read() == -1)
					closedByPhone.countDown();
				phone.close();
				socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Waits for the threads that the game starts to reach the score server
	private static void waitForTheScoreServer() throws InterruptedException {
		// Threads whose class is declared inside GameScreen or ScoreSubmitForm are the game's
		// network threads; each gets up to five seconds to finish.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getEnclosingClass() == GameScreen.class || thread.getClass().getEnclosingClass() == ScoreSubmitForm.class)
				thread.join(5000);
	}

	// Whether the phone's event thread runs code within the two seconds that Phone.onPhone waits
	private static boolean eventThreadFree(Phone phone) {
		final boolean[] ran = new boolean[1];
		phone.onPhone(new Runnable() {
			public void run() {
				ran[0] = true;
			}
		});
		// If the event thread is still busy when onPhone stops waiting after two seconds, ran is
		// still false here.
		return ran[0];
	}

	private static String[] scores(Phone phone) throws Exception {
		return (String[]) Phone.field(phone.canvas, "scores").get(phone.canvas);
	}

	@Test
	public void globalScorecardFetchesTheBestFirstAndPagesThenFireGoesBack() throws Exception {
		get("scoresubmission.asp?game=Tennis&name=Ann&score=98&series=N240_320&email=a@x&country=Chile");
		get("scoresubmission.asp?game=Tennis&name=Bea&score=99&series=N240_320&email=b@x&country=Peru");
		Phone phone = Phone.atMenu();
		// Item 3 opens the question screen 104; the pound key answers no, back to the menu, where
		// FIRE on the same item asks again and the star key opens the scorecard (111), which
		// fetches the list.
		phone.choose(3);
		assertEquals(104, phone.canvas.screenState);
		phone.key(Canvas.KEY_POUND);
		assertEquals(0, phone.canvas.screenState);
		phone.press(Canvas.FIRE);
		phone.key(Canvas.KEY_STAR);
		assertEquals(111, phone.canvas.screenState);
		waitForTheScoreServer();
		String[] list = scores(phone);
		// Entries come best first, with the rank at the front and the score at the end.
		assertTrue(list[0].startsWith("1") && list[0].contains("Bea") && list[0].endsWith("99"));
		assertTrue(list[1].startsWith("2") && list[1].contains("Ann"));
		for (int page = 1; page <= 5; page++) {
			// Five DOWNs step through pages 1 to 5, and UP steps back.
			phone.press(Canvas.DOWN);
			assertEquals(page, phone.canvas.pageIndex);
		}
		phone.press(Canvas.UP);
		assertEquals(4, phone.canvas.pageIndex);
		phone.press(Canvas.FIRE);
		assertEquals(0, phone.canvas.screenState);
	}

	@Test
	public void globalScorecardWaitsForTheServerBesideTheEventThreadAndReadsAListThatArrivesInParts() throws Exception {
		// The two entries are separated by "~~", and the split falls inside the first entry, so
		// the reader must join both halves before splitting.
		SlowServer server = new SlowServer("1  Ann          9~~2  Bea          7");
		Phone phone = Phone.atMenu();
		phone.choose(3);
		phone.key(Canvas.KEY_STAR);
		// The reply is held back at half, so the event thread is only free if the fetch runs on
		// another thread.
		assertTrue(eventThreadFree(phone));
		// the phone reads the first half before the rest comes
		Thread.sleep(300);
		server.letGo.countDown();
		waitForTheScoreServer();
		assertEquals("1  Ann          9", scores(phone)[0]);
		assertEquals("2  Bea          7", scores(phone)[1]);
	}

	private static void showScreen(final Phone phone, final int screenState) {
		phone.onPhone(new Runnable() {
			public void run() {
				phone.canvas.screenState = screenState;
			}
		});
	}

	// Yes on the Submit Score question, then the country: the next letter, the second country
	private static ScoreSubmitForm formAfterCountry(Phone phone) {
		showScreen(phone, 9);
		// On screen 9 the star key answers yes and opens the form screen 10; RIGHT, DOWN and FIRE
		// then pick a country.
		phone.key(Canvas.KEY_STAR);
		assertEquals(10, phone.canvas.screenState);
		phone.press(Canvas.RIGHT);
		phone.press(Canvas.DOWN);
		phone.press(Canvas.FIRE);
		return phone.canvas.submitForm;
	}

	private static void command(Phone phone, final ScoreSubmitForm form, final boolean ok) {
		phone.onPhone(new Runnable() {
			public void run() {
				form.commandAction(ok ? form.okCommand : form.cancelCommand, form);
			}
		});
	}

	@Test
	public void submitScoreNeedsNameAndEmailThenSendsSavesAndReturnsToTheMenu() throws Exception {
		Phone phone = Phone.atMenu();
		showScreen(phone, 9);
		// The pound key declines to submit and returns to the menu; Cancel on the form does the
		// same.
		phone.key(Canvas.KEY_POUND);
		assertEquals(0, phone.canvas.screenState);
		ScoreSubmitForm form = formAfterCountry(phone);
		command(phone, form, false);
		assertEquals(0, phone.canvas.screenState);
		Tennis_N240_320.matchesWon = 3;
		form = formAfterCountry(phone);
		form.nameField.setString("Ann Lee");
		form.emailField.setString("");
		// With the email empty, OK is refused: playerName stays empty and the form stays up.
		command(phone, form, true);
		assertEquals("", Tennis_N240_320.playerName);
		assertNotEquals(0, phone.canvas.screenState);
		form.emailField.setString("ann@example.com");
		command(phone, form, true);
		waitForTheScoreServer();
		assertEquals(0, phone.canvas.screenState);
		// The server's list shows the name with its space as an underscore, while the saved record
		// below keeps the space.
		assertTrue(get("globalhighscore1.asp?game=Tennis").contains("Ann_Lee"));
		ScoreSubmitForm.loadRecord();
		assertEquals("3%Ann Lee&ann@example.com$Canada+", ScoreSubmitForm.pendingData);
	}

	@Test
	public void withTheServerDownTheScorecardStaysEmptyAndTheFormSaysConnectionFailed() throws Exception {
		// Nothing listens on a freshly closed port, so every request fails.
		useProxy(freePort());
		Phone phone = Phone.atMenu();
		phone.choose(3);
		phone.key(Canvas.KEY_STAR);
		waitForTheScoreServer();
		// A failed fetch leaves the list's first entry null; DOWN and FIRE then leave the
		// scorecard.
		assertNull(scores(phone)[0]);
		phone.press(Canvas.DOWN);
		phone.press(Canvas.FIRE);
		assertEquals(0, phone.canvas.screenState);
		ScoreSubmitForm form = formAfterCountry(phone);
		assertEquals("Bangladesh", Tennis_N240_320.country);
		form.nameField.setString("Cy");
		form.emailField.setString("cy@example.com");
		command(phone, form, true);
		waitForTheScoreServer();
		// On failure the form's last item shows the error and the form stays on screen.
		assertEquals("Connection Failed\n", ((StringItem) form.get(form.size() - 1)).getText());
		assertNotEquals(0, phone.canvas.screenState);
	}

	@Test
	public void submissionWaitsForTheServerBesideTheEventThreadThenClosesTheConnection() throws Exception {
		SlowServer server = new SlowServer("OK");
		Phone phone = Phone.atMenu();
		ScoreSubmitForm form = formAfterCountry(phone);
		form.nameField.setString("Di");
		form.emailField.setString("di@example.com");
		command(phone, form, true);
		// OK must return at once while the server still holds back half of its answer.
		assertTrue(eventThreadFree(phone));
		server.letGo.countDown();
		waitForTheScoreServer();
		assertEquals(0, phone.canvas.screenState);
		// After the full answer the phone must close the connection itself.
		assertTrue(server.closedByPhone.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void savedRecordIsReadAtStart() {
		final Phone phone = new Phone();
		phone.onPhone(new Runnable() {
			public void run() {
				Tennis_N240_320.playerName = "Dee";
				Tennis_N240_320.email = "dee@example.com";
				Tennis_N240_320.country = "Oman";
				// Saves a record with 5 wins, then clears the static fields and the canvas, so
				// startApp must read everything back from the saved record.
				phone.canvas.submitForm.configure(false, 5);
				phone.canvas.submitForm.saveScore();
				Tennis_N240_320.matchesWon = 0;
				Tennis_N240_320.playerName = Tennis_N240_320.email = Tennis_N240_320.country = null;
				phone.midlet.menuScreen = null;
				phone.midlet.startApp();
			}
		});
		assertEquals(5, Tennis_N240_320.matchesWon);
		assertEquals("Dee", Tennis_N240_320.playerName);
		assertEquals("dee@example.com", Tennis_N240_320.email);
		assertEquals("Oman", Tennis_N240_320.country);
		// The new canvas's form starts with the saved name in its name field.
		assertEquals("Dee", phone.midlet.menuScreen.submitForm.nameField.getString());
	}
}
