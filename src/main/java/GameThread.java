/*
 * Runs a tennis rally on its own thread, with key presses coming in through pressKey and
 * releaseKey and results left in public fields. run moves the player every 20 ms from the held-key
 * bits in keyFlags. Each tick past 40 ms it calls updateFrame, which samples the ball from
 * ScoreRecorder and lets trackBall steer the opponent toward a predicted hit point. prepareMatch,
 * resetServe, nextServe and resetRally set scores, serve side and positions. awardPoint, fault and
 * stop end a point or the loop by setting flags.
 */
import java.util.Random;

// 
// GameThread.java - The public GameThread class that defines the actual game engine
//


public final class GameThread implements Runnable {

	/**
	 * Exits only when MatchScene.restartPending is seen at the top of a pass, so stop takes effect
	 * after at most one more sleep; an interrupted sleep is printed and the loop carries on.
	 */
	public final void run() {
		lastTickMillis = System.currentTimeMillis();
		do {
			if (MatchScene.restartPending) {
				return;
			}
			try {
				movePlayer();
				Thread.sleep(20L);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			// lastTickMillis is reset only after updateFrame, because updateFrame reads it to add
			// the interval to elapsedMillis.
			if (System.currentTimeMillis() - lastTickMillis > 40L) {
				updateFrame();
				lastTickMillis = System.currentTimeMillis();
			}
		} while (true);
	}

	private void updateFrame() {
		elapsedMillis += System.currentTimeMillis() - lastTickMillis;
		if (ball.active) {
			ballPos = ball.sample(System.currentTimeMillis());
			// Once the ball has been out longer than timing(0) and has landed, its second
			// coordinate is pinned to 0 for this frame.
			if (System.currentTimeMillis() - ball.getStartTime() > ball.timing(0) && ball.landed) {
				ballPos[1] = 0;
			}
			System.out.println(new StringBuffer().append(ballPos[0]).append(",").append(ballPos[1])
					.toString());
		}
		movePlayer();
		trackBall();
	}

	/**
	 * lastScoringSide becomes 1 for a player point and 0 for an opponent point; pointOver stays
	 * set until resetRally clears it.
	 */
	public final void awardPoint(boolean scoredByPlayer) {
		if (scoredByPlayer) {
			playerPoints++;
			lastScoringSide = 1;
		} else {
			opponentPoints++;
			lastScoringSide = 0;
		}
		pointOver = true;
	}

	/**
	 * Bit 0x10 of opponentState marks the opponent as rallying; bits 0x20, 0x40, 0x80 and 0x100
	 * record this frame's movement and are dropped by writing 16.
	 */
	private void trackBall() {
		if ((opponentState & 0x10) != 0) {
			int prevOpponentX = opponentX;
			int prevOpponentY = opponentY;
			if (ball.getDirection() < 0 && ball.active && pendingShot == null) {
				hitStatus = 0;
				try {
					// A target is predicted only while ball direction is negative and none is
					// pending; x is scaled by 85/66 with truncation, so 66 becomes 85 and -33
					// becomes -42. If prediction throws ArithmeticException, pendingShot stays
					// null and the next frame retries.
					pendingShot = ball.predictTarget(opponentX, opponentY);
					pendingShot[0] = pendingShot[0] * 85 / 66;
					opponentState = 16;
				} catch (ArithmeticException ex) {
				}
			}
			if (pendingShot != null) {
				// Steps by MatchScene.round + 4 while more than 2 away, else snaps; target 50 from
				// x 40 with round 1 gives 45, then 50.
				if (pendingShot[0] - opponentX > 2) {
					opponentX += MatchScene.round + 4;
					opponentState |= 0x40;
				} else if (pendingShot[0] - opponentX < -2) {
					opponentX -= MatchScene.round + 4;
					opponentState |= 0x20;
				} else if (pendingShot[0] - opponentX < 0) {
					opponentX = pendingShot[0];
					opponentState |= 0x20;
				} else if (pendingShot[0] - opponentX > 0) {
					opponentX = pendingShot[0];
					opponentState |= 0x40;
				}
				if (pendingShot[1] - opponentY > 2) {
					opponentY += MatchScene.round + 3;
					opponentState |= 0x100;
				} else if (pendingShot[1] - opponentY < -2) {
					opponentY -= MatchScene.round + 3;
					opponentState |= 0x80;
				} else {
					opponentY = pendingShot[1];
				}
				// One hit check per prediction, within 120 ms of the time given for the target y:
				// scaled ball x within 25 of the opponent returns the ball (hitStatus 1),
				// otherwise hitStatus 2 marks a miss.
				if ((opponentState & 0x10) != 0 && !ball.landed && System.currentTimeMillis()
						- ball.getStartTime() > ball.timing(pendingShot[1]) - 120
						&& hitStatus == 0) {
					if (Math.abs(ballPos[0] * 85 / 66 - opponentX) < 25) {
						opponentShot = ball.sample(System.currentTimeMillis());
						opponentAnim = 6;
						hitStatus = 1;
					} else {
						hitStatus = 2;
					}
				}
			} else if (playerState == 16 && ball.getDirection() > 0) {
				// With no target, the opponent drifts 3 toward x = 0; from x = 2 neither test
				// passes, so it is set to 0.
				if (opponentX - 3 > 0) {
					opponentX -= 3;
					opponentState |= 0x20;
				} else if (opponentX + 3 < 0) {
					opponentX += 3;
					opponentState |= 0x40;
				} else {
					opponentX = 0;
				}
			}
			// Nothing moved this frame, so the direction bits are cleared.
			if ((opponentState & 0x10) != 0 && prevOpponentX == opponentX && prevOpponentY == opponentY) {
				opponentState = 16;
			}
		} else if (opponentState == 2 && (opponentAnim == 0 || opponentAnim == 1) && ball.getDirection() == 0) {
			if (peakValue < ballPos[2]) {
				peakValue = ballPos[2];
				return;
			}
			if (ballPos[2] < 140 && (random.nextInt() & 1) == 0) {
				opponentShot = ball.sample(System.currentTimeMillis());
				opponentAnim = 6;
				opponentState = 4;
			}
		}
	}

	/**
	 * notify requires holding this object's monitor, hence the synchronized block.
	 */
	private void wakeLoop() {
		synchronized (this) {
			notify();
		}
	}

	/**
	 * Each constant is the complement of one keyFlags bit, e.g. -9 is ~8, so only that key's bit
	 * is cleared.
	 */
	public final void releaseKey(int key) {
		if (key == 6) {
			keyFlags &= -9;
		} else if (key == 1) {
			keyFlags &= -5;
		} else if (key == 2) {
			keyFlags &= -2;
		} else if (key == 5) {
			keyFlags &= -3;
		}
	}

	public final void stop() {
		MatchScene.restartPending = true;
		wakeLoop();
	}

	/**
	 * Input counts only while playerAnim is 0 or 1. In states 4 and 16 keys are ignored while
	 * opponentState is 1 or 2, and shot keys sample the ball ahead by speed * 160 / 2000, e.g.
	 * speed 1000 adds 80.
	 */
	public final void pressKey(int key) {
		if (playerAnim == 0 || playerAnim == 1) {
			switch (playerState) {
			case 1: // '\001'
				if (key == 8) {
					playerState = 2;
					playerAnim = 6;
				}
				break;

			case 2: // '\002'
				if (key == 8) {
					playerShot = ball.sample(System.currentTimeMillis());
					playerAnim = 6;
					shotDirection = 1;
					playerState = 4;
					break;
				}
				if (key == 9 || key == 49) {
					playerShot = ball.sample(System.currentTimeMillis());
					playerAnim = 6;
					shotDirection = 0;
					playerState = 4;
					break;
				}
				if (key == 10 || key == 51) {
					playerShot = ball.sample(System.currentTimeMillis());
					playerAnim = 6;
					shotDirection = 2;
					playerState = 4;
				}
				break;

			case 4: // '\004'
			case 16: // '\020'
				if (opponentState == 1 || opponentState == 2) {
					break;
				}
				if (key == 6) {
					keyFlags |= 8;
					break;
				}
				if (key == 1) {
					keyFlags |= 4;
					break;
				}
				if (key == 2) {
					keyFlags |= 1;
					break;
				}
				if (key == 5) {
					keyFlags |= 2;
					break;
				}
				if (key == 8) {
					playerShot = ball.sample(System.currentTimeMillis());
					playerShot[0] += ball.speed() * 160 / 2000;
					playerAnim = 6;
					shotDirection = 1;
					break;
				}
				if (key == 9 || key == 49) {
					playerShot = ball.sample(System.currentTimeMillis());
					playerShot[0] += ball.speed() * 160 / 2000;
					playerAnim = 6;
					shotDirection = 0;
					break;
				}
				if (key == 10 || key == 51) {
					playerShot = ball.sample(System.currentTimeMillis());
					playerShot[0] += ball.speed() * 160 / 2000;
					playerAnim = 6;
					shotDirection = 2;
				}
				break;
			}
		}
	}

	/**
	 * Order matters: serveSide 2 makes resetServe set it to 0, nextServe turns 0 into 1, and
	 * resetRally then has the player serve from x = -20.
	 */
	public final void prepareMatch() {
		lastTickMillis = System.currentTimeMillis();
		MatchScene.restartPending = false;
		elapsedMillis &= 0L;
		serveSide = 2;
		resetServe();
		nextServe();
	}

	private void movePlayer() {
		if ((keyFlags & 1) != 0 && playerX > -150) {
			playerX -= 3;
		}
		if ((keyFlags & 2) != 0 && playerX < 150) {
			playerX += 3;
		}
		if ((keyFlags & 4) != 0 && playerY > 3) {
			playerY -= 3;
		}
		if ((keyFlags & 8) != 0 && playerY < 250) {
			playerY += 3;
		}
	}

	/**
	 * Toggles 0 with 1 and 2 with 3, keeping the serving end and switching court side; serveState
	 * restarts at 2 and fault counts it down.
	 */
	public final void nextServe() {
		if ((serveSide & 1) == 1) {
			serveSide--;
		} else {
			serveSide++;
		}
		resetRally();
		serveState = 2;
	}

	/**
	 * Sides 0 and 1 start the ball at the player; every other value starts it at the opponent with
	 * opponentAnim 20. Clearing pendingShot makes trackBall predict afresh.
	 */
	public final void resetRally() {
		pendingShot = null;
		pointOver = false;
		if (serveSide == 0) {
			opponentX = -40;
			opponentY = -188;
			playerX = 20;
			playerY = 188;
			ball.setup(playerX, playerY, playerX, playerY, 80, 650);
			playerState = 1;
		} else if (serveSide == 1) {
			opponentX = 40;
			opponentY = -188;
			playerX = -20;
			playerY = 188;
			ball.setup(playerX, playerY, playerX, playerY, 80, 650);
			playerState = 1;
		} else if (serveSide == 2) {
			opponentX = 20;
			opponentY = -188;
			playerX = -40;
			playerY = 188;
			ball.setup(opponentX, opponentY, opponentX, opponentY, 80, 650);
			opponentState = 1;
			opponentAnim = 20;
		} else {
			opponentX = -20;
			opponentY = -188;
			playerX = 40;
			playerY = 188;
			ball.setup(opponentX, opponentY, opponentX, opponentY, 80, 650);
			opponentState = 1;
			opponentAnim = 20;
		}
	}

	/**
	 * A serveSide of 2 or 3 becomes 0 with the opponent rallying, otherwise 2 with the player
	 * rallying.
	 */
	public final void resetServe() {
		opponentPoints &= 0;
		playerPoints &= 0;
		if ((serveSide & 2) != 0) {
			serveSide &= 0;
			opponentState = 16;
		} else {
			serveSide = 2;
			playerState = 16;
		}
	}

	public final void fault() {
		serveState--;
		pointOver = true;
	}

	public long lastTickMillis;

	/**
	 * Bit 1 lowers playerX while above -150, 2 raises it below 150, 4 lowers playerY above 3, 8
	 * raises it below 250, 3 units per call.
	 */
	public int keyFlags;

	public int playerPoints;

	public int opponentPoints;

	public int playerGames;

	public int opponentGames;

	public int playerX;

	public int playerY;

	public int opponentX;

	public int opponentY;

	public int playerAnim;

	public int opponentAnim;

	private int peakValue;

	public int serveState;

	public long elapsedMillis;

	/**
	 * 0 or 1 means the player serves, 2 or 3 the opponent.
	 */
	public int serveSide;

	public int playerState;

	public int opponentState;

	/**
	 * Predicted opponent hit point with x already scaled; null means none yet.
	 */
	public int[] pendingShot;

	public int[] playerShot;

	public int[] opponentShot;

	public int[] ballPos;

	/**
	 * 0 unchecked, 1 returned, 2 missed for the current pendingShot.
	 */
	public int hitStatus;

	public int shotDirection;

	public boolean pointOver;

	public int lastScoringSide;

	public ScoreRecorder ball = new ScoreRecorder();

	public Random random = new Random();

}
