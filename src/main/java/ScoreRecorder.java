// 
// ScoreRecorder.java - The public ScoreRecorder class that records the ball's flight over the court
//
// Court units: x across (sidelines at -69 and 69), y along (net at 0, baselines at -180 and 180,
// the player's side positive), z height; times in milliseconds
//

public final class ScoreRecorder {

	// Gravity in units a second squared
	private static final int GRAVITY = 1500;

	// Share of the vertical speed that a bounce keeps, in percent
	private static final int BOUNCE = 60;

	private static final int NET_HEIGHT = 10;

	// Sets the ball waiting at (x0, y0) at the given height, to fly to the ground at (x1, y1), thrown up at lift
	// units a second; it moves once setStartTime is called
	public final void setup(int x0, int y0, int x1, int y1, int height, int lift) {
		startX = x0;
		startY = y0;
		startZ = height;
		// Long.MAX_VALUE makes time - startTime negative in sample, so t stays 0 and the ball
		// waits at its start until setStartTime.
		startTime = Long.MAX_VALUE;
		plan(x1, y1, lift);
		active = true;
	}

	// Starts a new flight at the given time, from where the ball is then to the ground at (x, y), thrown up at lift
	public final void launch(int x, int y, int lift, long time) {
		int[] from = sample(time);
		startX = from[0];
		startY = from[1];
		startZ = from[2];
		startTime = time;
		plan(x, y, lift);
	}

	// Works out the landing and second landing times, and whether the flight meets the net
	private void plan(int x, int y, int lift) {
		endX = x;
		endY = y;
		this.lift = lift;
		// Vertical speed on reaching the ground, sqrt(lift² + 2·g·height). For example, lift 400
		// and height 30 give sqrt(160000 + 90000) = 500.
		landingSpeed = Math.sqrt((double) lift * lift + 2.0 * GRAVITY * startZ);
		// Time up and back down to the ground. With the numbers above, (400 + 500) * 1000 / 1500 =
		// 600 ms.
		flightTime = (int) ((lift + landingSpeed) * 1000 / GRAVITY);
		timings[0] = flightTime;
		// The bounce leaves at BOUNCE percent of landingSpeed and is back down after 2·v/g
		// seconds; *10 turns percent into ms. With the numbers above, 600 + 400 = 1000 ms.
		timings[1] = flightTime + (int) (2 * landingSpeed * BOUNCE * 10 / GRAVITY);
		landed = false;
		// A flight that changes sides and is below NET_HEIGHT at the net stops at the net. This
		// must come after flightTime and endY are set, because timing(0) reads both.
		if ((startY < 0) != (endY < 0) && height(timing(0)) < NET_HEIGHT) {
			landed = true;
			timings[0] = timing(0);
		}
	}

	// Height t ms after the start: the throw down to the landing, one lower bounce, then on the ground
	private int height(long t) {
		if (t <= flightTime)
			return startZ + (int) (lift * t / 1000 - GRAVITY * t * t / 2000000);
		if (t >= timings[1])
			return 0;
		// The bounce starts from the ground at the landing time.
		double s = (t - flightTime) / 1000.0;
		return (int) (landingSpeed * BOUNCE / 100 * s - GRAVITY * s * s / 2);
	}

	// The ball's {x, y, z} at the given time: along the ground at constant speed through the landing point and on
	public final int[] sample(long time) {
		long t = Math.max(0, time - startTime);
		// Past flightTime the ground path runs on beyond the landing point at the same speed. A
		// flightTime of 0 (lift and height both 0) divides by zero here.
		return new int[] { startX + (int) ((endX - startX) * t / flightTime), startY + (int) ((endY - startY) * t / flightTime), height(t) };
	}

	// Milliseconds from the start until the ball is at depth y; 0 for a toss
	public final int timing(int y) {
		// A toss has no depth change, and this check keeps timing from dividing by zero.
		if (endY == startY)
			return 0;
		// Widened to long before multiplying. Depths behind the start give negative times.
		return (int) ((long) (y - startY) * flightTime / (endY - startY));
	}

	// The point of the ball's ground path nearest (x, y)
	public final int[] predictTarget(int x, int y) throws ArithmeticException {
		float[] point = GameUtils.computeTrajectory(startX, startY, endX - startX, endY - startY, x, y);
		return new int[] { (int) point[0], (int) point[1] };
	}

	// Sideways speed in units a second
	public final int speed() {
		return (endX - startX) * 1000 / flightTime;
	}

	public final int getX() {
		return endX;
	}

	public final int getY() {
		return endY;
	}

	// Below 0 toward the opponent, above 0 toward the player, 0 for a toss
	public final int getDirection() {
		return endY - startY;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final void setStartTime(long time) {
		startTime = time;
	}

	public boolean active;

	public boolean landed;

	public int[] timings = new int[2];

	private int startX;

	private int startY;

	private int startZ;

	private int endX;

	private int endY;

	private int lift;

	private long startTime;

	private int flightTime;

	private double landingSpeed;
}
