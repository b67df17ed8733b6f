/*
 * Draws every screen of a card and slot game on a full-screen MIDP canvas and runs its frame loop
 * on the display's event thread. The constructor reads key codes and board sizes, loads the intro
 * art, makes itself the current displayable, starts a GameController thread and schedules run
 * through callSerially. Each run paces frames to about 100 ms, moves game.state from the intro
 * (-2) to the splash (-1) to 0, then repaints and schedules itself again. The splash only ends
 * once loadImages has set loadProgress to 100. paint centres the board, holds GameController.lock,
 * and picks a draw method from game.menuEnabled, game.state and the type of game.subController.
 * Key events record one held key and wake any thread waiting on game.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import ru.kf.casino.Main;

/**
 * Shared by static reference: instance and game let other classes reach the canvas and the
 * controller without passing them around.
 */
public final class GameCanvas extends Canvas implements Runnable {
	public Main midlet;
	public Display display;

	public static GameCanvas instance;
	public static GameController game;

	/**
	 * Soft and clear key codes stay at Integer.MIN_VALUE unless the constructor parses them.
	 */
	public static int leftSoftKey = Integer.MIN_VALUE;
	public static int rightSoftKey = Integer.MIN_VALUE;
	public static int clearKey = Integer.MIN_VALUE;

	/**
	 * Board size is the drawing area that paint centres on the screen; screen size is the whole
	 * canvas that paint clears first.
	 */
	public static int boardWidth; //Осн. игр. доска
	public static int boardHeight;
	public static int screenWidth; //Весь экран
	public static int screenHeight;
	public static boolean initialized = false;
	public static boolean isInitializing = false;
	public static boolean exitRequested = false;

