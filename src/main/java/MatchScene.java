/*
 * Runs a tennis tournament screen on a MIDP canvas: menu screens for choosing a player, a court
 * surface and the next match-up, the match itself, and a total of matches won. During a match
 * drawMatch runs once per frame, drawing court, opponent, ball, player and score bar and then
 * stepping gameState, while the drawing methods also judge faults and outs and launch return
 * shots. Rally state lives in the shared store object, which restartGame hands to its own thread,
 * so drawing and that thread read and write the same fields. Menu and match images are loaded
 * lazily on first draw and dropped again on leaving, so each draw method must tolerate a fresh
 * reload.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class MatchScene extends GameScreen {

	/**
	 * Popup codes read by drawPopup; the single-fault popup is code 0, which has no named
	 * constant.
	 */
	private static final int POPUP_DOUBLE_FAULT = 1;
	private static final int POPUP_OUT = 3;
	private static final int POPUP_P1_ADV = 4;
	private static final int POPUP_P2_ADV = 5;
	private static final int POPUP_DEUCE = 6;
	private static final int POPUP_P2_MATCH_POINT = 7;
	private static final int POPUP_P1_MATCH_POINT = 8;
	private static final int POPUP_BREAK_POINT = 9;

	/**
	 * Values of gameState; 0 means a rally is live and gameplay keys go to store.
	 */
	private static final int STATE_POPUP = 1;
	private static final int STATE_SCORE_HALF = 2;
	private static final int STATE_SCORE_FULL = 3;
	private static final int STATE_MATCH_OVER = 4;
	private static final int STATE_MATCH_POINT = 5;

	/**
	 * Screen ids written to the inherited screenState; the match screen (11) and the screen after
	 * the matches-won total (9) are written as literals.
	 */
	private static final int SCREEN_PAUSE_MENU = 12;
	private static final int SCREEN_SURFACE_SELECT = 333;
	private static final int SCREEN_MATCH_UP = 444;
	private static final int SCREEN_MATCHES_WON = 555;

	/**
	 * Centre of the 240 by 320 layout that every popup and menu item is placed around.
	 */
	private static final int CENTER_X = 120;
	private static final int CENTER_Y = 160;

	/**
	 * Set true both when a match ends and when restartGame starts one.
	 */
	public static boolean restartPending;
	public static boolean soundEnabled;
	/**
	 * Tournament round: 0, 1 or 2, which drawMatchUp labels as quarter, semi and final; the draw
	 * in index holds 8 - round opponents.
	 */
	public static int round;

	/**
	 * Gesture animation counters: the player's wraps 0..3, the opponent's wraps 0..7 and is halved
	 * so each of its four frames shows for two draws.
	 */
	private int playerGestureFrame;
	private int opponentGestureFrame;
	/**
	 * Goes true when a serve animation reaches the frame where the ball is released; drawPlayers
	 * draws the ball only while it is true.
	 */
	private boolean ballInPlay;
	private int popupType;
	/**
	 * Lead in points shown by match and break point popups; it indexes countImages[pointMargin -
	 * 1], so it must stay 1..3.
	 */
	private int pointMargin;

	public Image vs;
	public Image bg;
	public Image qtr;
	public Image semi;
	public Image finalRound;
	public Image select;
	/**
	 * Nine player name images and three surface images, only loaded while the menus are shown.
	 */
	public Image[] playerNames;
	public Image[] sur;

	private Image dot;
	private Image breakImg;
	private Image matchImg;
	private Image ballSpot;
	private Image dash;
	private Image ballShadow;
	private Image playerShadow;
	private Image courtBg;
	private Image ball;
	private Image scorecard;
	private Image win;
	private Image lost;
	private Image playerName;
	private Image opponentName;
	private Image popbg;
	private Image popAdvantage;
	private Image popDeuce;
	private Image popFault;
	private Image popDoubleFault;
	private Image popOut;
	/**
	 * countImages holds three lead counts for popups, digits holds 0..9, and scoreImages holds 0,
	 * 15, 30, 40 plus the two advantage images at 4 and 5.
	 */
	private Image[] countImages;
	private Image[] digits;
	private Image[] scoreImages;
	/**
	 * Animation tables indexed [pose][frame]: pose 0 standing, 1 the serve toss, 2 to 4 the three
	 * swing kinds with three frames each, 5 and 6 the two gesture directions with four frames
	 * each.
	 */
	private Image[][] opponentFrames;
	private Image[][] playerFrames;

	public static Player pStatus;

	private boolean menuImagesLoaded;
	private boolean matchImagesLoaded;

	/**
	 * Frames left for the current popup; setState(STATE_POPUP) sets it to 15.
	 */
	public int popupTimer;
	public static int gameState;

	/**
	 * Each flag alternates on every pass of its state, so the score check and the match point
	 * check each run once and hand over on the next frame.
	 */
	private boolean scoreToggle;
	private boolean matchPointToggle;

	private Thread thread;
	/**
	 * The remaining draw of opponent indices for the tournament; the player's own index is never
	 * in it.
	 */
	private int[] index;
	private int playerIndex;
	private int surfaceIndex;
	private int opponentIndex;

	public MatchScene(Tennis_N240_320 midlet) {
		super(midlet);
	}

	/**
	 * Routes a key pressed during a match according to gameState; the star key or soft key always
	 * leaves to the pause menu first.
	 */
	public final void handleGameKey(int keyCode) {
		if (keyCode == Canvas.KEY_STAR || keyCode == -6) {// '*' key or soft key
			// Dropping the match images also closes pStatus and clears matchImagesLoaded, so
			// drawMatch reloads everything when play resumes.
			freeMatchImages();
			screenState = SCREEN_PAUSE_MENU;
			return;
		}
		if (gameState == 0) {// operation during the rally
			// Only these actions and number keys reach store during a rally; other keys are
			// ignored there.
			if (keyCode == Canvas.UP || keyCode == Canvas.DOWN || keyCode == Canvas.FIRE || keyCode == Canvas.LEFT || keyCode == Canvas.RIGHT
					|| keyCode == Canvas.GAME_A || keyCode == Canvas.GAME_B || keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3) {
				store.pressKey(keyCode);
			}
		} else if (gameState == STATE_SCORE_HALF) {
			// The scorecard waits for FIRE, then store sets up the next serve and play resumes.
			if (keyCode == Canvas.FIRE) {
				store.nextServe();
				gameState = 0;
			}
		} else if (gameState == STATE_MATCH_OVER) {
			if (keyCode == Canvas.FIRE) {
				freeMatchImages();
				// A lastScoringSide of 1 means the player took the last point and so the match;
				// only a win bumps and saves the count.
				if (store.lastScoringSide == 1) {
					Tennis_N240_320.matchesWon++;
					submitForm.configure(false, Tennis_N240_320.matchesWon);
					submitForm.saveScore();
				}
				// A loss or a won final ends the run; otherwise the beaten opponent leaves the
				// draw and the next round begins.
				if (round == 2 || store.lastScoringSide == 0) {
					screenState = SCREEN_MATCHES_WON;
				} else {
					int[] previous = index;
					round++;
					index = null;
					index = new int[8 - round];
					// drop the beaten opponent from the remaining draw
					int skipped = 0;
					for (int i = 0; i < index.length; i++) {
						if (previous[i] == opponentIndex) {
							skipped++;
						}
						index[i] = previous[i + skipped];
					}
					// Masking the sign bit keeps the modulo non-negative, so the pick is always a
					// valid slot.
					opponentIndex = index[(store.random.nextInt() & 0x7fffffff) % index.length];
					screenState = SCREEN_MATCH_UP;
				}
			}
		}
	}

	@Override
	public final void keyReleased(int keyCode) {
		// store receives the game action for the released key, not the raw key code.
		store.releaseKey(getGameAction(keyCode));
	}

	@Override
	public final void drawMatch(Graphics g) {
		// Match images load on the first frame after freeMatchImages has run, using the
		// playerIndex, opponentIndex and surfaceIndex current at that moment.
		if (!matchImagesLoaded) {
			loadMatchImages();
		}
		drawCourt(g);
		drawPlayers(g);
		if (gameState != STATE_MATCH_OVER) {
			drawScoreBar(g);
		}
		switch (gameState) {
		// When the timer runs out, a single fault (type 0) resets the rally for a second serve;
		// any other popup goes on to the score check, or to the scorecard if it was raised by the
		// match point check.
		case STATE_POPUP:
			drawPopup(g, popupType);
			if (popupTimer > 0) {
				popupTimer--;
			} else {
				if (popupType == 0) {
					store.resetRally();
					gameState = 0;
				} else {
					// matchPointToggle is still set here only when this popup came from
					// STATE_MATCH_POINT; popupType is cleared so a stale match or break point code
					// is not re-raised later.
					if (matchPointToggle) {
						popupType = 0;
						matchPointToggle = false;
						setState(2);
					} else {
						setState(3);
					}
				}
			}
			break;
		case STATE_SCORE_HALF:
			drawScorecard(g);
			break;
		case STATE_SCORE_FULL:
			// Second pass: the score check is done, so move on to the match point check.
			if (scoreToggle) {
				scoreToggle = false;
				setState(5);
			} else {
				scoreToggle = true;
				// Points within one of each other with someone past 3 means deuce or advantage,
				// announced with a popup; a close score below that needs no action.
				if (Math.abs(store.opponentPoints - store.playerPoints) < 2) {
					if (!(store.playerPoints > 3 || store.opponentPoints > 3)) {
						return;
					}
					if (store.playerPoints == store.opponentPoints) {
						popupType = POPUP_DEUCE;
					} else if (store.playerPoints < store.opponentPoints) {
						popupType = POPUP_P2_ADV;
					} else {
						popupType = POPUP_P1_ADV;
					}
					setState(1);
				} else {
					// A lead of two with more than 3 points wins the game: 4-2 goes to the player,
					// 3-5 to the opponent.
					if ((store.playerPoints > 3 || store.opponentPoints > 3)) {
						if (store.playerPoints > store.opponentPoints) {
							store.playerGames++;
						} else {
							store.opponentGames++;
						}
						// Matches are won by two games once someone has more than two: 3-1 and 4-2
						// end it, 3-2 plays on.
						if (Math.abs(store.playerGames - store.opponentGames) > 1 && (store.playerGames > 2 || store.opponentGames > 2)) {
							gameState = STATE_MATCH_OVER;
							restartPending = true;
						} else {
							store.resetServe();
						}
					}
				}
			}
			break;
		case STATE_MATCH_OVER:
			// lastScoringSide 0 means the opponent won the final point and so the match.
			if (store.lastScoringSide == 0) {
				g.drawImage(lost, CENTER_X, 160, Graphics.VCENTER | Graphics.HCENTER);
			} else {
				g.drawImage(win, CENTER_X, 160, Graphics.VCENTER | Graphics.HCENTER);
			}
			break;
		case STATE_MATCH_POINT:
			// Second pass: no popup was raised, so go straight to the scorecard.
			if (matchPointToggle) {
				matchPointToggle = false;
				setState(2);
			} else {
				matchPointToggle = true;
				// Match point needs the game leader to have at least two games and be ahead by one
				// or more, then to lead the current game with at least 3 points; games 2-1 and
				// points 3-1 give pointMargin 2.
				if (Math.abs(store.playerGames - store.opponentGames) >= 1 && (store.playerGames >= 2 || store.opponentGames >= 2)) {
					if (store.playerGames > store.opponentGames) {
						if (store.playerPoints >= 3 && store.playerPoints > store.opponentPoints) {
							pointMargin = store.playerPoints - store.opponentPoints;
							popupType = POPUP_P1_MATCH_POINT;
						}
					} else if (store.playerGames < store.opponentGames) {
						if (store.opponentPoints >= 3 && store.playerPoints < store.opponentPoints) {
							pointMargin = store.opponentPoints - store.playerPoints;
							popupType = POPUP_P2_MATCH_POINT;
						}
					}
				}
				if (popupType == POPUP_P2_MATCH_POINT || popupType == POPUP_P1_MATCH_POINT) {
					setState(1);
				} else {
					// Without a match point, a points lead of at least 3 is a break point only for
					// the side not serving: the player's lead counts when bit 2 of serveSide is
					// set, the opponent's when it is clear.
					if (store.playerPoints >= 3 && store.playerPoints > store.opponentPoints) {
						if ((store.serveSide & 2) != 0) {
							pointMargin = store.playerPoints - store.opponentPoints;
							popupType = POPUP_BREAK_POINT;
						}
					}
					if (store.opponentPoints >= 3 && store.playerPoints < store.opponentPoints) {
						if (!((store.serveSide & 2) != 0)) {
							pointMargin = store.opponentPoints - store.playerPoints;
							popupType = POPUP_BREAK_POINT;
						}
					}
				}
				// If no popup code was set the state stays at STATE_MATCH_POINT and the second
				// pass moves on to the scorecard.
				if (popupType == POPUP_BREAK_POINT) {
					setState(1);
				}
			}
			break;
		}
	}

	/**
	 * Rows are 24 pixels apart starting at y 50; the selected row uses titleFont and the rest
	 * dimFont.
	 */
	public final void drawOptions(Graphics g, String[] items, int selected) {
		for (int i = 0; i < items.length; i++) {
			if (i == selected) {
				TextPanel.drawCenteredText(g, items[i], CENTER_X, 50 + i * 24, titleFont);
			} else {
				TextPanel.drawCenteredText(g, items[i], CENTER_X, 50 + i * 24, dimFont);
			}
		}
	}

	/**
	 * Loads every image the match screen draws and the optional sound; an IOException stops the
	 * loading at that image, leaves the rest null, and still marks the set as loaded so no retry
	 * happens.
	 */
	private void loadMatchImages() {
		digits = new Image[10];
		scoreImages = new Image[6];
		opponentFrames = new Image[7][];
		playerFrames = new Image[7][];
		// Frame counts per pose must match the loops below and the frame arithmetic in the draw
		// methods, which index up to 2 for poses 1 to 4 and up to 3 for poses 5 and 6.
		opponentFrames[0] = new Image[1];
		playerFrames[0] = new Image[1];
		opponentFrames[1] = new Image[3];
		playerFrames[1] = new Image[3];
		opponentFrames[2] = new Image[3];
		playerFrames[2] = new Image[3];
		opponentFrames[3] = new Image[3];
		playerFrames[3] = new Image[3];
		opponentFrames[4] = new Image[3];
		playerFrames[4] = new Image[3];
		opponentFrames[5] = new Image[4];
		playerFrames[5] = new Image[4];
		opponentFrames[6] = new Image[4];
		playerFrames[6] = new Image[4];
		countImages = new Image[3];
		try {
			dot = Image.createImage("/graphics/s.png");
			breakImg = Image.createImage("/graphics/breakpoint.png");
			matchImg = Image.createImage("/graphics/pop_matchpoint.png");
			ballSpot = Image.createImage("/graphics/ps.png");
			// Name images are numbered from 1, so index 0 loads n_01.
			playerName = Image.createImage("/graphics/name/n_0" + (playerIndex + 1) + ".png");
			opponentName = Image.createImage("/graphics/name/n_0" + (opponentIndex + 1) + ".png");
			dash = Image.createImage("/graphics/nos/dash.png");
			scorecard = Image.createImage("/graphics/scorecard.png");
			win = Image.createImage("/graphics/win.png");
			lost = Image.createImage("/graphics/lost.png");
			popbg = Image.createImage("/graphics/popbg.png");
			popAdvantage = Image.createImage("/graphics/pop_advantage.png");
			popDeuce = Image.createImage("/graphics/pop_deuce.png");
			popFault = Image.createImage("/graphics/pop_fault.png");
			popDoubleFault = Image.createImage("/graphics/pop_dfault.png");
			popOut = Image.createImage("/graphics/pop_out.png");
			playerShadow = Image.createImage("/graphics/pshawoder.png");
			// surfaceIndex 0..2 picks the court background.
			courtBg = Image.createImage("/graphics/gamebg" + surfaceIndex + ".png");
			ball = Image.createImage("/graphics/ball.png");
			ballShadow = Image.createImage("/graphics/bshawoder.png");

			opponentFrames[0][0] = Image.createImage("/graphics/ostand.png");
			playerFrames[0][0] = Image.createImage("/graphics/pstand.png");
			for (int i = 0; i < opponentFrames[1].length; i++) {
				opponentFrames[1][i] = Image.createImage("/graphics/os" + i + ".png");
				playerFrames[1][i] = Image.createImage("/graphics/ps" + i + ".png");

				opponentFrames[2][i] = Image.createImage("/graphics/oa" + i + ".png");
				playerFrames[2][i] = Image.createImage("/graphics/pa" + i + ".png");

				opponentFrames[3][i] = Image.createImage("/graphics/of" + i + ".png");
				playerFrames[3][i] = Image.createImage("/graphics/pb" + i + ".png");

				opponentFrames[4][i] = Image.createImage("/graphics/ob" + i + ".png");
				playerFrames[4][i] = Image.createImage("/graphics/pf" + i + ".png");
			}
			for (int i = 0; i < digits.length; i++) {
				digits[i] = Image.createImage("/graphics/nos/0" + i + ".png");
			}

			// The score image for 0 points shares the digit 0 image.
			scoreImages[0] = digits[0];
			scoreImages[1] = Image.createImage("/graphics/nos/15.png");
			scoreImages[2] = Image.createImage("/graphics/nos/30.png");
			scoreImages[3] = Image.createImage("/graphics/nos/40.png");

			scoreImages[4] = Image.createImage("/graphics/nos/a.png");
			scoreImages[5] = Image.createImage("/graphics/nos/d.png");
			for (int i = 0; i < opponentFrames[5].length; i++) {
				opponentFrames[5][i] = Image.createImage("/graphics/ogr" + i + ".png");
				playerFrames[5][i] = Image.createImage("/graphics/pgl" + i + ".png");

				opponentFrames[6][i] = Image.createImage("/graphics/ogl" + i + ".png");
				playerFrames[6][i] = Image.createImage("/graphics/pgr" + i + ".png");
			}
			for (int i = 0; i < countImages.length; i++) {
				countImages[i] = Image.createImage("/graphics/b" + (i + 1) + ".png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The sound player is created only when sound is on, so pStatus may stay null.
		if (soundEnabled) {
			pStatus = GameUtils.loadPlayer("/sound/tick.mid");
		}
		matchImagesLoaded = true;
	}

	/**
	 * Drops all match resources so the garbage collector can reclaim them and closes the sound
	 * player; must run before any screen that reloads menu images.
	 */
	private void freeMatchImages() {
		ballShadow = null;
		dash = null;
		ball = null;
		courtBg = null;
		playerShadow = null;
		popOut = null;
		popDoubleFault = null;
		popFault = null;
		popDeuce = null;
		popAdvantage = null;
		popbg = null;
		lost = null;
		win = null;
		scorecard = null;
		opponentName = null;
		playerName = null;
		ballSpot = null;
		breakImg = null;
		matchImg = null;
		dot = null;
		scoreImages = null;
		digits = null;
		countImages = null;
		opponentFrames = playerFrames = null;
		if (pStatus != null) {
			pStatus.close();
			pStatus = null;
		}
		matchImagesLoaded = false;
	}

	/**
	 * Loads the menu images, including the fonts inherited from GameScreen; failure behaves as in
	 * loadMatchImages.
	 */
	private void loadMenuImages() {
		playerNames = new Image[9];
		sur = new Image[3];
		try {
			bg = Image.createImage("/graphics/menubg.png");
			titleFont = Image.createImage("/text/sMenu.png");
			selectedImage = Image.createImage("/text/stext.png");
			dimFont = Image.createImage("/text/nsMenu.png");
			textFont = Image.createImage("/text/nstext.png");
			backIcon = Image.createImage("/graphics/joystick.png");
			select = Image.createImage("/graphics/select.png");
			vs = Image.createImage("/graphics/vs.png");
			qtr = Image.createImage("/graphics/qtr.png");
			semi = Image.createImage("/graphics/semi.png");
			finalRound = Image.createImage("/graphics/final.png");
			for (int i = 0; i < playerNames.length; i++) {
				playerNames[i] = Image.createImage("/graphics/name/n_0" + (i + 1) + ".png");
			}
			for (int i = 0; i < sur.length; i++) {
				sur[i] = Image.createImage("/graphics/s" + (i + 1) + ".png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		menuImagesLoaded = true;
	}

	/**
	 * Releases the menu images before a match starts; drawMenuBackground loads them again when a
	 * menu is next drawn.
	 */
	public final void startGame() {
		sur = null;
		playerNames = null;
		finalRound = null;
		semi = null;
		qtr = null;
		vs = null;
		select = null;
		backIcon = null;
		textFont = null;
		dimFont = null;
		selectedImage = null;
		titleFont = null;
		bg = null;
		menuImagesLoaded = false;
	}

	public final void drawFrame(Graphics g) {
		drawMenuBackground(g);
	}

	/**
	 * Every menu screen calls this first, which is what triggers the lazy menu load.
	 */
	public final void drawMenuBackground(Graphics g) {
		if (!menuImagesLoaded) {
			loadMenuImages();
		}
		g.drawImage(bg, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Asks store to stop its loop.
	 */
	public final void exitToMain() {
		store.stop();
	}

	/**
	 * Resets the games score and rally flags and starts a fresh match thread running store.
	 */
	private void restartGame() {
		store.playerGames = 0;
		store.opponentGames = 0;
		ballInPlay = false;
		// ANDing with 0 sets the timer to zero.
		popupTimer &= 0;
		gameState = 0;
		restartPending = true;
		// Spins until the previous thread's run method returns, so two threads never drive store
		// at once.
		if (thread != null) {
			// wait for the previous match thread to finish
			while (thread.isAlive()) {
			}
			thread = null;
		}
		thread = new Thread(store);
		// store is prepared before the new thread starts so the thread never sees a half-reset
		// match.
		store.prepareMatch();
		thread.start();
	}

	private void drawCourt(Graphics g) {
		g.drawImage(courtBg, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	private void drawPlayers(Graphics g) {
		// The ball is drawn between the two players so it overlaps the far opponent but passes
		// under the near player.
		drawOpponent(g);
		if (ballInPlay && store.ball.active) {
			drawBall(g);
		}
		drawPlayer(g);
	}

	/**
	 * Draws the ball, its shadow and its target spot, and while the point is live judges faults,
	 * outs and winners from the ball's position and the time since it was hit.
	 */
	private void drawBall(Graphics g) {
		// Nothing is judged until timings[0] milliseconds have passed since the ball's start time.
		if (System.currentTimeMillis() - store.ball.getStartTime() > store.ball.timings[0]) {
			if (!store.ball.landed) {
				// perspective scale for the ball's depth on court
				int scale = (588 - (306 + store.ball.getY())) * 163 / 588 + (306 + store.ball.getY()) * 226 / 588;
				// Court coordinates map to the screen around the centre, with x scaled by depth
				// and 85/66 and y by 196/375, so y = 375 moves down 196 pixels.
				g.drawImage(ballSpot, CENTER_X + store.ball.getX() * scale * 85 / 226 / 66, CENTER_Y + store.ball.getY() * 196 / 375,
						Graphics.VCENTER | Graphics.HCENTER);
				if (!store.pointOver) {
					if (store.ball.getDirection() < 0) {
						// A serve in play: with bit 1 of serveSide set the ball must land with x
						// in -3..69, otherwise in -69..3, and with y no lower than -106.
						if ((store.playerState & 4) != 0) {
							if ((store.serveSide & 1) != 0) {
								if (store.ball.getX() < -3 || store.ball.getX() > 69 || store.ball.getY() < -106) {
									// A serveState of 2 turns a miss into a single fault with a
									// second serve to come; any other value gives the point away
									// as a double fault.
									if (store.serveState == 2) {
										store.fault();
										popupType = 0;
									} else {
										store.awardPoint(false);
										popupType = POPUP_DOUBLE_FAULT;
									}
									setState(1);
								}
							} else if (store.ball.getX() > 3 || store.ball.getX() < -69 || store.ball.getY() < -106) {
								if (store.serveState == 2) {
									store.fault();
									popupType = 0;
								} else {
									store.awardPoint(false);
									popupType = POPUP_DOUBLE_FAULT;
								}
								setState(1);
							}
							// A serve that stays in until timings[1] has passed wins the point and
							// goes straight to the score check with no popup.
							if (!store.pointOver && System.currentTimeMillis() - store.ball.getStartTime() > store.ball.timings[1]) {
								store.awardPoint(true);
								setState(3);
							}
						} else if ((store.playerState & 0x10) != 0) {
							// In a rally the ball must stay within x -69..69 and y no lower than
							// -180; outside it the point is lost with the out popup, inside it the
							// point is won once timings[1] has passed.
							if (store.ball.getX() >= -69 && store.ball.getX() <= 69 && store.ball.getY() >= -180) {
								if (System.currentTimeMillis() - store.ball.getStartTime() > store.ball.timings[1]) {
									store.awardPoint(true);
									setState(3);
								}
							} else {
								store.awardPoint(false);
								popupType = POPUP_OUT;
								setState(1);
							}
						}
					} else if (store.ball.getDirection() <= 0) {
						if ((store.serveSide & 2) != 0) {
							if (store.serveState == 2) {
								store.fault();
								popupType = 0;
							} else {
								store.awardPoint(true);
								popupType = POPUP_DOUBLE_FAULT;
							}
							setState(1);
						} else {
							if (store.serveState == 2) {
								store.fault();
								popupType = 0;
							} else {
								store.awardPoint(false);
								popupType = POPUP_DOUBLE_FAULT;
							}
							setState(1);
						}
					} else if ((store.opponentState & 4) != 0) {
						if (!store.pointOver) {
							if ((store.serveSide & 1) != 0) {
								if (store.ball.getX() < -3 || store.ball.getX() > 69 || store.ball.getY() > 106) {
									if (store.serveState == 2) {
										store.fault();
										popupType = 0;
									} else {
										store.awardPoint(true);
										popupType = POPUP_DOUBLE_FAULT;
									}
									setState(1);
								}
							} else if (store.ball.getX() > 3 || store.ball.getX() < -69 || store.ball.getY() > 106) {
								if (store.serveState == 2) {
									store.fault();
									popupType = 0;
								} else {
									store.awardPoint(true);
									popupType = POPUP_DOUBLE_FAULT;
								}
								setState(1);
							}
						}
						if (!store.pointOver && System.currentTimeMillis() - store.ball.getStartTime() > store.ball.timings[1]) {
							store.awardPoint(false);
							setState(3);
						}
					} else if ((store.playerState & 0x10) != 0) {
						// Rally bounds mirrored for the other half: y above 180 or x outside
						// -69..69 is out.
						if (store.ball.getX() < -69 || store.ball.getX() > 69 || store.ball.getY() > 180) {
							store.awardPoint(true);
							popupType = POPUP_OUT;
							setState(1);
						} else if (System.currentTimeMillis() - store.ball.getStartTime() > store.ball.timings[1]) {
							store.awardPoint(false);
							setState(3);
						}
					}
				}
			} else if (!store.pointOver) {
				if (store.ball.getDirection() > 0) {
					if (store.opponentState == 4) {
						if (store.serveState == 2) {
							store.fault();
							popupType = 0;
						} else {
							store.awardPoint(true);
							popupType = POPUP_DOUBLE_FAULT;
						}
						setState(1);
					} else {
						store.awardPoint(true);
						setState(3);
					}
				} else if (store.playerState == 4) {
					if (store.serveState == 2) {
						store.fault();
						popupType = 0;
					} else {
						store.awardPoint(false);
						popupType = POPUP_DOUBLE_FAULT;
					}
					setState(1);
				} else {
					store.awardPoint(false);
					setState(3);
				}
			}
		}
		if (store.ball.active) {
			// Shadow and ball use ballPos, which carries height in ballPos[2]; the shadow sits on
			// the ground point and the ball is lifted by the scaled height from a base of 158.
			int scale = ((588 - (306 + store.ballPos[1])) * 163 / 588 + (306 + store.ballPos[1]) * 226 / 588) * 85 / 66;
			g.drawImage(ballShadow, CENTER_X + store.ballPos[0] * scale / 226, CENTER_Y + store.ballPos[1] * 196 / 375,
					Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(ball, CENTER_X + store.ballPos[0] * scale / 226,
					158 + (store.ballPos[1] - store.ballPos[2] * scale / 226) * 196 / 375, Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	/**
	 * Draws the near player for the current playerState and, at the contact frame of a swing,
	 * launches the ball if it is close enough.
	 */
	private void drawPlayer(Graphics g) {
		// Same depth scale as the ball, with the 85/66 widening applied after the divide by 226.
		int px = store.playerX * ((588 - (306 + store.playerY)) * 163 / 588 + (306 + store.playerY) * 226 / 588) / 226 * 85 / 66;
		int py = store.playerY * 196 / 375;
		switch (store.playerState) {
		case 1:
			// The standing toss pose keeps playerAnim at 0 so a later swing does not begin
			// mid-animation.
			store.playerAnim &= 0;
			g.drawImage(playerShadow, CENTER_X + px, 169 + py, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawImage(playerFrames[1][0], CENTER_X + px, 165 + py, Graphics.BOTTOM | Graphics.HCENTER);
			break;
		case 2:
			g.drawImage(playerShadow, CENTER_X + px, 169 + py, Graphics.BOTTOM | Graphics.HCENTER);
			// Frame index is (6 - anim) >> 1: anim 6 and 5 give frame 0, 4 and 3 frame 1, 2 and 1
			// frame 2.
			g.drawImage(playerFrames[1][6 - store.playerAnim >> 1], CENTER_X + px - (playerFrames[1][0].getWidth() >> 1), 165 + py,
					Graphics.BOTTOM | Graphics.LEFT);
			// At anim 3 the ball is released: its start time is set and ballInPlay turns on.
			if (store.playerAnim == 3) {
				store.ball.setStartTime(System.currentTimeMillis());
				ballInPlay = true;
			}
			// The counter stops at 1, holding the last serve frame until store changes
			// playerState.
			if (store.playerAnim > 1) {
				store.playerAnim--;
			}
			break;
		case 4:
			if (store.playerAnim > 0) {
				// playerShot[2] above 80 selects the high swing; otherwise the shot's x relative
				// to the player picks the side swing.
				if (store.playerShot[2] > 80) {
					g.drawImage(playerShadow, CENTER_X + px, 169 + py, Graphics.BOTTOM | Graphics.HCENTER);
					g.drawImage(playerFrames[2][6 - store.playerAnim >> 1], CENTER_X + px + 10 - (playerFrames[2][0].getWidth() >> 1),
							165 + py, Graphics.BOTTOM | Graphics.HCENTER);
				} else if (store.playerShot[0] < store.playerX) {
					g.drawImage(playerShadow, CENTER_X + px, 169 + py, Graphics.BOTTOM | Graphics.HCENTER);
					g.drawImage(playerFrames[3][6 - store.playerAnim >> 1], CENTER_X + px + 10 - (playerFrames[3][0].getWidth() >> 1),
							165 + py, Graphics.BOTTOM | Graphics.HCENTER);
				} else {
					g.drawImage(playerShadow, CENTER_X + px, 169 + py, Graphics.BOTTOM | Graphics.HCENTER);
					// For anim below 5 this swing is anchored at its right edge, earlier frames
					// are centred.
					if (store.playerAnim < 5) {
						g.drawImage(playerFrames[4][6 - store.playerAnim >> 1], CENTER_X + px + 10, 165 + py, Graphics.BOTTOM | Graphics.RIGHT);
					} else {
						g.drawImage(playerFrames[4][6 - store.playerAnim >> 1], CENTER_X + px + 10, 165 + py, Graphics.BOTTOM | Graphics.HCENTER);
					}
				}
				// Contact is checked after the decrement, so the launch happens on the frame where
				// anim becomes 3.
				store.playerAnim--;
				if (store.playerAnim == 3) {
					if (store.playerShot[2] > 80) {
						// A high shot connects only within 20 scaled x units and 60 y units of the
						// ball; it goes to a deuce or ad side target, with 0..31 added to x and
						// taken off y, at height 40.
						if (Math.abs(store.ballPos[0] * 85 / 66 - store.playerX * 85 / 66) < 20 && Math.abs(store.ballPos[1] - store.playerY) < 60) {
							if (store.serveSide == 0) {
								store.ball.launch(ShotData.deuceSideTargets[store.shotDirection][0] + (store.random.nextInt() & 0x1f),
										ShotData.deuceSideTargets[store.shotDirection][1] - (store.random.nextInt() & 0x1f), 40,
										System.currentTimeMillis());
							} else {
								store.ball.launch(ShotData.adSideTargets[store.shotDirection][0] + (store.random.nextInt() & 0x1f),
										ShotData.adSideTargets[store.shotDirection][1] - (store.random.nextInt() & 0x1f), 40,
										System.currentTimeMillis());
							}
							store.ball.setStartTime(System.currentTimeMillis());
						}
					} else if (store.playerShot[2] > 2 && Math.abs(store.ballPos[0] * 85 / 66 - store.playerX * 85 / 66) < 40
							&& Math.abs(store.ballPos[1] - store.playerY) < 60) {
						if (store.serveSide == 0) {
							store.ball.launch(ShotData.deuceSideTargets[store.shotDirection][0] + (store.random.nextInt() & 0x1f),
									ShotData.deuceSideTargets[store.shotDirection][1] - (store.random.nextInt() & 0x1f),
									(store.random.nextInt() & 0x7f) + Math.abs(store.playerY << 1), System.currentTimeMillis());
						} else {
							store.ball.launch(ShotData.adSideTargets[store.shotDirection][0] + (store.random.nextInt() & 0x1f),
									ShotData.adSideTargets[store.shotDirection][1] - (store.random.nextInt() & 0x1f),
									(store.random.nextInt() & 0x7f) + Math.abs(store.playerY << 1), System.currentTimeMillis());
						}
						store.ball.setStartTime(System.currentTimeMillis());
					}
				}
			} else if (store.keyFlags != 0) {
				if ((store.keyFlags & 1) != 0) {
					g.drawImage(playerShadow, CENTER_X + px - 4, 169 + py, Graphics.BOTTOM | Graphics.HCENTER);
					g.drawImage(playerFrames[5][playerGestureFrame], CENTER_X + px + 4, 121 + py, Graphics.TOP | Graphics.RIGHT);
				} else {
					g.drawImage(playerShadow, CENTER_X + px + 4, 169 + py, Graphics.BOTTOM | Graphics.HCENTER);
					g.drawImage(playerFrames[6][playerGestureFrame], CENTER_X + px - 4, 121 + py, Graphics.TOP | Graphics.LEFT);
				}
				// Wraps the gesture frame through 0..3.
				playerGestureFrame++;
				playerGestureFrame &= 3;
			} else {
				g.drawImage(playerShadow, CENTER_X + px, 169 + py, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawImage(playerFrames[0][0], CENTER_X + px, 165 + py, Graphics.BOTTOM | Graphics.HCENTER);
			}
			break;
		case 16:
			// Rally swing: same frame choice as a serve, but contact aims at returnTargets with up
			// to 127 taken off y.
			if (store.playerAnim > 0) {
				if (store.playerShot[2] > 80) {
					g.drawImage(playerShadow, CENTER_X + px, 169 + py, Graphics.BOTTOM | Graphics.HCENTER);
					g.drawImage(playerFrames[2][6 - store.playerAnim >> 1], CENTER_X + px + 10 - (playerFrames[2][0].getWidth() >> 1),
							165 + py, Graphics.BOTTOM | Graphics.HCENTER);
				} else if (store.playerShot[0] < store.playerX) {
					g.drawImage(playerShadow, CENTER_X + px, 169 + py, Graphics.BOTTOM | Graphics.HCENTER);
					g.drawImage(playerFrames[3][6 - store.playerAnim >> 1], CENTER_X + px + 10 - (playerFrames[3][0].getWidth() >> 1),
							165 + py, Graphics.BOTTOM | Graphics.HCENTER);
				} else {
					g.drawImage(playerShadow, CENTER_X + px, 169 + py, Graphics.BOTTOM | Graphics.HCENTER);
					if (store.playerAnim < 5) {
						g.drawImage(playerFrames[4][6 - store.playerAnim >> 1], CENTER_X + px + 10, 165 + py, Graphics.BOTTOM | Graphics.RIGHT);
					} else {
						g.drawImage(playerFrames[4][6 - store.playerAnim >> 1], CENTER_X + px + 10, 165 + py, Graphics.BOTTOM | Graphics.HCENTER);
					}
				}
				store.playerAnim--;
				if (store.playerAnim == 3) {
					if (store.playerShot[2] > 80) {
						if (Math.abs(store.ballPos[0] - store.playerX) < 20 && Math.abs(store.ballPos[1] - store.playerY) < 60) {
							// Playing the ball while the opponent's serve is still within
							// timings[0] loses the point, yet the ball is still launched.
							if (store.opponentState == 4 && System.currentTimeMillis() - store.ball.getStartTime() < store.ball.timings[0]) {
								store.awardPoint(false);
								setState(3);
							}
							store.ball.launch(ShotData.returnTargets[store.shotDirection][0] + (store.random.nextInt() & 0x1f),
									ShotData.returnTargets[store.shotDirection][1] - (store.random.nextInt() & 0x7f), 40,
									System.currentTimeMillis());
							store.ball.setStartTime(System.currentTimeMillis());
							// After a return the rally passes to the opponent, whose drawOpponent
							// then animates the reply.
							store.opponentState = 16;
						}
					} else if (store.playerShot[2] > 8 && Math.abs(store.ballPos[0] - store.playerX) < 40
							&& Math.abs(store.ballPos[1] - store.playerY) < 60) {
						if (store.opponentState == 4 && System.currentTimeMillis() - store.ball.getStartTime() < store.ball.timings[0]) {
							store.awardPoint(false);
							setState(3);
						}
						store.ball.launch(ShotData.returnTargets[store.shotDirection][0] + (store.random.nextInt() & 0x1f),
								ShotData.returnTargets[store.shotDirection][1] - (store.random.nextInt() & 0x7f),
								(store.random.nextInt() & 0x7f) + Math.abs(store.playerY << 1), System.currentTimeMillis());
						store.ball.setStartTime(System.currentTimeMillis());
						store.opponentState = 16;
					}
				}
			} else if (store.keyFlags != 0) {
				if ((store.keyFlags & 1) != 0) {
					g.drawImage(playerShadow, CENTER_X + px - 4, 169 + py, Graphics.BOTTOM | Graphics.HCENTER);
					g.drawImage(playerFrames[5][playerGestureFrame], CENTER_X + px + 4, 121 + py, Graphics.TOP | Graphics.RIGHT);
				} else {
					g.drawImage(playerShadow, CENTER_X + px + 4, 169 + py, Graphics.BOTTOM | Graphics.HCENTER);
					g.drawImage(playerFrames[6][playerGestureFrame], CENTER_X + px - 4, 121 + py, Graphics.TOP | Graphics.LEFT);
				}
				playerGestureFrame++;
				playerGestureFrame &= 3;
			} else {
				g.drawImage(playerShadow, CENTER_X + px, 169 + py, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawImage(playerFrames[0][0], CENTER_X + px, 165 + py, Graphics.BOTTOM | Graphics.HCENTER);
			}
			break;
		}
	}

	/**
	 * Draws the far opponent and drives its serve and returns, launching the ball into the
	 * player's half at a contact frame.
	 */
	private void drawOpponent(Graphics g) {
		// Same depth scale as the player but without the 85/66 widening.
		int ox = store.opponentX * ((588 - (306 + store.opponentY)) * 163 / 588 + (306 + store.opponentY) * 226 / 588) / 226;
		int oy = store.opponentY * 196 / 375;
		if (store.opponentState == 2) {
			g.drawImage(playerShadow, CENTER_X + ox, 161 + oy, Graphics.BOTTOM | Graphics.HCENTER);
			// The opponent's serve toss is mirrored, anchored at its right edge; at anim 3 the
			// ball is released as for the player.
			g.drawImage(opponentFrames[1][6 - store.opponentAnim >> 1], CENTER_X + ox + (opponentFrames[1][0].getWidth() >> 1), 163 + oy,
					Graphics.BOTTOM | Graphics.RIGHT);
			if (store.opponentAnim == 3) {
				store.ball.setStartTime(System.currentTimeMillis());
				ballInPlay = true;
			}
			if (store.opponentAnim > 1) {
				store.opponentAnim--;
			}
		} else if ((store.opponentState & 4) != 0) {
			// With no swing left the opponent just stands and nothing else is checked this frame.
			if (store.opponentAnim <= 0) {
				g.drawImage(playerShadow, CENTER_X + ox, 161 + oy, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawImage(opponentFrames[0][0], CENTER_X + ox, 163 + oy, Graphics.BOTTOM | Graphics.HCENTER);
				return;
			}
			if (store.opponentShot[2] > 80) {
				g.drawImage(playerShadow, CENTER_X + ox, 161 + oy, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawImage(opponentFrames[2][6 - store.opponentAnim >> 1], CENTER_X + ox + 10 - (opponentFrames[2][0].getWidth() >> 1),
						163 + oy, Graphics.BOTTOM | Graphics.HCENTER);
			} else if (store.opponentShot[0] < store.opponentX) {
				g.drawImage(playerShadow, CENTER_X + ox, 161 + oy, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawImage(opponentFrames[3][6 - store.opponentAnim >> 1], CENTER_X + ox + 10 - (opponentFrames[3][0].getWidth() >> 1),
						163 + oy, Graphics.BOTTOM | Graphics.HCENTER);
			} else {
				g.drawImage(playerShadow, CENTER_X + ox, 161 + oy, Graphics.BOTTOM | Graphics.HCENTER);
				if (store.opponentAnim < 5) {
					g.drawImage(opponentFrames[4][6 - store.opponentAnim >> 1], CENTER_X + ox + 10, 163 + oy, Graphics.BOTTOM | Graphics.RIGHT);
				} else {
					g.drawImage(opponentFrames[4][6 - store.opponentAnim >> 1], CENTER_X + ox + 10, 163 + oy, Graphics.BOTTOM | Graphics.HCENTER);
				}
			}
			store.opponentAnim--;
			if (store.opponentAnim == 3) {
				// The opponent picks one of three target rows at random.
				int target = (store.random.nextInt() & 0x7fffffff) % 3;
				if (store.opponentShot[2] > 80) {
					if (Math.abs(store.ballPos[0] * 85 / 66 - store.opponentX * 85 / 66) < 20 && Math.abs(store.ballPos[1] - store.opponentY) < 60) {
						if (store.serveSide == 2) {
							// Targets are mirrored by negating the y value, with up to 31 of
							// jitter added back toward the net.
							store.ball.launch(ShotData.deuceSideTargets[target][0] + (store.random.nextInt() & 0x1f),
									-ShotData.deuceSideTargets[target][1] + (store.random.nextInt() & 0x1f), 40, System.currentTimeMillis());
						} else {
							store.ball.launch(ShotData.adSideTargets[target][0] + (store.random.nextInt() & 0x1f),
									-ShotData.adSideTargets[target][1] + (store.random.nextInt() & 0x1f), 40, System.currentTimeMillis());
						}
						store.ball.setStartTime(System.currentTimeMillis());
					}
				} else if (store.opponentShot[2] > 10 && Math.abs(store.ballPos[0] * 85 / 66 - store.opponentX * 85 / 66) < 40
						&& Math.abs(store.ballPos[1] - store.opponentY) < 60) {
					// The low serve uses the ad table only when serveSide is 3, while the high
					// serve uses the deuce table only when serveSide is 2.
					if (store.serveSide == 3) {
						store.ball.launch(ShotData.adSideTargets[target][0] + (store.random.nextInt() & 0x1f),
								-ShotData.adSideTargets[target][1] + (store.random.nextInt() & 0x1f),
								(store.random.nextInt() & 0x7f) + Math.abs(store.opponentY << 1), System.currentTimeMillis());
					} else {
						store.ball.launch(ShotData.deuceSideTargets[target][0] + (store.random.nextInt() & 0x1f),
								-ShotData.deuceSideTargets[target][1] + (store.random.nextInt() & 0x1f),
								(store.random.nextInt() & 0x7f) + Math.abs(store.opponentY << 1), System.currentTimeMillis());
					}
					store.ball.setStartTime(System.currentTimeMillis());
				}
			}
		} else if ((store.opponentState & 0x10) != 0) {
			if (store.opponentAnim <= 0) {
				// States above 31 with bit 0x10 show a gesture; bit 0x20 picks pose 5.
				if (store.opponentState > 31) {
					if ((store.opponentState & 0x20) != 0) {
						g.drawImage(playerShadow, CENTER_X + ox - 4, 161 + oy, Graphics.BOTTOM | Graphics.HCENTER);
						g.drawImage(opponentFrames[5][opponentGestureFrame >> 1], CENTER_X + ox + 4, 121 + oy, Graphics.TOP | Graphics.RIGHT);
					} else {
						g.drawImage(playerShadow, CENTER_X + ox + 4, 161 + oy, Graphics.BOTTOM | Graphics.HCENTER);
						g.drawImage(opponentFrames[6][opponentGestureFrame >> 1], CENTER_X + ox - 4, 121 + oy, Graphics.TOP | Graphics.LEFT);
					}
					opponentGestureFrame++;
					opponentGestureFrame &= 7;
					return;
				}
				// Only a state of exactly 16 draws the standing pose; other states in 17..31 draw
				// nothing here.
				if (store.opponentState == 16) {
					g.drawImage(playerShadow, CENTER_X + ox, 161 + oy, Graphics.BOTTOM | Graphics.HCENTER);
					g.drawImage(opponentFrames[0][0], CENTER_X + ox, 163 + oy, Graphics.BOTTOM | Graphics.HCENTER);
				}
				return;
			}
			if (store.opponentShot[2] > 80) {
				g.drawImage(playerShadow, CENTER_X + ox, 161 + oy, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawImage(opponentFrames[2][6 - store.opponentAnim >> 1], CENTER_X + ox + 10 - (opponentFrames[2][0].getWidth() >> 1),
						163 + oy, Graphics.BOTTOM | Graphics.HCENTER);
			} else if (store.opponentShot[0] < store.opponentX) {
				g.drawImage(playerShadow, CENTER_X + ox, 169 + oy, Graphics.BOTTOM | Graphics.HCENTER);
				g.drawImage(opponentFrames[3][6 - store.opponentAnim >> 1], CENTER_X + ox + 10 - (opponentFrames[3][0].getWidth() >> 1),
						165 + oy, Graphics.BOTTOM | Graphics.HCENTER);
			} else {
				g.drawImage(playerShadow, CENTER_X + ox, 161 + oy, Graphics.BOTTOM | Graphics.HCENTER);
				if (store.opponentAnim < 5) {
					g.drawImage(opponentFrames[4][6 - store.opponentAnim >> 1], CENTER_X + ox + 10, 163 + oy, Graphics.BOTTOM | Graphics.RIGHT);
				} else {
					g.drawImage(opponentFrames[4][6 - store.opponentAnim >> 1], CENTER_X + ox + 10, 163 + oy, Graphics.BOTTOM | Graphics.HCENTER);
				}
			}
			store.opponentAnim--;
			// A rally return is launched with no distance check, and control passes to the player
			// by setting playerState to 16.
			if (store.opponentAnim == 3) {
				int target = (store.random.nextInt() & 0x7fffffff) % 3;
				if (store.opponentShot[2] > 80) {
					store.ball.launch(ShotData.returnTargets[target][0] + (store.random.nextInt() & 0x1f),
							-ShotData.returnTargets[target][1] + (store.random.nextInt() & 0x7f), 40, System.currentTimeMillis());
				} else {
					store.ball.launch(ShotData.returnTargets[target][0] + (store.random.nextInt() & 0x1f),
							-ShotData.returnTargets[target][1] + (store.random.nextInt() & 0x7f),
							(store.random.nextInt() & 0x7f) + Math.abs(store.opponentY << 1), System.currentTimeMillis());
				}
				store.ball.setStartTime(System.currentTimeMillis());
				store.playerState = 16;
				// Returning here skips the anim 0 check for this frame.
				return;
			}
			// When the swing finishes without a launch this frame, the pending shot is cleared and
			// the opponent waits in state 16.
			if (store.opponentAnim == 0) {
				store.pendingShot = null;
				store.opponentState = 16;
			}
		} else if (store.opponentState == 1) {
			g.drawImage(playerShadow, CENTER_X + ox, 161 + oy, Graphics.BOTTOM | Graphics.HCENTER);
			g.drawImage(opponentFrames[1][0], CENTER_X + ox, 163 + oy, Graphics.BOTTOM | Graphics.HCENTER);
			if (store.opponentAnim > 0) {
				store.opponentAnim--;
				return;
			}
			store.opponentState = 2;
			store.opponentAnim = 6;
		}
	}

	/**
	 * Entering STATE_POPUP always restarts the 15-frame timer; other states leave it alone.
	 */
	private void setState(int state) {
		gameState = state;
		if (state == STATE_POPUP) {
			popupTimer = 15;
		}
	}

	/**
	 * Draws the popup background, then the message picked by type; an unknown type shows only the
	 * background.
	 */
	private void drawPopup(Graphics g, int type) {
		g.drawImage(popbg, CENTER_X, CENTER_Y, Graphics.VCENTER | Graphics.HCENTER);
		switch (type) {
		case 0:
			g.drawImage(popFault, CENTER_X, CENTER_Y, Graphics.VCENTER | Graphics.HCENTER);
			break;
		case POPUP_DOUBLE_FAULT:
			g.drawImage(popDoubleFault, CENTER_X, CENTER_Y, Graphics.VCENTER | Graphics.HCENTER);
			break;
		case POPUP_OUT:
			g.drawImage(popOut, CENTER_X, CENTER_Y, Graphics.VCENTER | Graphics.HCENTER);
			break;
		case POPUP_P1_ADV:
			g.drawImage(popAdvantage, CENTER_X, CENTER_Y - 5, Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(playerName, CENTER_X, CENTER_Y + 5, Graphics.VCENTER | Graphics.HCENTER);
			break;
		case POPUP_P2_ADV:
			g.drawImage(popAdvantage, CENTER_X, CENTER_Y - 5, Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(opponentName, CENTER_X, CENTER_Y + 5, Graphics.VCENTER | Graphics.HCENTER);
			break;
		case POPUP_DEUCE:
			g.drawImage(popDeuce, CENTER_X, CENTER_Y, Graphics.VCENTER | Graphics.HCENTER);
			break;
		case POPUP_P2_MATCH_POINT:
			// The lead count sits just left of the match point image; for example pointMargin 3
			// shows countImages[2] and adds the dot on the right.
			g.drawImage(countImages[pointMargin - 1], CENTER_X - (this.matchImg.getWidth() >> 1) - 2, CENTER_Y - 5, Graphics.VCENTER | Graphics.RIGHT);
			g.drawImage(matchImg, CENTER_X, CENTER_Y - 5, Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(opponentName, CENTER_X, CENTER_Y + 5, Graphics.VCENTER | Graphics.HCENTER);
			if (pointMargin > 1) {
				g.drawImage(dot, CENTER_X + (this.matchImg.getWidth() >> 1), CENTER_Y - 5, Graphics.VCENTER | Graphics.LEFT);
			}
			break;
		case POPUP_P1_MATCH_POINT:
			g.drawImage(countImages[pointMargin - 1], CENTER_X - (this.matchImg.getWidth() >> 1) - 2, CENTER_Y - 5, Graphics.VCENTER | Graphics.RIGHT);
			g.drawImage(matchImg, CENTER_X, CENTER_Y - 5, Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(playerName, CENTER_X, CENTER_Y + 5, Graphics.VCENTER | Graphics.HCENTER);
			if (pointMargin > 1) {
				g.drawImage(dot, CENTER_X + (this.matchImg.getWidth() >> 1), CENTER_Y - 5, Graphics.VCENTER | Graphics.LEFT);
			}
			break;
		case POPUP_BREAK_POINT:
			g.drawImage(countImages[pointMargin - 1], CENTER_X - (this.breakImg.getWidth() >> 1) - 2, CENTER_Y, Graphics.VCENTER | Graphics.RIGHT);
			g.drawImage(this.breakImg, CENTER_X, CENTER_Y, Graphics.VCENTER | Graphics.HCENTER);
			if (pointMargin > 1) {
				g.drawImage(dot, CENTER_X + (this.breakImg.getWidth() >> 1), CENTER_Y, Graphics.VCENTER | Graphics.LEFT);
			}
			break;
		}
	}

	/**
	 * Draws games and points for both sides, with the last point winner's name at the top of the
	 * card.
	 */
	private void drawScorecard(Graphics g) {
		g.drawImage(scorecard, CENTER_X, CENTER_Y, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(playerName, 86, 160, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(opponentName, 86, 190, Graphics.VCENTER | Graphics.HCENTER);
		// Games are drawn as two digits, units at x 144 and tens at x 129, so counts above 99
		// would overflow the digit table.
		g.drawImage(digits[store.playerGames % 10], 144, 160, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(digits[store.playerGames / 10], 129, 160, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(digits[store.opponentGames % 10], 144, 190, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(digits[store.opponentGames / 10], 129, 190, Graphics.VCENTER | Graphics.HCENTER);
		if (store.lastScoringSide == 0) {
			// The shift binds after the subtraction, so this centres the card's width on the 240
			// pixel screen and then offsets by 94.
			g.drawImage(opponentName, 94 + (240 - scorecard.getWidth() >> 1), 6 + (320 - scorecard.getHeight() >> 1),
					Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(playerName, 94 + (240 - scorecard.getWidth() >> 1), 6 + (320 - scorecard.getHeight() >> 1),
					Graphics.TOP | Graphics.LEFT);
		}
		// Deuce shows 40 for both; advantage shows the two advantage images for the leader and 40
		// for the other side.
		if (Math.abs(store.opponentPoints - store.playerPoints) < 2 && (store.playerPoints > 3 || store.opponentPoints > 3)) {
			if (store.playerPoints == store.opponentPoints) {
				drawPoints(g, 164, 160, 3);
				drawPoints(g, 164, 190, 3);
				return;
			}
			if (store.playerPoints < store.opponentPoints) {
				g.drawImage(scoreImages[4], 164, 190, Graphics.VCENTER | Graphics.HCENTER);
				g.drawImage(scoreImages[5], 179, 190, Graphics.VCENTER | Graphics.HCENTER);
				drawPoints(g, 164, 160, 3);
				return;
			}
			g.drawImage(scoreImages[5], 179, 160, Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(scoreImages[4], 164, 160, Graphics.VCENTER | Graphics.HCENTER);
			drawPoints(g, 164, 190, 3);
			return;
		}
		// Points of 4 or more outside deuce or advantage are not drawn, since the game is already
		// decided.
		if (store.playerPoints < 4) {
			drawPoints(g, 164, 160, store.playerPoints);
		}
		if (store.opponentPoints < 4) {
			drawPoints(g, 164, 190, store.opponentPoints);
		}
	}

	/**
	 * Draws the one-line score along the bottom edge, ending at y 315.
	 */
	private void drawScoreBar(Graphics g) {
		if (Math.abs(store.opponentPoints - store.playerPoints) < 2 && (store.playerPoints > 3 || store.opponentPoints > 3)) {
			if (store.playerPoints == store.opponentPoints) {
				g.drawImage(popDeuce, 5, 315, Graphics.BOTTOM | Graphics.LEFT);
				return;
			}
			if (store.playerPoints < store.opponentPoints) {
				g.drawImage(popAdvantage, 5, 315, Graphics.BOTTOM | Graphics.LEFT);
				g.drawImage(opponentName, 8 + popAdvantage.getWidth(), 315, Graphics.BOTTOM | Graphics.LEFT);
				return;
			}
			g.drawImage(popAdvantage, 5, 315, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(playerName, 8 + popAdvantage.getWidth(), 315, Graphics.BOTTOM | Graphics.LEFT);
			return;
		}
		// Normal scores are laid out as name, score, dash, name, score, each placed after the
		// previous widths plus a gap of 3 pixels.
		if (store.playerPoints < 4) {
			g.drawImage(playerName, 5, 315, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(scoreImages[store.playerPoints], 8 + playerName.getWidth(), 315, Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(dash, 11 + playerName.getWidth() + scoreImages[store.playerPoints].getWidth(), 312, Graphics.BOTTOM | Graphics.LEFT);
		}
		if (store.opponentPoints < 4) {
			g.drawImage(opponentName, 14 + playerName.getWidth() + scoreImages[store.playerPoints].getWidth() + dash.getWidth(), 315,
					Graphics.BOTTOM | Graphics.LEFT);
			g.drawImage(scoreImages[store.opponentPoints],
					17 + playerName.getWidth() + scoreImages[store.playerPoints].getWidth() + dash.getWidth() + opponentName.getWidth(), 315,
					Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	/**
	 * Spells 0..3 points as 00, 15, 30 and 40 from two digit images, tens at x and units at x +
	 * 15; other values draw nothing.
	 */
	private void drawPoints(Graphics g, int x, int y, int points) {
		switch (points) {
		case 0:
			g.drawImage(digits[0], x + 15, y, Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(digits[0], x, y, Graphics.VCENTER | Graphics.HCENTER);
			break;
		case 1:
			g.drawImage(digits[5], x + 15, y, Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(digits[1], x, y, Graphics.VCENTER | Graphics.HCENTER);
			break;
		case 2:
			g.drawImage(digits[0], x + 15, y, Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(digits[3], x, y, Graphics.VCENTER | Graphics.HCENTER);
			break;
		case 3:
			g.drawImage(digits[0], x + 15, y, Graphics.VCENTER | Graphics.HCENTER);
			g.drawImage(digits[4], x, y, Graphics.VCENTER | Graphics.HCENTER);
			break;
		}
	}

	/**
	 * Lists the nine names 15 pixels apart from y 70, with the selection bar behind the current
	 * one.
	 */
	protected final void drawPlayerSelect(Graphics g) {
		drawMenuBackground(g);
		TextPanel.drawCenteredText(g, "Select Player", CENTER_X, 50, dimFont);
		g.drawImage(select, CENTER_X, 70 + playerIndex * 15, Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < playerNames.length; i++) {
			g.drawImage(playerNames[i], CENTER_X, 70 + i * 15, Graphics.TOP | Graphics.HCENTER);
		}
	}

	protected final void handlePlayerSelectKey(int keyCode) {
		// FIRE builds the round-0 draw of every index except the player's and picks the first
		// opponent at random.
		if (keyCode == Canvas.FIRE) {
			round = 0;
			index = null;
			index = new int[8];
			// build the draw from every player except the chosen one
			int skipped = 0;
			int[] order = index;
			for (int i = 0; i < order.length; i++) {
				if (i == playerIndex)
					skipped++;
				order[i] = i + skipped;
			}

			opponentIndex = order[(store.random.nextInt() & 0x7fffffff) % order.length];
			screenState = SCREEN_SURFACE_SELECT;
			return;
		}

		// The cursor wraps over 0..8 in both directions.
		if (keyCode == Canvas.DOWN) {
			if (playerIndex < 8)
				playerIndex++;
			else
				playerIndex = 0;
		} else if (keyCode == Canvas.UP) {
			if (playerIndex > 0) {
				playerIndex--;
			} else
				playerIndex = 8;
		}
	}

	/**
	 * FIRE moves on to the match-up; UP and DOWN wrap surfaceIndex over 0..2.
	 */
	protected final void handleSurfaceKey(int keyCode) {
		if (keyCode == Canvas.FIRE) {
			screenState = SCREEN_MATCH_UP;
			return;
		} else if (keyCode == Canvas.DOWN) {
			if (surfaceIndex < 2)
				surfaceIndex++;
			else
				surfaceIndex = 0;
		} else if (keyCode == Canvas.UP) {
			if (surfaceIndex > 0)
				surfaceIndex--;
			else
				surfaceIndex = 2;
		}
	}

	protected final void drawSurfaceSelect(Graphics g) {
		drawMenuBackground(g);
		TextPanel.drawCenteredText(g, ("Select Surface"), CENTER_X, 50, dimFont);
		g.drawImage(select, CENTER_X, 110 + surfaceIndex * 15, Graphics.TOP | Graphics.HCENTER);

		for (int i = 0; i < sur.length; i++) {
			g.drawImage(sur[i], CENTER_X, 110 + i * 15, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * FIRE frees the menu images, restarts the match state and thread, and switches to the match
	 * screen.
	 */
	protected final void handleMatchUpKey(int keyCode) {
		if (keyCode == Canvas.FIRE) {
			startGame();

			restartGame();
			screenState = 11;
		}
	}

	protected final void drawMatchUp(Graphics g) {
		drawMenuBackground(g);

		switch (round) {
		case 0:
			g.drawImage(qtr, CENTER_X + 2, 50, Graphics.TOP | Graphics.RIGHT);
			// Anchor 20 is TOP | LEFT, so the second label starts just right of the centre.
			g.drawImage(finalRound, CENTER_X + 9, 50, 20);
			break;
		case 1:
			g.drawImage(semi, CENTER_X - 5, 50, Graphics.TOP | Graphics.RIGHT);
			g.drawImage(finalRound, CENTER_X + 5, 50, 20);
			break;
		case 2:
			g.drawImage(finalRound, CENTER_X, 50, Graphics.TOP | Graphics.HCENTER);
			break;
		}
		g.drawImage(vs, CENTER_X, 140, Graphics.TOP | Graphics.HCENTER);

		// Player above the vs image and opponent below it, both by name image index.
		g.drawImage(playerNames[playerIndex], CENTER_X, 115, Graphics.TOP | Graphics.HCENTER);
		g.drawImage(playerNames[opponentIndex], CENTER_X, 165, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * FIRE leaves the total for screen 9.
	 */
	protected final void handleMatchesWonKey(int keyCode) {
		if (keyCode == Canvas.FIRE) {
			screenState = 9;
		}
	}

	/**
	 * Shows the saved total of matches won.
	 */
	protected final void drawMatchesWon(Graphics g) {
		drawMenuBackground(g);
		TextPanel.drawCenteredText(g, ("Total Matches Won"), CENTER_X, 50, dimFont);
		TextPanel.drawCenteredText(g, "" + Tennis_N240_320.matchesWon, CENTER_X, 130, dimFont);
	}

}
