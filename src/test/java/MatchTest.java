/*
 * Plays the match through Phone on the emulator and checks it by reading and writing the canvas's
 * fields by reflection. Tests either press keys and read screenState or MatchScene.gameState, or
 * stage a state inside Phone.onPhone and paint one frame so the game judges it on the event
 * thread, where its own timer frames also run. atMatch brings each test to a running match, score
 * and ballLanded stage one judgement, and waitFor polls for what the match thread's frames set.
 * MatchScene.gameState and the Tennis_N240_320 fields are static, so they carry over between tests
 * in the same JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

// Jobs 6-9: a tournament, a match, pause; then the rules the match rests on
public class MatchTest {

	// Start Game, the second player, the second surface, the match-up, FIRE: the match
	private static Phone atMatch() {
		Phone phone = Phone.atMenu();
		phone.choose(0);
		phone.press(Canvas.DOWN);
		phone.press(Canvas.FIRE);
		phone.press(Canvas.DOWN);
		phone.press(Canvas.FIRE);
		phone.press(Canvas.FIRE);
		return phone;
	}

	private static int field(Phone phone, String name) throws Exception {
		// Reads an int field of the canvas by name; Phone.field searches from the canvas's class
		// up through its superclasses, so inherited private fields are found too.
		return Phone.field(phone.canvas, name).getInt(phone.canvas);
	}

	private static void waitFor(long millis, Check check) throws Exception {
		// The check runs before each 20 ms sleep, so a condition that already holds returns at
		// once; the assertion fails the test only once the deadline passes with the check still
		// false.
		for (long end = System.currentTimeMillis() + millis; !check.done(); Thread.sleep(20))
			assertTrue("timed out", System.currentTimeMillis() < end);
	}

	/**
	 * A throwing method of its own, unlike Runnable, so checks can read fields by reflection.
	 */
	interface Check {
		boolean done() throws Exception;
	}

	// The points and games stand as given and the last point is evaluated: one frame of the match
	private static void score(final Phone phone, final int games, final int opponentGames, final int points,
			final int opponentPoints) {
		// The writes run on the event thread so that no frame painted by the game's timer sees the
		// points half set.
		phone.onPhone(new Runnable() {
			public void run() {
				GameThread store = phone.canvas.store;
				store.playerGames = games;
				store.opponentGames = opponentGames;
				store.playerPoints = points;
				store.opponentPoints = opponentPoints;
				// The side with more points is the one that just scored; with equal points, as in
				// 4-4, side 0 is recorded.
				store.lastScoringSide = points > opponentPoints ? 1 : 0;
				Phone.set(phone.canvas, "scoreToggle", false);
				// Forces state 3, the state in which the next painted frame judges the score, so
				// the caller can read gameState, popupType and the games right after this returns.
				MatchScene.gameState = 3;
				phone.paint();
			}
		});
	}

	@Test
	public void newTournamentGoesFromPlayerAndSurfaceToTheMatchUpAndTheMatch() throws Exception {
		Phone phone = Phone.atMenu();
		phone.choose(0);
		// Item 0 of the main menu is Start Game, which opens screen 3.
		assertEquals(3, phone.canvas.screenState);
		phone.press(Canvas.DOWN);
		// Reads one pixel of the last painted frame, so this fails if the selection is drawn
		// elsewhere or in another colour.
		assertEquals(0xc82828, phone.pixel(78, 70 + 15 + 7));
		phone.press(Canvas.FIRE);
		assertEquals(333, phone.canvas.screenState);
		phone.press(Canvas.UP);
		// UP then FIRE on screen 333 leaves surfaceIndex at 2, as asserted below.
		phone.press(Canvas.FIRE);
		assertEquals(444, phone.canvas.screenState);
		assertEquals(1, field(phone, "playerIndex"));
		assertEquals(2, field(phone, "surfaceIndex"));
		// The drawn opponent is never the player chosen, here index 1.
		assertNotEquals(1, field(phone, "opponentIndex"));
		phone.press(Canvas.FIRE);
		assertEquals(11, phone.canvas.screenState);
		// Reaching screen 11 starts the match thread, which the canvas keeps in its field named
		// thread.
		assertTrue(((Thread) Phone.field(phone.canvas, "thread").get(phone.canvas)).isAlive());
		assertEquals(1, phone.canvas.store.playerState);
	}

	@Test
	public void tossAndServeSendTheBallToTheOpponentAndThePointEndsOnTheScorecard() throws Exception {
		final Phone phone = atMatch();
		final GameThread store = phone.canvas.store;
		// The first FIRE throws the toss; the second must wait until playerAnim falls to 1 or
		// below before it hits the serve.
		phone.press(Canvas.FIRE);
		waitFor(2000, new Check() {
			public boolean done() {
				return store.playerAnim <= 1;
			}
		});
		phone.press(Canvas.FIRE);
		waitFor(2000, new Check() {
			public boolean done() {
				// A negative direction means the ball now flies from the player's side toward the
				// opponent's, as ScoreRecorder.getDirection reports.
				return store.ball.getDirection() < 0;
			}
		});
		waitFor(15000, new Check() {
			public boolean done() {
				return MatchScene.gameState == 2;
			}
		});
		// Exactly one point is scored whichever side wins the rally, so only the sum is checked.
		assertEquals(1, store.playerPoints + store.opponentPoints);
		phone.press(Canvas.FIRE);
		assertEquals(0, MatchScene.gameState);
		assertEquals(1, store.playerState);
		assertEquals(0, store.serveSide);
	}

	@Test
	public void pauseContinuesTheMatchOrEndsItForTheMainMenu() throws Exception {
		Phone phone = atMatch();
		Thread match = (Thread) Phone.field(phone.canvas, "thread").get(phone.canvas);
		// The star key opens pause (12), FIRE continues (11); key code -6 opens pause again, and
		// two DOWNs then pick the third pause item, which MenuTest shows is Main Menu.
		phone.key(Canvas.KEY_STAR);
		assertEquals(12, phone.canvas.screenState);
		phone.press(Canvas.FIRE);
		assertEquals(11, phone.canvas.screenState);
		phone.frame();
		assertTrue(match.isAlive());
		phone.key(-6);
		phone.press(Canvas.DOWN);
		phone.press(Canvas.DOWN);
		phone.press(Canvas.FIRE);
		assertEquals(0, phone.canvas.screenState);
		// Leaving for the menu must end the match thread within a second; a second tournament then
		// has to start a new, live thread.
		match.join(1000);
		assertFalse(match.isAlive());
		phone.choose(0);
		phone.press(Canvas.FIRE);
		phone.press(Canvas.FIRE);
		phone.press(Canvas.FIRE);
		assertEquals(11, phone.canvas.screenState);
		assertTrue(((Thread) Phone.field(phone.canvas, "thread").get(phone.canvas)).isAlive());
	}

	@Test
	public void wonMatchesAreCountedSavedAndDrawNextRoundsAgainstUnbeatenOpponentsUntilTotalWon() throws Exception {
		Phone phone = atMatch();
		// Counts are taken from this baseline, since the saved record and earlier tests may
		// already hold wins.
		int won = Tennis_N240_320.matchesWon;
		List<Integer> beaten = new ArrayList<Integer>();
		for (int round = 1; round <= 3; round++) {
			beaten.add(field(phone, "opponentIndex"));
			// 2-0 in games and 4-0 in points ends the match for the player, giving gameState 4.
			score(phone, 2, 0, 4, 0);
			assertEquals(4, MatchScene.gameState);
			phone.press(Canvas.FIRE);
			assertEquals(won + round, Tennis_N240_320.matchesWon);
			ScoreSubmitForm.loadRecord();
			// The saved record starts with the win count before '%', the layout that startApp
			// parses.
			assertTrue(ScoreSubmitForm.pendingData.startsWith((won + round) + "%"));
			if (round == 3)
				break;
			assertEquals(444, phone.canvas.screenState);
			assertEquals(round, MatchScene.round);
			int[] draw = (int[]) Phone.field(phone.canvas, "index").get(phone.canvas);
			// Each round's draw shrinks by one, 8 - round entries, and holds neither a beaten
			// opponent nor the player's own index 1.
			assertEquals(8 - round, draw.length);
			for (int opponent : draw)
				assertFalse(beaten.contains(opponent) || opponent == 1);
			assertFalse(beaten.contains(field(phone, "opponentIndex")));
			phone.press(Canvas.FIRE);
			assertEquals(11, phone.canvas.screenState);
		}
		assertEquals(555, phone.canvas.screenState);
		phone.frame();
		phone.press(Canvas.FIRE);
		// After the last round, screen 555 then FIRE leads to 9, the Submit Score question.
		assertEquals(9, phone.canvas.screenState);
	}

	@Test
	public void lostMatchGoesStraightToTotalWonWithoutCounting() throws Exception {
		Phone phone = atMatch();
		int won = Tennis_N240_320.matchesWon;
		// The opponent taking the match goes to 555 at once and leaves matchesWon unchanged.
		score(phone, 0, 2, 0, 4);
		assertEquals(4, MatchScene.gameState);
		phone.press(Canvas.FIRE);
		assertEquals(555, phone.canvas.screenState);
		assertEquals(won, Tennis_N240_320.matchesWon);
	}

	@Test
	public void gamesGoThroughDeuceAndAdvantageAndTheServiceChangesHandsEachGame() throws Exception {
		Phone phone = atMatch();
		score(phone, 0, 0, 3, 3);
		assertEquals(0, field(phone, "popupType"));
		score(phone, 0, 0, 4, 4);
		// 3-3 shows no popup; 4-4, 5-4 and 4-5 each show the popupType code asserted after it.
		assertEquals(6, field(phone, "popupType"));
		score(phone, 0, 0, 5, 4);
		assertEquals(4, field(phone, "popupType"));
		score(phone, 0, 0, 4, 5);
		assertEquals(5, field(phone, "popupType"));
		// 6-4 gives the player the game, resets the points and sets serveSide 2.
		score(phone, 0, 0, 6, 4);
		assertEquals(1, phone.canvas.store.playerGames);
		assertEquals(0, phone.canvas.store.playerPoints);
		assertEquals(2, phone.canvas.store.serveSide);
		phone.onPhone(new Runnable() {
			public void run() {
				// Ends the point by hand so FIRE starts the next one, where serveSide moves to 3
				// and the opponent serves.
				MatchScene.gameState = 2;
			}
		});
		phone.press(Canvas.FIRE);
		assertEquals(3, phone.canvas.store.serveSide);
		assertEquals(1, phone.canvas.store.opponentState);
		score(phone, 1, 0, 2, 4);
		assertEquals(1, phone.canvas.store.opponentGames);
		assertEquals(0, phone.canvas.store.serveSide);
	}

	@Test
	public void matchNeedsThreeGamesAndALeadOfTwo() throws Exception {
		Phone phone = atMatch();
		// 2-2 plus a player game makes 3-2, a lead of one, so the match goes on; 3-3 to 3-4
		// likewise, and only 3-5 ends it.
		score(phone, 2, 2, 4, 0);
		assertNotEquals(4, MatchScene.gameState);
		score(phone, 3, 3, 0, 4);
		assertNotEquals(4, MatchScene.gameState);
		score(phone, 3, 4, 0, 4);
		assertEquals(4, MatchScene.gameState);
		assertTrue(MatchScene.restartPending);
	}

	// A ball from (x0, y0) landed at (x, y) seconds ago, hit by the given side, and a frame judges it
	private static void ballLanded(final Phone phone, final int playerState, final int x0, final int y0, final int x,
			final int y, final int height, final int lift) {
		phone.onPhone(new Runnable() {
			public void run() {
				GameThread store = phone.canvas.store;
				store.playerState = playerState;
				store.opponentState = 16;
				store.ball.setup(x0, y0, x, y, height, lift);
				// Five seconds back is well past both landings: lift 400 from height 30 gives a
				// landing speed of 500, a flight of 600 ms and a second landing at 1000 ms.
				store.ball.setStartTime(System.currentTimeMillis() - 5000);
				// ballPos must match the ball, and ballInPlay must be set, for the frame to judge
				// the landing.
				store.ballPos = store.ball.sample(System.currentTimeMillis());
				Phone.set(phone.canvas, "ballInPlay", true);
				phone.paint();
			}
		});
	}

	@Test
	public void serveIntoTheNetIsAFaultThenOutOfTheBoxADoubleFault() throws Exception {
		final Phone phone = atMatch();
		// From y 188 to -90 the ball reaches the net after 188 * 112 / 278 = 75 ms, at height 5 +
		// 3 - 4 = 4, below 10, so ScoreRecorder marks it landed at the net: a first fault,
		// serveState 1.
		ballLanded(phone, 4, -20, 188, 30, -90, 5, 40);
		assertEquals(1, phone.canvas.store.serveState);
		assertEquals(0, field(phone, "popupType"));
		waitFor(3000, new Check() {
			public boolean done() {
				return MatchScene.gameState == 0;
			}
		});
		assertEquals(1, phone.canvas.store.playerState);
		// From height 150 the ball is 86 high at the net and clears it; landing at (-60, -90)
		// counts as out of the box, so the second fault gives the opponent the point.
		ballLanded(phone, 4, -20, 188, -60, -90, 150, 40);
		assertEquals(1, phone.canvas.store.opponentPoints);
		assertEquals(1, field(phone, "popupType"));
	}

	@Test
	public void ballLeftAloneWinsThePointInTheCourtAndLosesItOut() throws Exception {
		Phone phone = atMatch();
		ballLanded(phone, 16, 0, -188, 0, 120, 30, 400);
		assertEquals(1, phone.canvas.store.opponentPoints);
		assertEquals(0, phone.canvas.store.lastScoringSide);
		phone.canvas.store.resetRally();
		// A ball hit at the player landing at (0, 120) inside the court scores for the opponent;
		// at x 80, past the sideline at 69, it scores for the player.
		ballLanded(phone, 16, 0, -188, 80, 120, 30, 400);
		assertEquals(1, phone.canvas.store.playerPoints);
		assertEquals(3, field(phone, "popupType"));
	}
}
