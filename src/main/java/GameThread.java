import java.util.Random;

// 
// GameThread.java - The public GameThread class that defines the actual game engine
//


public final class GameThread implements Runnable {

	public final void run() {
		lastTickMillis = System.currentTimeMillis();
		do {
			if (MatchScene.restartPending) {
				return;
			}
			try {
				movePaddles();
				Thread.sleep(20L);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			if (System.currentTimeMillis() - lastTickMillis > 40L) {
				updateFrame();
				lastTickMillis = System.currentTimeMillis();
			}
		} while (true);
	}

	private void updateFrame() {
		elapsedMillis += System.currentTimeMillis() - lastTickMillis;
		if (physics.recording) {
			ballPath = physics.sample(System.currentTimeMillis());
			if (System.currentTimeMillis() - physics.lastTime() > physics.timing(0) && physics.flagged) {
				ballPath[1] &= 0;
			}
			System.out.println(new StringBuffer().append(ballPath[0]).append(",").append(ballPath[1])
					.toString());
		}
		movePaddles();
		trackBall();
	}

	public final void awardPoint(boolean scoredByPlayer) {
		if (scoredByPlayer) {
			playerPoints++;
			lastScoringSide = 1;
		} else {
			opponentPoints++;
			lastScoringSide = 0;
		}
		needsRedraw = true;
	}

	private void trackBall() {
		if ((ballState & 0x10) != 0) {
			int prevBallX = ballX;
			int prevBaseY = baseY;
			if (physics.phase() < 0 && physics.recording && predictedTarget == null) {
				hitStatus = 0;
				try {
					predictedTarget = physics.predictTarget(ballX, baseY);
					predictedTarget[0] = predictedTarget[0] * 85 / 66;
					predictedTarget[1] = predictedTarget[1];
					ballState = 16;
				} catch (ArithmeticException ex) {
				}
			}
			if (predictedTarget != null) {
				if (predictedTarget[0] - ballX > 2) {
					ballX += MatchScene.setNumber + 4;
					ballState |= 0x40;
				} else if (predictedTarget[0] - ballX < -2) {
					ballX -= MatchScene.setNumber + 4;
					ballState |= 0x20;
				} else if (predictedTarget[0] - ballX < 0) {
					ballX = predictedTarget[0];
					ballState |= 0x20;
				} else if (predictedTarget[0] - ballX > 0) {
					ballX = predictedTarget[0];
					ballState |= 0x40;
				}
				if (predictedTarget[1] - baseY > 2) {
					baseY += MatchScene.setNumber + 3;
					ballState |= 0x100;
				} else if (predictedTarget[1] - baseY < -2) {
					baseY -= MatchScene.setNumber + 3;
					ballState |= 0x80;
				} else {
					baseY = predictedTarget[1];
				}
				if ((ballState & 0x10) != 0 && !physics.flagged && System.currentTimeMillis()
						- physics.lastTime() > physics.timing(predictedTarget[1]) - 120
						&& hitStatus == 0) {
					if (Math.abs(ballPath[0] * 85 / 66 - ballX) < 25) {
						returnTrajectory = physics.sample(System.currentTimeMillis());
						animFrames = 6;
						hitStatus = 1;
					} else {
						hitStatus = 2;
					}
				}
			} else if (gameState == 16 && physics.phase() > 0) {
				if (ballX - 3 > 0) {
					ballX -= 3;
					ballState |= 0x20;
				} else if (ballX + 3 < 0) {
					ballX += 3;
					ballState |= 0x40;
				} else {
					ballX = 0;
				}
			}
			if ((ballState & 0x10) != 0 && prevBallX == ballX && prevBaseY == baseY) {
				ballState = 16;
			}
		} else if (ballState == 2 && (animFrames == 0 || animFrames == 1) && physics.phase() == 0) {
			if (peakValue < ballPath[2]) {
				peakValue = ballPath[2];
				return;
			}
			if (ballPath[2] < 140 && (random.nextInt() & 1) == 0) {
				returnTrajectory = physics.sample(System.currentTimeMillis());
				animFrames = 6;
				ballState = 4;
			}
		}
	}

	private void wakeLoop() {
		synchronized (this) {
			notify();
		}
	}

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

	public final void pressKey(int key) {
		if (pauseFrames == 0 || pauseFrames == 1) {
			switch (gameState) {
			case 1: // '\001'
				if (key == 8) {
					gameState = 2;
					pauseFrames = 6;
				}
				break;

			case 2: // '\002'
				if (key == 8) {
					shotTrajectory = physics.sample(System.currentTimeMillis());
					pauseFrames = 6;
					shotType = 1;
					gameState = 4;
					break;
				}
				if (key == 9 || key == 49) {
					shotTrajectory = physics.sample(System.currentTimeMillis());
					pauseFrames = 6;
					shotType = 0;
					gameState = 4;
					break;
				}
				if (key == 10 || key == 51) {
					shotTrajectory = physics.sample(System.currentTimeMillis());
					pauseFrames = 6;
					shotType = 2;
					gameState = 4;
				}
				break;

			case 4: // '\004'
			case 16: // '\020'
				if (ballState == 1 || ballState == 2) {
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
					shotTrajectory = physics.sample(System.currentTimeMillis());
					shotTrajectory[0] += physics.speed() * 160 / 2000;
					pauseFrames = 6;
					shotType = 1;
					break;
				}
				if (key == 9 || key == 49) {
					shotTrajectory = physics.sample(System.currentTimeMillis());
					shotTrajectory[0] += physics.speed() * 160 / 2000;
					pauseFrames = 6;
					shotType = 0;
					break;
				}
				if (key == 10 || key == 51) {
					shotTrajectory = physics.sample(System.currentTimeMillis());
					shotTrajectory[0] += physics.speed() * 160 / 2000;
					pauseFrames = 6;
					shotType = 2;
				}
				break;
			}
		}
	}

	public final void start() {
		lastTickMillis = System.currentTimeMillis();
		MatchScene.restartPending = false;
		elapsedMillis &= 0L;
		serveSide = 2;
		resetServe();
		nextServe();
	}

	private void movePaddles() {
		if ((keyFlags & 1) != 0 && paddleX > -150) {
			paddleX -= 3;
		}
		if ((keyFlags & 2) != 0 && paddleX < 150) {
			paddleX += 3;
		}
		if ((keyFlags & 4) != 0 && depthPos > 3) {
			depthPos -= 3;
		}
		if ((keyFlags & 8) != 0 && depthPos < 250) {
			depthPos += 3;
		}
	}

	public final void nextServe() {
		if ((serveSide & 1) == 1) {
			serveSide--;
		} else {
			serveSide++;
		}
		resetRally();
		countdown = 2;
	}

	public final void resetRally() {
		predictedTarget = null;
		needsRedraw = false;
		if (serveSide == 0) {
			ballX = -40;
			baseY = -188;
			paddleX = 20;
			depthPos = 188;
			physics.setup(paddleX, depthPos, paddleX, depthPos, 80, 650);
			gameState = 1;
		} else if (serveSide == 1) {
			ballX = 40;
			baseY = -188;
			paddleX = -20;
			depthPos = 188;
			physics.setup(paddleX, depthPos, paddleX, depthPos, 80, 650);
			gameState = 1;
		} else if (serveSide == 2) {
			ballX = 20;
			baseY = -188;
			paddleX = -40;
			depthPos = 188;
			physics.setup(ballX, baseY, ballX, baseY, 80, 650);
			ballState = 1;
			animFrames = 20;
		} else {
			ballX = -20;
			baseY = -188;
			paddleX = 40;
			depthPos = 188;
			physics.setup(ballX, baseY, ballX, baseY, 80, 650);
			ballState = 1;
			animFrames = 20;
		}
	}

	public final void resetServe() {
		opponentPoints &= 0;
		playerPoints &= 0;
		if ((serveSide & 2) != 0) {
			serveSide &= 0;
			ballState = 16;
		} else {
			serveSide = 2;
			gameState = 16;
		}
	}

	public final void tickCountdown() {
		countdown--;
		needsRedraw = true;
	}

	public static final int[][] SHOT_OFFSETS_LEFT = {
			{ -77, -70 }, { -49, -70 }, { -25, -70 }
	};

	public static final int[][] SHOT_OFFSETS_MID = {
			{ -6, -70 }, { 17, -70 }, { 45, -70 }
	};

	public static final int[][] SHOT_OFFSETS_RIGHT = {
			{ -72, -50 }, { -16, -50 }, { 40, -50 }
	};

	public long lastTickMillis;

	public int keyFlags;

	public int playerPoints;

	public int opponentPoints;

	public int serveCount;

	public int spinTicks;

	public int paddleX;

	public int depthPos;

	public int ballX;

	public int baseY;

	public int pauseFrames;

	public int animFrames;

	private int peakValue;

	public int countdown;

	public long elapsedMillis;

	public int serveSide;

	public int gameState;

	public int ballState;

	public int[] predictedTarget;

	public int[] shotTrajectory;

	public int[] returnTrajectory;

	public int[] ballPath;

	public int hitStatus;

	public int shotType;

	public boolean needsRedraw;

	public int lastScoringSide;

	public ScoreRecorder physics = new ScoreRecorder();

	public Random random = new Random();

}
