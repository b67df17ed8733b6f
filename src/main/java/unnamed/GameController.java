/*
 * Runs the application's control thread: it performs queued login or registration requests and
 * turns canvas key events into controller key indices. Those keys go to the menu cursor while the
 * menu is on, or become soft-key commands and sub-game actions otherwise. A numeric state field
 * tracks the flow through startup, registration or login, waiting for server results, and playing
 * a sub-game. Server results (handleResult) and credit updates (setCredits) move that state on.
 * The static lock is shared with the menu cursor, so result handling and menu moves do not
 * interleave.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;

import ru.kf.casino.Main;

public final class GameController extends Thread {
	public static GameController instance;
	
	/**
	 * Created with this controller; login, register and the currency sends in this class all use
	 * it.
	 */
	public ServerConnection connection = new ServerConnection(this);

	
	public int state;
	
	public boolean menuEnabled;

	public String message;
	public int lastResult;
	
	
	
	
	/**
	 * Key repeat and the idle event are off while these stay at -1 or below.
	 */
	private long repeatDelay = -1;

	private int pendingKey = 13;

	private long lastKeyTime = 0;

	public long idleTimeout = -1;

	public MenuCursor keyHandler;

	public GameBase subController;

	private RegistrationForm startScreen = null;

	private RegistrationForm optionsScreen = null;
	
	/**
	 * Each flag triple gives the action for the left soft key, fire and the right soft key. A 0
	 * for fire means action 1.
	 */
	public static final int[] defaultFlags = new int[] {1, 0, 0};

	public static final int[] pauseFlags = new int[] {7, 0, 2};

	public static final int[] hintFlags = new int[] {1, 0, 2};

	public static final int[] pendingFlags = new int[] {0, 0, 2};

	public static final int[] scoreFlags = new int[] {4, 0, 0};
	
	public static final int[] zeroFlags = new int[] {0, 0, 0};
	
	public int credits;
	
	public int[] menuItems;
	
	public static String pendingLogin;
	public static String pendingPassword;
	public static String pendingEmail;
	public static String pendingPin;
	
	
	public int pendingKind;

	/**
	 * Taken by handleResult and by MenuCursor's state changes and moves.
	 */
	public static Object lock = new Object();

	public GameController() {
		instance = this;
		GameCanvas.game = this;
		state = -2;
		menuEnabled = false;
		keyHandler = new MenuCursor(10);
	}

	// Maps a device key code to the controller's key index (13 means no key).
	private static final int mapKey(int k) {
		if (k == GameCanvas.leftSoftKey) {
			return 5;
		}

		if (k == GameCanvas.rightSoftKey) {
			return 6;
		}

		if (k == GameCanvas.clearKey) {
			return 12;
		}
		try {
			switch (GameCanvas.instance.getGameAction(k)) {
			case Canvas.UP:
				return 0;
	
			case Canvas.FIRE:
				return 4;
	
			case Canvas.DOWN:
				return 1;
	
			case Canvas.LEFT:				
				return 2;
	
			case Canvas.RIGHT:			
				return 3;
			}
		} catch (Exception e) {
		}

		switch (k) {
		case '0':
			return 7;
		case '1':
			return 8;
		case '2':
			return 0;
		case '3':
			return 9;
		case '4':
			return 2;
		case '5':
			return 4;
		case '6':
			return 3;
		case '7':
			return 10;
		case '8':
			return 1;
		case '9':
			return 11;		
		case '*':
			return 5;

		case '#':
			return 6;
		}

		return 13;
	}

	/**
	 * Each pass, under the monitor, performs any queued request and takes one key event, or waits
	 * up to 100 ms. Dispatch happens outside the monitor. A press (0) records the key and time for
	 * repeat and idle timing; a release (1) clears them.
	 */
	public final void run() {
		int ctr = -1;
		int i = 13;
		try {
			GameCanvas.instance.loadImages();
		} catch (Exception e) {
		}
		for (;;) {
			try {
				synchronized (this) {
					try {
						// Kind 1 is a login and kind 2 is a registration; it is reset to 0 after
						// the call so the request runs once. On an IOException it stays set and is
						// retried on the next pass.
						switch (pendingKind) {
						case 1:
							connection.login(pendingLogin, pendingPin);
							break;
						case 2:
							connection.register(pendingLogin, pendingPassword,
							        pendingEmail, pendingPin);
						}
						pendingKind = 0;
					} catch (IOException e) {
					}
					if (GameCanvas.instance.keyState != -1) {
						i = mapKey(GameCanvas.instance.heldKey);
						ctr = GameCanvas.instance.keyState;
						GameCanvas.instance.keyState = -1;
					} else {
						try {
							wait(100);
						} catch (Exception e) {
						}
					}
				}
				if (ctr != -1) {
					dispatch(i, ctr);
					if (ctr == 0) {
						lastKeyTime = System.currentTimeMillis();
						pendingKey = i;
					} else if (ctr == 1) {
						pendingKey = 13;
						GameCanvas.instance.keyHeld = false;
					}
					ctr = -1;
				} else {
					// With no new event, a held key repeats as event 2 once repeatDelay has
					// passed. A long pause instead yields event 3 with no key (13).
					if (pendingKey != 13 && repeatDelay > 0) {
						if ( System.currentTimeMillis() - lastKeyTime > repeatDelay) {
							lastKeyTime = System.currentTimeMillis();
							dispatch(i, 2);
							continue;
						}
					}
					if (idleTimeout > 0) {
						if (System.currentTimeMillis() - lastKeyTime > idleTimeout) {
							lastKeyTime = System.currentTimeMillis();
							dispatch(13, 3);
						}
					}
				}
			}
			catch (Exception e) {
			}
		}
	}
	
	private static final int[] cheatCodeA = new int[] {
		11, 11, 9, 9
	};
	private static final int[] cheatCodeB = new int[] {
		11, 11, 8, 9
	};
	
	private int[] recentKeys = new int[4];
	
	private static final boolean arraysMatch(int[] array1, int[] array2) {
		
		for(int i = 0; i < 4; i++) {
			if(array1[i] != array2[i]) {
				return false;
			}
		}
		return true;
	}
	
	// Records the key and toggles a flag when one of the hidden key sequences is entered.
	private boolean checkCheat(int evt) {
		for (int i = 0; i < 3; i++)
			recentKeys[i] = recentKeys[i + 1];
		recentKeys[3] = evt;
		
		if (arraysMatch(recentKeys, cheatCodeA)) {
			GameCanvas.initialized = !GameCanvas.initialized;
			return true;			
		}
		
		if (arraysMatch(recentKeys, cheatCodeB)) {
			GameCanvas.isInitializing = !GameCanvas.isInitializing;
			return true;			
		}
		
		return false;
	}
	
	
	public final String toString() {
		return "Controller state- " + state + " menuEnabled- " + menuEnabled;
	}

	/**
	 * Only releases (1) trigger soft-key commands. In state 2 the sub-game also receives every
	 * event that reaches the end, including the release that already went to handleCommand.
	 */
	private void dispatch(int keyCode, int eventType) {		
		if (eventType == 0 && checkCheat(keyCode)) {
			return;
		}
		if (menuEnabled) {
			keyHandler.onKeyEvent(keyCode, eventType);
			return;
		}
		if (eventType == 1 && menuItems != null) {
			switch (keyCode) {
			case 5:
				handleSoftKey(menuItems[0]);
				break;
			case 6:
				handleSoftKey(menuItems[2]);
				break;
			case 4:
				if (menuItems[1] == 0)
					handleSoftKey(1);
				else
					handleSoftKey(menuItems[1]);
				break;
			case 12:
				handleSoftKey(2);
				break;
			}
		}
		if (state == 2)
			subController.handleAction(keyCode, eventType);
	}
	
	/**
	 * In state 2 every command goes to the sub-game. Otherwise only commands 4 and 1 act: command
	 * 4 from state 12, or command 1 in states 8 to 12, returns to the root menu, except that 9 and
	 * 10 reopen the forms.
	 */
	private void handleSoftKey(int item) {
		if (state == 2) {
			subController.handleCommand(item);
			return;
		}
		switch (item) {
		case 4:
			if (state == 12) {
				state = 0;
				keyHandler.stackDepth = 0;
				keyHandler.pushState(0);
				menuEnabled = true;
			}
			break;
		case 1:
			switch (state) {
			case 8:
				state = 0;
				break;
			case 9:
				showMainMenu();
				return;
			case 10:
				showOptions();
				return;
			case 11:
				keyHandler.pushState(0);
				keyHandler.stackDepth = 0;
				state = 0;
				break;
			case 12:
				state = 0;
				keyHandler.stackDepth = 0;
				keyHandler.pushState(0);
				break;
			default:
				return;
			}
			menuEnabled = true;
		}
	}

	public final void showStartup() {
		state = 11;
		message = Main.getString(-1756987167);
		menuItems = defaultFlags;
	}

	public final void showMainMenu() {
		menuEnabled = false;
		state = 3;

		if (startScreen == null) {
			startScreen = new RegistrationForm(0);
		}

		GameCanvas.instance.display.setCurrent(startScreen);
	}

	public final void showOptions() {
		menuEnabled = false;
		state = 4;

		if (optionsScreen == null) {
			optionsScreen = new RegistrationForm(1);
		}

		GameCanvas.instance.display.setCurrent(optionsScreen);
	}

	public final void resumeGame() {
		menuEnabled = true;
		state = 0;
		GameCanvas.instance.display.setCurrent(GameCanvas.instance);

	}

	/**
	 * The fields are filled before pendingKind is set under the monitor, so the run thread sees a
	 * complete request within about 100 ms.
	 */
	public final void register(String login, String password, String email, String pin) {
		GameCanvas.instance.display.setCurrent(GameCanvas.instance);
		state = 5;
		connection.beginSession();
		pendingLogin = login;
		pendingPin = pin;
		pendingPassword = password;
		pendingEmail = email;
		synchronized (this) {
			pendingKind = 2;
		}
	}

	public final void login(String login, String pin) {
		GameCanvas.instance.display.setCurrent(GameCanvas.instance);
		state = 6;
		connection.beginSession();
		pendingLogin = login;
		pendingPin = pin;
		Main.saveStorage();
		synchronized (this) {
			pendingKind = 1;
		}
	}

	/**
	 * Outside state 2, returns true only for result 0.
	 */
	public final boolean handleResult(int result) {
		synchronized (lock) {
			lastResult = result;

			if (state == 2) {

				return subController.handleResult(result);

			}

			switch (result) {
			case 1:
				state = 11;
				message = Main.getString(651625699);
				menuItems = defaultFlags;
				break;
			case 0:
				if (state == 5) {
					message = Main.getString(-1242722944);
					menuItems = defaultFlags;
					state = 8;
				} else if (state == 6) {
					state = 1;
					sendQuit();
				}
				return true;

			case 9:
				startGame();
				break;

			default:
				if (state == 5) {
					message = Main.getString(-1912236462);
					menuItems = defaultFlags;
					state = 9;
					break;
				}

				if (state == 6) {
					message = Main.getString(-1912236462);
					menuItems = defaultFlags;
					state = 10;
					break;
				}			

				if (state == 7) {
					menuItems = defaultFlags;
					state = 11;
					message = Main.getString(651625699);
				}
				break;
			}
			return false;
		}

	}
	private void sendQuit() {
		state = 7;
		try {
			connection.sendCurrency((byte) MenuCursor.cycleCounters[2]);
		} catch (IOException e) {
		}
	}

	public final void setCredits(int credits) {
		this.credits = credits;
		if (state == 12) {
			if (credits > 0)
				menuItems = defaultFlags;
		} else if (state != 2) {
			state = 13;
			menuEnabled = true;
			keyHandler.pushState(7);
		}
	}

	public final void resetSession() {
		connection.endSession();
		subController.release();
		subController = null;
		state = 0;
		keyHandler.stackDepth = 0;
		keyHandler.pushState(0);
	}

	private long lastPingTime = 0;

	/**
	 * Resends the currency value at most every 30 seconds. The timer moves on even when the send
	 * fails.
	 */
	public final void keepAlive() {
		long curTime;
		if ((curTime = System.currentTimeMillis()) - lastPingTime > 30000L) {
			try {
				connection.sendCurrency(MenuCursor.cycleCounters[2]);
			} catch (IOException e) {
			}
			lastPingTime = curTime;
		}
	}

	/**
	 * Resetting lastPingTime here makes the first keepAlive wait a full 30 seconds. scoreFlags
	 * maps the left soft key to command 4, which opens the menu from state 12.
	 */
	public final void startGame() {
		credits = 0;
		state = 12;
		lastPingTime = System.currentTimeMillis();
		if (subController != null) {
			subController.release();
			subController = null;
		}
		menuItems = scoreFlags;
	}
}