	/**
	 * Time the previous frame finished, which run uses to pace the next one.
	 */
	private long lastFrameTime;
	private final Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	private final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private final Font boldFont  = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/**
	 * Bitmap fonts are built in loadImages, so they stay null until it runs; drawIntro checks for
	 * this.
	 */
	private BitmapFont textDrawer = null;
	private BitmapFont rankFont = null;
	/**
	 * Zero until the first run call after the intro image is loaded; each intro-state change
	 * restarts this timer.
	 */
	private long stateStartTime = 0L;
	private Glyph splashImage = null;
	private Glyph introImage = null;
	private Glyph[] frameCorners = null;
	private Glyph[] frameEdges = null;
	private Glyph logoImage = null;
	private Glyph logoShadow = null;
	private Glyph titleImage = null;
	private Glyph[] suitImages = null;
	private Glyph[] cardBackImages = null;
	private Glyph chipImage = null;
	private Glyph chipStack = null;
	private Glyph dealerImage = null;
	private Glyph[] panelBorder = null;
	private Glyph[] buttonFrame = null;
	private Glyph[] panelFill = null;
	private Glyph hintImage = null;
	private Glyph blankCell = null;
	private Glyph[] buttonImages = null;
	private Glyph[] banner = null;
	private Glyph[] cellBorder = null;
	private Glyph emptySlot = null;
	private Glyph[] digitImages = null;
	private Glyph[] animFrames = null;
	private Glyph[] chipImages = null;
	private Glyph panelBackground = null;
	private Glyph titleBanner = null;
	private Glyph[] actionIcons = null;
	private Glyph resultIcon = null;
	/**
	 * Set to 100 only at the end of loadImages; run keeps the splash screen up until then.
	 */
	private int loadProgress = 0;
	/**
	 * Minimum times in milliseconds that the intro and the splash stay on screen before run moves
	 * on.
	 */
	private int introDelayMs = 5000;
	private int splashDelayMs = 1500;
	//Обработка нажатий клавиш
	public boolean keyHeld = false;
	public int heldKey;
	public int keyState = -1;
	/**
	 * Index of the highlighted winning line in the slot screen, -1 for none.
	 */
	private int highlightIndex = -1;
	private long lastHighlightTime = 0L;
	/**
	 * One entry per bonus cell, the last for the fourth cell; -1 shows the result, and 0 or more
	 * is the animation frame to draw next.
	 */
	public int[] animFrameIndex = new int[]{ -1, -1, -1, -1 };
	/**
	 * Top-left x and y of the nine line-number tabs; drawBetScreen fills each as a 13 by 7 box.
	 */
	private static final short betSlots[][] = {{5, 44}, {5, 14}, {5, 74}, {5, 27}, {5, 61}, {159, 21}, {159, 66}, {159, 50}, {159, 37}};
	private static final short slotCoords[][] = {{1, 39}, {1, 9}, {1, 69}, {1, 22}, {1, 56}, {119, 16}, {119, 61}, {119, 45}, {119, 32}};
	private static final short digitSlots[][] = {{6, 68}, {6, 27}, {6, 109}, {6, 45}, {6, 91}, {217, 37}, {217, 98}, {217, 76}, {217, 58}};
	private static final short borderLines[][][] = {new short[][]{{3, 95}, {125, 95}}, new short[][]{{3, 78}, {125, 78}}, new short[][]{{3, 112}, {125, 112}}, new short[][]{{3, 71}, {14, 71}, {64, 118}, {114, 71}, {125, 71}}, new short[][]{{3, 119}, {14, 119}, {64, 74}, {114, 119}, {125, 119}}, new short[][]{{3, 64}, {39, 64}, {64, 95}, {89, 64}, {125, 64}}, new short[][]{{3, 126}, {39, 126}, {64, 95}, {89, 126}, {125, 126}}, new short[][]{{3, 102}, {14, 102}, {39, 119}, {89, 119}, {114, 102}, {125, 102}}, new short[][]{{3, 88}, {14, 88}, {39, 71}, {89, 71}, {114, 88}, {125, 88}}};
	/**
	 * Outline colours for a highlighted line, indexed by the line's entry in card.codes.
	 */
	private static final int colorPalette[] = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFFFF00, 0xFF00FF, 0x00FF88, 0x00FFFF, 0xFFFFFF};
	/**
	 * x positions of the four chip buttons and of their bet stacks, indexed like
	 * BlackjackGame.CHIP_VALUES.
	 */
	public static final int chipXs[] = {42, 73, 103, 135};
	public static final int chipStackXs[] = {54, 75, 97, 119};
	/**
	 * Maps an action id from bj.enabledActions to an icon in actionIcons; adding 5 selects the
	 * highlighted icon for the same action.
	 */
	public static final int actionIconIndex[] = {0, 2, 1, 4, 3, 3, -1};
	public boolean blinkPhase = true;
	private long lastAnimTime = 0L;
	/**
	 * Rank labels from "2" to "A"; drawCard maps card values into this table and drawSmallCard
	 * indexes it directly.
	 */
	private static final String rankLabels[] = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A"};

	/**
	 * Reads the soft and clear key codes and the board and screen sizes. A parse failure skips
	 * every later field, leaving keys at Integer.MIN_VALUE and sizes at zero.
	 */
	public GameCanvas(final Main midlet) {
		try {
			leftSoftKey = Integer.parseInt(Main.getString(-1735276306));
			rightSoftKey = Integer.parseInt(Main.getString(-1295763103));
			clearKey = Integer.parseInt(Main.getString(-234977608));
			boardWidth = Integer.parseInt(Main.getString(-300640086));
			boardHeight = Integer.parseInt(Main.getString(-1162902877));
			screenWidth = Integer.parseInt(Main.getString(-286458012));
			screenHeight = Integer.parseInt(Main.getString(-723258583));
		} catch (Exception e) {

		}
		// Intro assets load here, before the game loop starts, so drawIntro has something to show
		// on the first frames; the rest load later in loadImages.
		try {
			frameCorners = Main.getItems(-801170996);
			frameEdges = Main.getItems(1682850590);
			introImage = Main.getItem(319462945);
			instance = this;
			this.midlet = midlet;
			setFullScreenMode(true);
			display = Display.getDisplay(midlet);
			display.setCurrent(this);
			//  game loop
			new Thread(new GameController()).start();
			display.callSerially(this);
		} catch (Exception e) {
		}
	}

	/**
	 * Loads every asset the game screens use and sets loadProgress to 100 last, so run only leaves
	 * the splash once all loads have returned.
	 */
	public final void loadImages() {
		splashImage = Main.getItem(1310629014);
		logoImage = Main.getItem(1279940492);
		// The text font is built from three glyph sets joined in order with appendGlyphs.
		textDrawer = new BitmapFont(1166992626, 1248223226);
		textDrawer.appendGlyphs(-183748891, -1960567587);
		textDrawer.appendGlyphs(1271772263, -803817377);
		rankFont = new BitmapFont(483657646, 83732902);
		logoShadow = Main.getItem(-628027605);
		titleImage = Main.getItem(2118339229);
		suitImages = Main.getItems(1828510893);
		cardBackImages = Main.getItems(1828234752);
		chipImage = Main.getItem(654284322);
		chipStack = Main.getItem(1822764303);
		dealerImage = Main.getItem(319263124);
		panelBorder = Main.getItems(-1300948270);
		buttonFrame = Main.getItems(-1002633205);
		panelFill = Main.getItems(-1660470470);
		hintImage = Main.getItem(319579664);
		blankCell = Main.getItem(319631892);
		buttonImages = Main.getItems(-1177489862);
		banner = Main.getItems(-1936780810);
		cellBorder = Main.getItems(-1924175130);
		chipImages = Main.getItems(1771007728);
		panelBackground = Main.getItem(55152239);
		titleBanner = Main.getItem(642063222);
		actionIcons = Main.getItems(-315560996);
		Main.getItems(-933063435); 
		resultIcon = Main.getItem(-1544288685);
		digitImages = Main.getItems(-322446993);
		animFrames = Main.getItems(-1108842663);
		emptySlot = Main.getItem(287394152);
		loadProgress = 100;
	}

	/**
	 * Runs once per frame on the event thread. It waits out the rest of a 100 ms frame: if the
	 * last frame ended 40 ms ago, it sleeps 60 ms, and otherwise it only yields. Then it advances
	 * the intro states and repaints. If an exception is thrown before the final callSerially, no
	 * further run call is queued.
	 */
	public final void run() {
		try {
			final long now = System.currentTimeMillis();
			if (now - lastFrameTime < 100L)
				try {
					Thread.sleep(100L - (now - lastFrameTime));
				} catch (Exception exception) {
				}
			else
				Thread.yield();
			// The first call after the intro image exists only starts the timer; the state switch
			// is skipped for that frame.
			if (stateStartTime == 0L && introImage != null) {
				stateStartTime = now;
			} else
				switch (game.state) {
					case -2: // -2: Интро лого
						// Leaving the intro also needs the splash and logo images, so slow loading
						// keeps the intro on screen past five seconds.
						if (now - stateStartTime > (long) introDelayMs && splashImage != null && logoImage != null) {
							stateStartTime = now;
							game.state = -1;
							// The intro image is released and nulled once shown, so drawIntro
							// draws only the green fill if it is called again.
							introImage.release();
							introImage = null;
						}
						break;
					case -1:
						// Both the 1.5 s delay and complete loading are required; whichever comes
						// later ends the splash and turns the menu on.
						if (now - stateStartTime > (long) splashDelayMs && loadProgress >= 100) {
							game.state = 0;
							game.menuEnabled = true;
							splashImage.release();
							splashImage = null;
						}
						break;
				}
			lastFrameTime = System.currentTimeMillis();
			repaint();
			// Queuing the next run here keeps the loop going on the event thread.
			display.callSerially(this);
		} catch (Exception e) {
		}
	}

	/**
	 * Only the first press is recorded while keyHeld is true; later presses still wake waiting
	 * threads but change neither heldKey nor keyState.
	 */
	public final void keyPressed(final int key) {
		synchronized (game) {
			if (!keyHeld) {
				keyHeld = true;
				heldKey = key;
				keyState = 0;
			}
			// Wakes threads blocked in wait on the game monitor so they see the new key state.
			game.notifyAll();
		}
	}

	/**
	 * A release of any key other than the held one leaves keyState unchanged.
	 */
	public final void keyReleased(final int key) {
		synchronized (game) {
			if (key == heldKey) {
				keyState = 1;
			}
			game.notifyAll();
		}
	}

	public final void paint(final Graphics g) {
		// The whole screen is cleared black, so the margins around a smaller board stay black.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// Subtraction binds tighter than the shift, so the offset is half the free space: a
		// 240-wide screen with a 176-wide board shifts x by 32.
		g.translate(screenWidth - boardWidth >> 1, screenHeight - boardHeight >> 1);
		// Drawing holds GameController.lock so the state it reads is not changed halfway through a
		// frame.
		synchronized (GameController.lock) {
			// The menu flag is checked before game.state, so an open menu hides every game screen.
			if (game.menuEnabled) {
				drawMenu(g, game.keyHandler);
			} else
				switch (game.state) {
					case -2: // -2: Интро лого
						drawIntro(g);
						break;
					case -1: // -1: Зарзузка картинки
						drawSplash(g);
						break;
					case 2:
						// State 2 draws whichever game the controller's sub-controller is; any
						// other type draws nothing but the black fill.
						if (GameController.instance.subController instanceof ScratchCardState) {
							drawSlotScreen(g);
						} else if (GameController.instance.subController instanceof BlackjackGame) {
							drawBlackjackScreen(g);
						}
						break;
					case 5:
					case 6:
					case 7:
						drawWaitScreen(g);
						break;
					case 8:
						drawMessage(g, game.message);
						break;
					case 9:
					case 10:
					case 11:
						drawMessage(g, game.message);
						break;
					case 12:
						drawAccountScreen(g);
						break;
					default:
						break;
				}
		}
	}

	/**
	 * Shows the account line and the credit total; an extra line appears when credits are below 1.
	 */
	private void drawAccountScreen(final Graphics g) {
		clearBackground(g);
		titleImage.draw(g, boardWidth / 2, 9, 17);
		g.setColor(0xFFD988);
		g.setFont(plainFont);
		textDrawer.drawText(g, Main.getString(1052062480), boardWidth / 2, 13, 17);
		g.setFont(smallFont);
		g.setColor(0xAAAAAA);
		final int y1 = boardHeight / 2;
		// The value is picked from a string array by MenuCursor.cycleCounters[2], the third menu
		// item's current choice.
		textDrawer.drawText(g, Main.getString(-276786561) + ": " + Main.getStringArray(-1439075437)[MenuCursor.cycleCounters[2]], 15, y1, 20);
		textDrawer.drawText(g, Main.getString(891402822) + ": " + game.credits, 15, y1 + 10, 20);
		if (game.credits < 1)
			textDrawer.drawText(g, Main.getString(-809076239), 15, y1 + 20, 20);
		drawSoftKeys(g, game.menuItems);
		// Called on every paint of this screen.
		game.keepAlive();
	}

	/**
	 * Draws the intro image centred on a dark green board, with frame pieces and info lines once
	 * those have loaded.
	 */
	private final void drawIntro(final Graphics g) {
		g.setColor(0x032101);
		g.fillRect(0, 0, boardWidth, boardHeight);
		if (introImage != null) {
			introImage.draw(g, boardWidth / 2, boardHeight / 2, 3);
			if (frameCorners != null && frameEdges != null) {
				frameCorners[0].draw(g, 0, 0, 20);
				frameCorners[1].draw(g, 0, boardHeight, 36);
				frameEdges[0].draw(g, 0, 9, 20);
				frameEdges[1].draw(g, boardWidth, 9, 24);
			}
			final String info[] = Main.getStringArray(899758120);
			if (info != null && textDrawer != null) {
				// Info lines are stacked up from the bottom: with three lines and a font 10 high
				// they sit at infoY-20, infoY-10 and infoY.
				final int infoY = boardHeight + -10;
				for (int i = 0; i < info.length; i++)
					textDrawer.drawText(g, info[i], boardWidth / 2, infoY - (info.length - 1 - i) * textDrawer.height, 33);

			}
		}
	}

	/**
	 * Splash image is drawn against the board's bottom edge, centred across.
	 */
	private void drawSplash(final Graphics g) {
		g.setColor(0x032101);
		g.fillRect(0, 0, boardWidth, boardHeight);
		if (splashImage != null)
			splashImage.draw(g, boardWidth / 2, boardHeight, 33);
	}

	//дизайн панелей
	private void drawPanel(final Graphics g, final int x, final int y, final int width, final int height, final int cards) {
		// panelBorder holds four corners (0 to 3), four edges (4 to 7) and card separators (8 and
		// 9).
		final int cornerWidth = panelBorder[0].getWidth();
		final int cornerHeight = panelBorder[0].getHeight();
		final int edgeWidth = panelBorder[4].getWidth();
		// The fill is inset 2 pixels on each side so the border pieces cover its edges.
		tileArea(g, panelFill[1], x + 2, y + 2, width - 4, height - 4);
		panelBorder[0].draw(g, x, y, 20);
		panelBorder[1].draw(g, x + width, y, 24);
		panelBorder[2].draw(g, x + width, y + height, 40);
		panelBorder[3].draw(g, x, y + height, 36);
		tileColumn(g, x, y + cornerWidth, (y + height) - cornerHeight, panelBorder[4]);
		tileRow(g, x + cornerWidth, y, ((x + width) - edgeWidth) + 1, panelBorder[5]);
		tileColumn(g, (x + width) - edgeWidth, y + cornerHeight, (y + height) - cornerHeight, panelBorder[6]);
		tileRow(g, (x + edgeWidth) - 1, (y + height) - cornerHeight, ((x + width) - edgeWidth) + 1, panelBorder[7]);
		// Draws cards+1 separators 27 pixels apart, centred in the panel: x 10, width 156 and 5
		// cards give curX 10+78-67=21, so they fall at 21, 48, up to 156.
		if (cards > 0) {
			int curX = x + width / 2 - 27 * cards / 2;
			for (int x2 = 0; x2 < cards + 1; x2++) {
				panelBorder[8].draw(g, curX + 27 * x2, y + 2, 17);
				panelBorder[9].draw(g, curX + 27 * x2, (y + height + 1) - 2, 33);
			}
		}
	}

	/**
	 * Draws a framed box twice the size of one corner piece. Anchor bits 1 and 8 centre it or
	 * align its right edge on x, and bits 2 and 0x20 do the same for y. Anchor 5 centres across
	 * and keeps y as the top; anchor 20 leaves x and y as the top-left.
	 */
	private void drawButton(final Graphics g, int x, int y, final int anchor, final String mainText, final String subText, final BitmapFont font) {
		final int width = cellBorder[0].getWidth() << 1;
		final int height = cellBorder[0].getHeight() << 1;
		if ((anchor & 1) > 0)
			x -= width / 2;
		else if ((anchor & 8) > 0)
			x -= width;
		if ((anchor & 2) > 0)
			y -= height / 2;
		else if ((anchor & 0x20) > 0)
			y -= height;
		g.setColor(0x032101);
		// Fill is inset 4 pixels across and 6 down so the corner pieces frame it.
		g.fillRect(x + 4, y + 6, width - 8, height - 12);
		cellBorder[0].draw(g, x, y, 20);
		cellBorder[1].draw(g, x + width, y, 24);
		cellBorder[2].draw(g, x + width, y + height, 40);
		cellBorder[3].draw(g, x, y + height, 36);
		// Two texts sit just above and below the middle line; a single text is centred.
		if (mainText != null && subText != null) {
			font.drawText(g, mainText, (x + width / 2), (y + height / 2) - 1, 33);
			font.drawText(g, subText, (x + width / 2), (y + height / 2) + 1, 17);
		} else if (mainText != null)
			font.drawText(g, mainText, (x + width / 2), y + height / 2, 3);
	} 

	/**
	 * Suits are 1-based here, so a cardType of 0 or less draws the card back. A value of 1 is the
	 * ace (index 12); other values drop by 2, so 10 shows "10" and 13 shows "K".
	 */
	private final void drawCard(final Graphics g, final int x, final int y,
			final int cardType, final int cardValue) {
		final int suit = cardType - 1;
		final int rank = cardValue == 1 ? 12 : cardValue - 2;
		if (suit < 0)
			cardBackImages[1].draw(g, x, y, 20);
		else {
			cardBackImages[0].draw(g, x, y, 20);
			suitImages[suit].draw(g, x + cardBackImages[0].getWidth() / 2, y + cardBackImages[0].getHeight() / 2, 3);
			rankFont.drawText(g, rankLabels[rank], x + 3, y + 5, 20);
		}
	}

	/**
	 * Draws the slot table: reels, line tabs, credits and a footer chosen by card.state.
	 */
	private final void drawBetScreen(final Graphics g) {
		final ScratchCardState card = (ScratchCardState) game.subController;
		tileArea(g, panelFill[0], 0, 0, boardWidth, boardHeight);
		g.setColor(0x032101);
		g.fillRect(0, 0, boardWidth, 99);
		cellBorder[0].draw(g, 0, 0, 20);
		cellBorder[1].draw(g, boardWidth, 0, 24);
		cellBorder[0].draw(g, 0, 85, 20);
		cellBorder[1].draw(g, boardWidth, 85, 24);
		banner[0].draw(g, 0, 135, 20);
		banner[1].draw(g, boardWidth, 135, 24);
		// The top panel takes its height from the first button image so the two line up.
		drawPanel(g, 10, 6, 156, buttonImages[0].getHeight() - 1, 5);
		buttonImages[0].draw(g, 2, 6, 20);
		buttonImages[1].draw(g, boardWidth - 1, 6, 24);
		buttonFrame[0].draw(g, 1, 92, 20);
		// There is one tab per line position in betSlots, numbered from 1.
		for (int i = 0; i < betSlots.length; i++) {
			// Active lines are drawn red; card.multiplier sets how many of the nine are active.
			g.setColor(i < card.multiplier ? 0xFF0000 : 0);
			g.fillRect(betSlots[i][0], betSlots[i][1], 13, 7);
			textDrawer.drawText(g, String.valueOf(i + 1), betSlots[i][0] + 6, betSlots[i][1], 17);
		}

		drawReels(g, card.grid);
		drawPanel(g, 10, 128, 156, 58, 5);
		// Credits are hidden in card.state 1.
		if (card.state != 1)
			textDrawer.drawText(g, Main.getString(891402822) + game.credits, 13, 106, 36);
		if (card.state == 10) {
			drawButton(g, boardWidth / 2, 139, 5, Main.getString(-1144730848), null, textDrawer);
		} else if (card.state == 3) {
			// highlightIndex here is the slot chosen by drawSlotScreen just before this call.
			drawButton(g, boardWidth / 2, 139, 5, Main.getString(-1163112306) + ": " + card.total, Main.getString(-1697070750) + ": " + (card.codes[highlightIndex] + 1) + " " + Main.getString(-1163115779) + ": "
					+ card.values[highlightIndex], textDrawer);
		} else if (GameController.instance.credits >= card.betUnit * card.multiplier) {
			textDrawer.drawText(g, Main.getString(-1062805588) + ": " + card.betUnit, 13, 124, 36);
			textDrawer.drawText(g, Main.getString(-1069585615) + ": " + card.multiplier, 97, 124, 36);
		} else
			drawButton(g, boardWidth / 2, 139, 5, Main.getString(1052062480), null, textDrawer);
	}

	/**
	 * Draws the double-up screen: five small cards 26 pixels apart, a chip under the card at
	 * card.cursor, and a message box chosen by card.state.
	 */
	private final void drawDoubleUpScreen(final Graphics g) {
		final ScratchCardState card = (ScratchCardState) game.subController;
		clearBackground(g);
		titleImage.draw(g, boardWidth / 2, 9, 17);
		textDrawer.drawText(g, Main.getString(-1586375054), boardWidth / 2, 13, 17);
		drawPanel(g, 8, 30, 160, 120, 0);
		textDrawer.drawText(g, Main.getString(969476103), 36, 41, 17);
		chipStack.draw(g, 17, 51, 20);
		buttonFrame[0].draw(g, boardWidth / 2, 152, 17);
		textDrawer.drawText(g, Main.getString(891402822) + game.credits, 13, 157, 20);
		for (int i = 0; i < 5; i++)
			drawSmallCard(g, 25 + i * 26, 93, card.suits[i], card.ranks[i]);

		chipImage.draw(g, 55 + card.cursor * 26, 132, 20);
		// The chip is labelled with the 1-based position of the card it marks.
		textDrawer.drawText(g, String.valueOf(card.cursor + 1), 55 + card.cursor * 26 + chipImage.getWidth() / 2, 136, 17);
		if (card.state == 8) {
			drawButton(g, 60, 42, 20, Main.getString(1752041294), Main.getString(-1163112306) + ": " + card.total, textDrawer);
			textDrawer.drawText(g, Main.getString(1131284121) + ": " + card.balance, 14, 176, 20);
		} else if (card.state == 9) {
			drawButton(g, 60, 42, 20, Main.getString(-1163115198), null, textDrawer);
			textDrawer.drawText(g, Main.getString(1131284121) + ": " + card.balance, 14, 176, 20);
		} else if (card.state == 7)
			drawButton(g, 60, 42, 20, Main.getString(-1521616445), null, textDrawer);
		else
			drawButton(g, 60, 42, 20, Main.getStringArray(-261380348)[0], Main.getStringArray(-261380348)[1], textDrawer);
	}

	/**
	 * Draws the bonus screen: three result cells plus a fourth cell on the right, each either
	 * animating or showing its result.
	 */
	private final void drawBonusScreen(final Graphics g) {
		final ScratchCardState c = (ScratchCardState) game.subController;
		clearBackground(g);
		titleImage.draw(g, boardWidth / 2, 9, 17);
		textDrawer.drawText(g, Main.getString(-1126917870), boardWidth / 2, 13, 17);
		drawPanel(g, 8, 31, 97, 83, 3);
		hintImage.draw(g, 107, 73, 6);
		drawPanel(g, 125, 31, 42, 83, 1);
		for (int i = 0; i < 3; i++) {
			// A non-negative index animates the cell, cycling between frames 0 and 1 on each
			// paint; -1 shows blankCell and the digit from c.results.
			if (animFrameIndex[i] > -1) {
				animFrames[animFrameIndex[i]].draw(g, 18 + 27 * i, 37, 20);
				animFrameIndex[i]++;
				if (animFrameIndex[i] >= 2)
					animFrameIndex[i] = 0;
			} else {
				blankCell.draw(g, 18 + 27 * i, 37, 20);
				digitImages[c.results[i]].draw(g, 30 + 27 * i, 73, 3);
			}
		}

		buttonFrame[0].draw(g, boardWidth / 2, 152, 17);
		// In state 11 the fourth cell animates and the method returns early, so credits, balance
		// and total are not drawn.
		if (c.state == 11) {
			g.setClip(0, 0, boardWidth, boardHeight);
			animFrames[animFrameIndex[3]].draw(g, 135, 37, 20);
			animFrameIndex[3]++;
			if (animFrameIndex[3] >= 2)
				animFrameIndex[3] = 0;
			return;
		}
		textDrawer.drawText(g, Main.getString(891402822) + game.credits, 13, 157, 20);
		blankCell.draw(g, 135, 37, 20);
		// A value of 9 in c.extra shows the dealer image instead of a digit.
		final Glyph target = c.extra == 9 ? dealerImage : digitImages[c.extra];
		target.draw(g, 147, 73, 3);
		textDrawer.drawText(g, Main.getString(1131284121) + ": " + c.balance, 14, 176, 20);
		textDrawer.drawText(g, Main.getString(-1163112306) + ": " + c.total, 97, 176, 20);
	} 

	/**
	 * Chooses the slot sub-screen from c.state: 16 shows a message, 15 and 5 the wait screen, 6 to
	 * 9 the double-up, 11 to 14 the bonus, and 0 to 4 and 10 the bet screen. Other states draw
	 * only the soft keys.
	 */
	private final void drawSlotScreen(final Graphics g) {
		final long currentTime = System.currentTimeMillis();
		final ScratchCardState c = (ScratchCardState) game.subController;
		if (c.state == 16) {
			drawMessage(g, Main.getString(651625699));
			return;
		}
		if (c.state == 15 || c.state == 5) {
			drawWaitScreen(g);
			return;
		}
		if (c.state != 0 && c.state != 2 && c.state != 1 && c.state != 3 && c.state != 10 && c.state != 4) {
			if (c.state == 8 || c.state == 9 || c.state == 7 || c.state == 6)
				drawDoubleUpScreen(g);
			else if (c.state == 13 || c.state == 12 || c.state == 14 || c.state == 11)
				drawBonusScreen(g);
		} else {
			// In states 3 and 10 the highlight moves to the next line every 500 ms, wrapping at
			// c.count: with 9 lines, index 8 goes to 0. It skips lines with no cells; state 3
			// stops on unflagged lines and state 10 on flagged ones.
			if (c.state == 3) {
				if (currentTime - lastHighlightTime >= 500L) {
					lastHighlightTime = currentTime;
					do {
						highlightIndex++;
						if (highlightIndex >= c.count)
							highlightIndex = 0;
					} while (c.frames[highlightIndex].length < 1 || c.flags[highlightIndex]);
				}
			} else if (c.state == 10 && currentTime - lastHighlightTime >= 500L) {
				lastHighlightTime = currentTime;
				do {
					highlightIndex++;
					if (highlightIndex >= c.count)
						highlightIndex = 0;
				} while (c.frames[highlightIndex].length < 1 || !c.flags[highlightIndex]);
			}
			drawBetScreen(g);
		}
		drawSoftKeys(g, game.menuItems);
	} 

	/**
	 * Routes blackjack states: 3 shows a message, 1 and 2 the wait screen, and all others the
	 * table.
	 */
	private final void drawBlackjackScreen(final Graphics g) {
		final long currentTime = System.currentTimeMillis();
		final BlackjackGame bj = (BlackjackGame) game.subController;
		// State 3 shows a message; states 1 and 2 the wait screen; all others the table and
		// footer.
		if (bj.state == 3) {
			drawMessage(g, Main.getString(651625699));
			return;
		}
		if (bj.state == 2 || bj.state == 1)
			drawWaitScreen(g);
		else {
			drawBlackjackTable(g);
			drawSoftKeys(g, game.menuItems);
		}
	} 

	/**
	 * Draws the blackjack table: the betting layout in state 0, the hands in states 4 and 5. Text
	 * sits on the two banners at y 7 and 173.
	 */
	private void drawBlackjackTable(final Graphics g) {
		final BlackjackGame bj = (BlackjackGame) game.subController;
		drawBackground(g, panelBackground);
		// Outside betting, the dealer area is cleared and the result icon is drawn on it.
		if (bj.state != 0) {
			g.setColor(0x032101);
			g.fillRect(4, 14, 167, 51);
			resultIcon.draw(g, 0, 19, 20);
		}
		titleBanner.draw(g, boardWidth / 2, 7, 17);
		titleBanner.draw(g, boardWidth / 2, 173, 17);
		if (bj.state == 0) {
			textDrawer.drawText(g, "\u0421\u0442\u0430\u0432\u043A\u0430: " + bj.betAmount, 15, 13, 20);
			textDrawer.drawText(g, "\u0421\u0447\u0435\u0442: " + game.credits, 100, 13, 20);
			textDrawer.drawText(g, "\u0414\u0435\u043B\u0430\u0439\u0442\u0435 \u0441\u0442\u0430\u0432\u043A\u0443", boardWidth / 2, 178, 17);
			drawPanel(g, 10, 135, 156, 36, 0);
			for (int ci = 0; ci < BlackjackGame.CHIP_VALUES.length; ci++) {
				chipImages[ci].draw(g, chipXs[ci], 143, 17);
				textDrawer.drawText(g, String.valueOf(BlackjackGame.CHIP_VALUES[ci]), chipXs[ci], 149, 17);
				// Each chip placed adds one to a stack that rises 2 pixels per chip above y 96.
				for (int si = 0; si < bj.chipCounts[ci]; si++) {
					chipImages[ci].draw(g, chipStackXs[ci], 96 - si * 2, 33);
					textDrawer.drawText(g, String.valueOf(BlackjackGame.CHIP_VALUES[ci]), chipStackXs[ci], 96 - si * 2 - 6, 33);
				}
			}
			// The image after the last chip marks the chip at bj.chipIndex, so chipImages needs
			// one more entry than CHIP_VALUES.
			chipImages[BlackjackGame.CHIP_VALUES.length].draw(g, chipXs[bj.chipIndex], 143, 17);
		} else if (bj.state == 4) {
			// actionNotice 0 shows the action under the cursor while the round is open; 2 shows
			// the insurance bet; 1 shows a fixed notice.
			if (bj.actionNotice == 0) {
				if (bj.roundOpen)
					textDrawer.drawText(g, "\u0412\u0430\u0448 \u0432\u044B\u0431\u043E\u0440 - " + Main.getStringArray(581812021)[bj.enabledActions[bj.actionCursor]], boardWidth / 2, 178, 17);
			} else if (bj.actionNotice == 2)
				textDrawer.drawText(g, "\u0421\u0442\u0440\u0430\u0445\u043E\u0432\u043A\u0430 " + bj.insuranceBet, boardWidth / 2, 178, 17);
			else if (bj.actionNotice == 1)
				textDrawer.drawText(g, "\u0423\u0434\u0432\u043E\u0435\u043D\u043E", boardWidth / 2, 178, 17);
			String betText = "\u0421\u0442\u0430\u0432\u043A\u0430: " + bj.betAmount;
			// More than two hands means a split, so the bet is shown doubled; " c" is added when
			// insurance is bet.
			if (bj.handCount > 2)
				betText += "x2";
			if (bj.insuranceBet > 0)
				betText += " c";
			textDrawer.drawText(g, betText, 15, 13, 20);
			textDrawer.drawText(g, "\u0421\u0447\u0435\u0442: " + game.credits, 100, 13, 20);
			// Hand 0 is the dealer's; "BJ" replaces the total when the hand is 21 with two cards.
			if (bj.handValues[0] == 21 && bj.cardCounts[0] == 2)
				textDrawer.drawText(g, "BJ", 17, 40, 68);
			else
				textDrawer.drawText(g, String.valueOf(bj.handValues[0]), 17, 40, 68);
			for (int i = 0; i < bj.cardCounts[0]; i++)
				drawCard(g, 32 + i * 14, 25, bj.cards[0][i][0], bj.cards[0][i][1]);
			// After a split, a panel marks the active hand, at y 111 for the third hand or at y 69
			// for the second.
			if (bj.handCount > 2)
				if (bj.activeHand > 1)
					drawPanel(g, 9, 111, 158, 44, 0);
				else
					drawPanel(g, 9, 69, 158, 44, 0);
			// A two-card 21 in the player's first hand only shows "BJ" when the hand has not been
			// split.
			if (bj.handValues[1] == 21 && bj.cardCounts[1] == 2 && bj.handCount <= 2)
				textDrawer.drawText(g, "BJ", 17, 90, 68);
			else
				textDrawer.drawText(g, String.valueOf(bj.handValues[1]), 17, 90, 68);
			for (int i = 0; i < bj.cardCounts[1]; i++)
				drawCard(g, 32 + i * 14, 74, bj.cards[1][i][0], bj.cards[1][i][1]);
			if (bj.handCount > 2) {
				textDrawer.drawText(g, String.valueOf(bj.handValues[2]), 17, 128, 68);
				for (int i = 0; i < bj.cardCounts[2]; i++)
					drawCard(g, 32 + i * 14, 115, bj.cards[2][i][0], bj.cards[2][i][1]);
			}
			// Enabled actions are refreshed during paint, and blinkPhase flips on each frame, so
			// the icon under the cursor swaps between its normal and highlighted image.
			if (bj.roundOpen) {
				bj.updateEnabledActions();
				for (int i = 0; i < bj.enabledCount; i++) {
					if (i == bj.actionCursor && blinkPhase)
						actionIcons[actionIconIndex[bj.enabledActions[i]] + 5].draw(g, 44 + i * 22, 155, 17);
					else
						actionIcons[actionIconIndex[bj.enabledActions[i]]].draw(g, 44 + i * 22, 155, 17);
				}
				blinkPhase = !blinkPhase;
			}
		} else if (bj.state == 5) {
			// The result message follows the sign of bj.payout: positive for a win, negative for a
			// loss, zero for a tie.
			if (bj.payout > 0)
				textDrawer.drawText(g, "\u0412\u044B \u0432\u044B\u0438\u0433\u0440\u0430\u043B\u0438 " + bj.payout, boardWidth / 2, 178, 17);
			else if (bj.payout < 0)
				textDrawer.drawText(g, "\u0412\u044B \u043F\u0440\u043E\u0438\u0433\u0440\u0430\u043B\u0438", boardWidth / 2, 178, 17);
			else
				textDrawer.drawText(g, "\u041D\u0438\u0447\u044C\u044F", boardWidth / 2, 178, 17);
			String betText = "\u0421\u0442\u0430\u0432\u043A\u0430: " + bj.betAmount;
			if (bj.handCount > 2)
				betText += "x2";
			if (bj.insuranceBet > 0)
				betText += " c";
			textDrawer.drawText(g, betText, 15, 13, 20);
			textDrawer.drawText(g, "\u0421\u0447\u0435\u0442: " + game.credits, 100, 13, 20);
			if (bj.handValues[0] == 21 && bj.cardCounts[0] == 2)
				textDrawer.drawText(g, "BJ", 17, 40, 68);
			else
				textDrawer.drawText(g, String.valueOf(bj.handValues[0]), 17, 40, 68);
			for (int i = 0; i < bj.cardCounts[0]; i++)
				drawCard(g, 32 + i * 14, 25, bj.cards[0][i][0], bj.cards[0][i][1]);
			if (bj.handValues[1] == 21 && bj.cardCounts[1] == 2 && bj.handCount <= 2)
				textDrawer.drawText(g, "BJ", 17, 90, 68);
			else
				textDrawer.drawText(g, String.valueOf(bj.handValues[1]), 17, 90, 68);
			for (int i = 0; i < bj.cardCounts[1]; i++)
				drawCard(g, 32 + i * 14, 74, bj.cards[1][i][0], bj.cards[1][i][1]);
			if (bj.handCount > 2) {
				textDrawer.drawText(g, String.valueOf(bj.handValues[2]), 17, 128, 68);
				for (int i = 0; i < bj.cardCounts[2]; i++)
					drawCard(g, 32 + i * 14, 115, bj.cards[2][i][0], bj.cards[2][i][1]);
			}
		}
	}

	/**
	 * With lastHighlightTime at 0, the next paint in slot state 3 or 10 moves the highlight at
	 * once, to index 0 or the first matching line after it.
	 */
	public final void clearHighlight() {
		highlightIndex = -1;
		lastHighlightTime = 0L;
	}

	//рисуем области
	private static void tileArea(final Graphics g, final Glyph sprite, final int x, final int y, final int width, final int height) {
		final int origClipX = g.getClipX();
		final int origClipY = g.getClipY();
		final int origClipW = g.getClipWidth();
		final int origClipH = g.getClipHeight();
		g.setClip(x, y, width, height);
		for (int curY = 0; curY < height; curY += sprite.getHeight())
			for (int curX = 0; curX < width; curX += sprite.getWidth())
				sprite.draw(g, curX + x, curY + y, 20);
		g.setClip(origClipX, origClipY, origClipW, origClipH);
	}

	/**
	 * The loop runs while curX <= endX, so the row may overshoot by part of a tile; the clip to
	 * endX trims it. tileColumn does the same downwards.
	 */
	private static void tileRow(final Graphics g, final int startX, final int y, final int endX, final Glyph sprite) {
		final int origClipX = g.getClipX();
		final int origClipY = g.getClipY();
		final int origClipW = g.getClipWidth();
		final int origClipH = g.getClipHeight();
		g.setClip(startX, y, endX - startX, sprite.getHeight());
		for (int curX = startX; curX <= endX; curX += sprite.getWidth())
			sprite.draw(g, curX, y, 20);
		g.setClip(origClipX, origClipY, origClipW, origClipH);
	}

	private static void tileColumn(final Graphics g, final int x, final int startY, final int endY, final Glyph sprite) {
		final int origClipX = g.getClipX();
		final int origClipY = g.getClipY();
		final int origClipW = g.getClipWidth();
		final int origClipH = g.getClipHeight();
		g.setClip(x, startY, sprite.getWidth(), endY - startY);
		for (int curY = startY; curY <= endY; curY += sprite.getHeight())
			sprite.draw(g, x, curY, 20);
		g.setClip(origClipX, origClipY, origClipW, origClipH);
	}

	/**
	 * Draws the five reels from slotData, indexed [row][col] in 27 by 24 pixel cells, then
	 * overlays the highlighted line. A column with a non-negative entry in card.slots spins; a
	 * negative one shows its three symbols.
	 */
	private final void drawReels(final Graphics g, final byte[][] slotData) {
		final long currentTime = System.currentTimeMillis();
		final ScratchCardState card = (ScratchCardState) game.subController;
		boolean advanceFrame = false;
		// Spinning reels advance one frame at most every 200 ms, whatever the repaint rate,
		// wrapping at the end of animFrames.
		if (currentTime - lastAnimTime > 200L) {
			lastAnimTime = currentTime;
			advanceFrame = true;
		}
		for (int col = 0; col < 5; col++) {
			if (card.slots[col] < 0) {
				blankCell.draw(g, 23 + col * 27, 12, 20);
				for (int row = 0; row < 3; row++)
					digitImages[slotData[row][col]].draw(g, 23 + 27 * col, 12 + 24 * row, 20);
			} else {
				animFrames[card.slots[col]].draw(g, 23 + col * 27, 12, 20);
				if (advanceFrame) {
					card.slots[col]++;
					if (card.slots[col] >= animFrames.length)
						card.slots[col] = 0;
				}
			}
		}

		// With no highlight, outside state 10, the reels stay as drawn; otherwise every cell is
		// covered with emptySlot first.
		if (highlightIndex < 0 && card.state != 10)
			return;
		for (int col = 0; col < 5; col++)
			for (int row = 0; row < 3; row++)
				emptySlot.draw(g, 23 + 27 * col, 12 + 24 * row, 20);

		// Each cell of the highlighted line is redrawn on a light fill with a double outline,
		// coloured from colorPalette by the line's code, or green in state 10.
		for (int cell = 0; cell < card.frames[highlightIndex].length; cell++) {
			final int col = card.frames[highlightIndex][cell][0];
			final int row = card.frames[highlightIndex][cell][1];
			g.setColor(0xEBE2A7);
			g.fillRect(23 + 27 * col, 12 + 24 * row, 22, 22);
			g.setColor(card.state != 10 ? colorPalette[card.codes[highlightIndex]] : 0x00FF00);
			g.drawRect(23 + 27 * col - 1, 12 + 24 * row - 1, 23, 23);
			g.drawRect(23 + 27 * col - 2, 12 + 24 * row - 2, 25, 25);
			digitImages[slotData[row][col]].draw(g, 23 + 27 * col, 12 + 24 * row, 20);
		}
	}

	/**
	 * Shows a centred box with two texts from a string array on a cleared board.
	 */
	private final void drawWaitScreen(final Graphics g) {
		clearBackground(g);
		drawButton(g, boardWidth / 2, boardHeight / 2, 3, Main.getStringArray(41644702)[0], Main.getStringArray(41644702)[1], textDrawer);
	}

	private final void drawMessage(final Graphics g, final String msg) {
		clearBackground(g);
		textDrawer.drawText(g, msg, boardWidth / 2, boardHeight / 2, 33);
		// game.lastResult indexes the string array directly, so it must stay within its length.
		textDrawer.drawText(g, Main.getStringArray(-1753570760)[game.lastResult], boardWidth / 2, boardHeight / 2 + 20, 33);
		drawSoftKeys(g, game.menuItems);
	}

	private final void clearBackground(final Graphics g) {
		drawBackground(g, null);
	}

	/**
	 * A null image gives a plain dark green fill; otherwise the image is tiled. Both get the same
	 * frame pieces.
	 */
	private final void drawBackground(final Graphics g, final Glyph bgImage) {
		if (bgImage == null) {
			g.setColor(0x032101);
			g.fillRect(0, 0, boardWidth, boardHeight);
		} else
			tileArea(g, bgImage, 0, 0, boardWidth, boardHeight);
		frameCorners[2].draw(g, 0, 0, 20);
		frameCorners[3].draw(g, 0, boardHeight, 36);
		frameEdges[2].draw(g, 0, 9, 20);
		frameEdges[3].draw(g, boardWidth, 9, 24);
	}

	/**
	 * Draws the menu. Rows divide the space between a 29-pixel header and a 20-pixel footer: with
	 * boardHeight 208 and windowSize 5, itemH is 159/6=26. Five visible rows then start at yPos
	 * 29+(159-130-26)/2=30.
	 */
	private final void drawMenu(final Graphics g, final MenuCursor menu) {
		clearBackground(g);
		titleImage.draw(g, boardWidth / 2, 9, 17);
		g.setColor(0xFFD988);
		g.setFont(plainFont);
		g.drawString(menu.getTitle(), boardWidth / 2, 25, 33);
		final int cursorColor = 0xFFFFFF;
		final int itemColor = 0xAAAAAA;
		final int visibleCount = menu.visibleCount();
		final int startY = 29;
		final int footerH = 20;
		final int itemH = (boardHeight - startY - footerH) / (menu.windowSize + 1);
		final int yPos = startY + (boardHeight - startY - footerH - visibleCount * itemH - itemH) / 2;
		// The state type picks the layout: 0 shows centred labels, 2 shows a label left and its
		// current choice right, both with the cursor row in bold white. 1 shows plain lines in the
		// bitmap font with no cursor.
		switch (MenuCursor.stateTypes[menu.state]) {
			case 0:
			case 2:
				for (int i = 0; i < visibleCount; i++) {
					if (menu.isCursorAt(i)) {
						g.setFont(boldFont);
						g.setColor(cursorColor);
					} else {
						g.setFont(smallFont);
						g.setColor(itemColor);
					}
					if (MenuCursor.stateTypes[menu.state] == 0)
						g.drawString(menu.getItemLabel(i), boardWidth / 2, yPos + itemH * i + smallFont.getHeight() / 2, 17);
					else {
						g.drawString(menu.labels[menu.windowStart + i], 13, yPos + itemH * i + smallFont.getHeight() / 2, 20);
						// The value text comes from the label set given by itemSetIndex, at the
						// position in cycleCounters for that row.
						g.drawString(menu.labelSets[MenuCursor.itemSetIndex[menu.windowStart + i]][MenuCursor.cycleCounters[menu.windowStart + i]], boardWidth - 13, yPos + itemH * i + smallFont.getHeight() / 2, 24);
					}
				}

				break;
			case 1:
				for (int i = 0; i < visibleCount; i++)
					textDrawer.drawText(g, menu.getLabelAt(i), boardWidth / 2, yPos + itemH * i + smallFont.getHeight() / 2, 17);

				break;
		}
		drawSoftKeys(g, menu.source);
	}

	/**
	 * data[0], data[1] and data[2] are the left, centre and right soft-key codes; 0 leaves that
	 * slot empty. The logo is drawn under the labels on every screen that shows soft keys.
	 */
	private final void drawSoftKeys(final Graphics g, final int[] data) {
		logoShadow.draw(g, boardWidth / 2, boardHeight + 2, 33);
		logoImage.draw(g, boardWidth / 2, boardHeight + 2, 33);
		if (data[0] != 0)
			textDrawer.drawText(g, softKeyLabel(data[0]), 35, boardHeight - 1, 33);
		if (data[1] != 0)
			textDrawer.drawText(g, softKeyLabel(data[1]), boardWidth / 2, boardHeight - 1, 33);
		if (data[2] != 0)
			textDrawer.drawText(g, softKeyLabel(data[2]), boardWidth - 35, boardHeight - 1, 33);
	}

	/**
	 * Unlike drawCard, suit and rank here are zero-based indexes; a negative cardType draws the
	 * card back.
	 */
	private final void drawSmallCard(final Graphics g, final int x, final int y,
			final int cardType, final int cardValue) {
		if (cardType < 0)
			cardBackImages[1].draw(g, x, y, 20);
		else {
			cardBackImages[0].draw(g, x, y, 20);
			suitImages[cardType].draw(g, x + cardBackImages[0].getWidth() / 2, y + 14, 17);
			rankFont.drawText(g, rankLabels[cardValue], x + 3, y + 2, 20);
		}
	}

	/**
	 * Maps soft-key codes 1 to 10 to their strings; any other code returns null.
	 */
	private static String softKeyLabel(final int r) {
		switch (r) {
			case 1:
				return Main.getString(-1838635318);
			case 2:
				return Main.getString(-1697376683);
			case 3:
				return Main.getString(937531496);
			case 4:
				return Main.getString(-1697044787);
			case 5:
				return Main.getString(-1062805356);
			case 6:
				return Main.getString(979297727);
			case 7:
				return Main.getString(943619486);
			case 8:
				return Main.getString(-1078641583);
			case 9:
				return Main.getString(-1697313318);
			case 10:
				return Main.getString(-1697303312);
			default:
				return null;
		}
	}

	/**
	 * Starts all four bonus cells animating from frame 0; drawBonusScreen keeps cycling them until
	 * an index is set back to -1.
	 */
	public final void resetAnimFrames() {
		animFrameIndex[0] = 0;
		animFrameIndex[1] = 0;
		animFrameIndex[2] = 0;
		animFrameIndex[3] = 0;
	}
}
