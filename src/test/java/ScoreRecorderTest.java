/*
 * Drives ScoreRecorder directly, without the emulator, from a fixed start time T0 so that each
 * sample time is an exact offset into the flight. Each test sets up a flight and checks sample,
 * timing, timings and landed against landings, bounces, the net and the projected ground path.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The ball: toss, landing, bounce, net and the path the opponent runs to
public class ScoreRecorderTest {

	private static final long T0 = 1000000L;

	@Test
	public void tossWaitsUntilThrownThenRisesWellAbove140AndFallsBackOnTheSpot() {
		ScoreRecorder ball = new ScoreRecorder();
		// Until setStartTime, startTime is Long.MAX_VALUE, so the elapsed time clamps to 0 and the
		// ball stays at height 80. Lift 650 from 80 gives a landing speed of about 814, a flight
		// of about 975 ms and a peak of about 80 + 650 * 650 / 3000 = 221.
		ball.setup(20, 188, 20, 188, 80, 650);
		assertTrue(ball.active);
		assertEquals(80, ball.sample(T0 + 5000)[2]);
		assertTrue(T0 + 5000 - ball.getStartTime() < ball.timings[0]);
		assertEquals(0, ball.getDirection());
		ball.setStartTime(T0);
		int peak = 0;
		for (int t = 0; t < ball.timings[0]; t += 10)
			peak = Math.max(peak, ball.sample(T0 + t)[2]);
		assertTrue(peak > 180);
		int[] landing = ball.sample(T0 + ball.timings[0]);
		assertEquals(20, landing[0]);
		assertEquals(188, landing[1]);
		// Integer truncation in height leaves the landing within 2 units of the ground rather than
		// exactly 0.
		assertTrue(Math.abs(landing[2]) <= 2);
	}

	@Test
	public void shotLandsOnItsPointThenBouncesOnceLowerAndRollsOn() {
		ScoreRecorder ball = new ScoreRecorder();
		// Lift 400 from height 30 gives a 600 ms flight and a second landing at 1000 ms, so the
		// sideways speed is -40 * 1000 / 600 = -66.
		ball.setup(10, 180, -30, -100, 30, 400);
		ball.setStartTime(T0);
		assertTrue(ball.getDirection() < 0);
		assertFalse(ball.landed);
		int[] landing = ball.sample(T0 + ball.timings[0]);
		assertTrue(Math.abs(landing[0] + 30) <= 1 && Math.abs(landing[1] + 100) <= 1 && Math.abs(landing[2]) <= 2);
		assertTrue(Math.abs(ball.timing(-100) - ball.timings[0]) <= 1);
		int flightPeak = 0;
		int bouncePeak = 0;
		for (int t = 0; t < ball.timings[0]; t += 10)
			flightPeak = Math.max(flightPeak, ball.sample(T0 + t)[2]);
		for (int t = ball.timings[0] + 10; t < ball.timings[1]; t += 10)
			bouncePeak = Math.max(bouncePeak, ball.sample(T0 + t)[2]);
		assertTrue(bouncePeak > 0 && bouncePeak < flightPeak);
		// Past the second landing the ball stays on the ground but keeps its ground speed, so x
		// and y pass beyond the landing point.
		int[] rolling = ball.sample(T0 + ball.timings[1] + 200);
		assertEquals(0, rolling[2]);
		assertTrue(rolling[1] < -100 && rolling[0] < -30);
		assertEquals(-40 * 1000 / ball.timings[0], ball.speed(), 1);
	}

	@Test
	public void flightBelowTheNetIsANetBallTimedAtTheNet() {
		ScoreRecorder ball = new ScoreRecorder();
		// timing(0) is 150 * 112 / 250 = 67 ms, and the height then is 5 + 2 - 3 = 4, below the
		// net's 10, so the flight ends at the net.
		ball.setup(0, 150, 0, -100, 5, 40);
		assertTrue(ball.landed);
		assertEquals(ball.timing(0), ball.timings[0]);
		// From height 200 the ball is about 113 high at the net, after 367 ms, and lands later, at
		// about 543 ms.
		ball.setup(0, 188, 0, -90, 200, 40);
		assertFalse(ball.landed);
		assertTrue(ball.timings[0] > ball.timing(0));
	}

	@Test
	public void predictedTargetIsTheNearestPointOfTheGroundPathAndAStraightPathThrows() {
		ScoreRecorder ball = new ScoreRecorder();
		// The ground path from (0, 100) to (100, 0) passes nearest the origin at (50, 50).
		ball.setup(0, 100, 100, 0, 40, 300);
		int[] target = ball.predictTarget(0, 0);
		assertEquals(50, target[0]);
		assertEquals(50, target[1]);
		// With no change in x, predictTarget is expected to throw ArithmeticException.
		ball.setup(20, 180, 20, -100, 40, 300);
		try {
			ball.predictTarget(0, -188);
			throw new AssertionError("a path straight along the court has no slope to follow");
		} catch (ArithmeticException expected) {
		}
	}
}
