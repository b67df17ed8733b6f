/*
 * Tracks the in-game menu as a stack of screens. Each screen is an item list, a scrolling text
 * view, or a settings list whose entries cycle through option values. Key releases move the
 * cursor, or map through the current screen's flag triple to an action. The actions activate
 * items, go back, or cycle a setting. Items can push screens, open the forms, close the menu, or
 * start a sub-game on GameController. The cursor position is windowStart plus offset, with offset
 * kept inside a window of windowSize rows.
 */
package unnamed;

import java.io.IOException;

import ru.kf.casino.Main;

public final class MenuCursor {

	/**
	 * For settings entry i, itemSetIndex[i] picks the labelSets array whose length is the number
	 * of values that entry cycles through.
	 */
	public static final int[] itemSetIndex = {
		0, 0, 1 
	};

	/**
	 * Static; Main.loadStorage fills it from the record store before the first cursor is made,
	 * and the constructor sets {1, 1, 0} only when nothing was loaded.
	 */
	public static int[] cycleCounters;

	public final String[] labels = Main.getStringArray(-1419023985);	
	
	public final String[][] labelSets = new String[][] {
		Main.getStringArray(2075187052),
		Main.getStringArray(-1439075437),
	};

	/**
	 * Type per screen: 0 for an item list, 1 for a scrolling text view over currentLabels, 2 for a
	 * settings list over cycleCounters.
	 */
	public static final int[] stateTypes = {
		0, 2, 0, 0, 1, 1, 0, 0
	};

	/**
	 * Item ids per screen, which activateItem interprets. Screen 7's row is replaced by {10, 11}
	 * in the constructor.
	 */
	private static final int[][] stateItems = {
		{0, 1, 7, 2}, 
		{0, 1, 2}, 
		{4, 3},    
		{5},       
		{},		   
		{}, 	   
		{8, 9, 1, 7, 2}, 
		{10}
	};

	private static final int[][] stateSources = {
	        GameController.defaultFlags, GameController.pauseFlags,
	        GameController.hintFlags, GameController.hintFlags,
	        GameController.pendingFlags, GameController.pendingFlags,
	        GameController.hintFlags, GameController.hintFlags
	};

	/**
	 * Parallel stacks that save state, offset, windowStart and source on each push. They hold ten
	 * entries, and an eleventh push throws ArrayIndexOutOfBoundsException.
	 */
	private int[] stackStates = new int[10];

	private int[] stackOffsets = new int[10];

	private int[] stackStarts = new int[10];

	private int[][] stackSources = new int[10][];

	public int stackDepth = 0;

	public int state;

	private int offset;

	public int windowStart;

	public int windowSize;

	private int[] items;

	private boolean wrapAround = true;

	public int[] source;

	public String[] currentLabels;

	public MenuCursor(int windowSize) {
		this.windowSize = windowSize;
		windowStart = 0;
		offset = 0;
		state = 0;
		items = stateItems[0];
		source = stateSources[0];
		if (cycleCounters == null)
			cycleCounters = new int[] {1, 1, 0};
		stateItems[7] = new int[] {10, 11};
	}

	/**
	 * Ids 0, 1, 5, 6 and 7 push screens, and 5 and 6 load the text shown there. Id 2 ends the
	 * MIDlet; 8 and 10/11 hand control back to the controller, the latter after creating a
	 * sub-game. Ids 3, 4 and 9 call back into GameController.
	 */
	private void activateItem(int item) {		
		switch (item) {		
		case 0:
			pushState(2);
			break;

		case 1:
			pushState(1);
			break;
		case 2:
			GameCanvas.instance.midlet.notifyDestroyed();
			break;
		case 3:
			GameController.instance.showMainMenu();
			break;
		case 4:
			GameController.instance.showOptions();
			break;
		case 5:
			currentLabels = Main.getStringArray(883495614);
			pushState(4);
			break;
		case 6:
			currentLabels = Main.getStringArray(-2039809740);
			pushState(5);
			break;
		case 7:
			pushState(3);
			break;
		case 8:
			GameController.instance.menuEnabled = false;
			break;
		case 9:
			GameController.instance.resetSession();
			break;
		case 10:
			GameController.instance.subController = new ScratchCardState(
			        GameController.instance.connection);
			GameController.instance.state = 2;
			GameController.instance.menuEnabled = false;
			GameController.instance.subController.onTick();
			break;
		case 11:
			GameController.instance.subController = new BlackjackGame(
			        GameController.instance.connection);
			GameController.instance.state = 2;
			GameController.instance.menuEnabled = false;
			break;
		}
	}

	/**
	 * Action 1 cycles the selected setting on a settings screen, or activates the selected item if
	 * it exists. Action 7 only cycles. Action 2 goes back, except that screen 6 closes the menu. A
	 * setting's value wraps by its option count; for example, with three labels, 2 becomes 0.
	 */
	private final void handleAction(int action) {
		switch (action) {
		case 1:
			synchronized (GameController.lock) {
				if (stateTypes[state] == 2) {
					cycleCounters[windowStart + offset]++;
					cycleCounters[windowStart + offset] %= labelSets[itemSetIndex[windowStart
					        + offset]].length;
				} else if (windowStart + offset < items.length) {
					activateItem(items[windowStart + offset]);
				}

				break;
			}
		case 2:
			if (state == 6) {
				activateItem(8);
				break;
			}

			// Leaving a settings screen saves the settings, and while connected sends the third;
			// the screen is left first, so the credits that answer it can open the game choice.
			if (stateTypes[state] == 2) {
				popState();
				Main.saveStorage();
				if (GameController.instance.connection.connected) {
					try {
						GameController.instance.connection.sendCurrency(cycleCounters[2]);
					} catch (IOException e) {
					}
				}
				break;
			}
			popState();
			break;
		case 7:
			synchronized (GameController.lock) {
				if (stateTypes[state] == 2) {
					cycleCounters[windowStart + offset]++;
					cycleCounters[windowStart + offset] %= labelSets[itemSetIndex[windowStart
					        + offset]].length;
				}
				break;
			}
		}
	}

	/**
	 * Only releases act. Keys 0 and 1 move the cursor, and 4, 5 and 6 use the current flag triple.
	 */
	public final void onKeyEvent(int code, int type) {
		if (items == null) {
			return;
		}

		if (type != 1) {
			return;
		}

		switch (code) {
		case 0:
			synchronized (GameController.lock) {
				if (stateTypes[state] == 0 || stateTypes[state] == 2) {
					// Moving up past the first item wraps to the last one. With 4 items and a
					// window of 10 this gives windowStart 0 and offset 3. A longer list puts the
					// last item on the window's bottom row.
					offset--;
					if (windowStart + offset < 0) {
						if (wrapAround) {
							if (items.length > windowSize) {
								windowStart = items.length - windowSize;
								offset = windowSize - 1;
							} else {
								windowStart = 0;
								offset = items.length - 1;
							}
						} else {
							offset = 0;
						}
					} else if (offset < 0) {
						windowStart--;
						offset = 0;
					}
				} else if (stateTypes[state] == 1) {

					windowStart--;
					if (windowStart < 0) {
						windowStart = 0;
					}
				}
				break;
			}
		case 1:
			synchronized (GameController.lock) {
				if (stateTypes[state] == 0 || stateTypes[state] == 2) {
					// Moving down past the window's last row scrolls the window by one. Moving
					// past the final item wraps to the top, or clamps without wrapping.
					offset++;
					if (windowStart + offset < items.length) {
						if (offset < windowSize) {
							break;
						}
						offset = windowSize - 1;
						windowStart++;
						break;
					}
					if (!wrapAround) {
						offset = items.length - 1 - windowStart;
					} else {
						offset = 0;
						windowStart = 0;
					}
				} else if (stateTypes[state] == 1) {

					// On a text screen windowStart stays within 0 to length minus windowSize. With
					// 15 lines and a window of 10 the limit is 5. With 4 lines the limit is
					// negative, so it is reset to 0.
					windowStart++;
					if (windowStart > currentLabels.length - windowSize) {
						windowStart = currentLabels.length - windowSize;
					}
					if (windowStart >= 0) {
						break;
					}

					windowStart = 0;
				}
				break;
			}
		case 4:
			if (source[1] == 0)
				handleAction(1);
			else
				handleAction(source[1]);
			break;
		case 5:
			handleAction(source[0]);
			break;
		case 6:
			handleAction(source[2]);
			break;
		case 12:
			handleAction(2);
			break;
		}
	}

	/**
	 * Does nothing on an empty stack. The item list is reloaded from the restored state rather
	 * than saved.
	 */
	private final void popState() {
		synchronized (GameController.lock) {
			if (stackDepth < 1) {
				return;
			}
			stackDepth--;
			state = stackStates[stackDepth];
			offset = stackOffsets[stackDepth];
			windowStart = stackStarts[stackDepth];
			source = stackSources[stackDepth];
			items = stateItems[state];

			return;
		}
	}

	/**
	 * A new screen starts with the cursor on its first item and takes the default flag triple for
	 * that screen.
	 */
	public final void pushState(int newState) {

		synchronized (GameController.lock) {
			stackStates[stackDepth] = state;
			stackOffsets[stackDepth] = offset;
			stackStarts[stackDepth] = windowStart;
			stackSources[stackDepth] = source;
			stackDepth++;
			state = newState;
			offset = 0;
			windowStart = 0;
			items = stateItems[state];

			source = stateSources[state];
		}
	}

	/**
	 * Rows to draw: items, text lines or settings, capped at windowSize.
	 */
	public final int visibleCount() {
		if (stateTypes[state] == 0) {
			return Math.min(items.length, windowSize);
		}
		if (stateTypes[state] == 1) {
			return Math.min(currentLabels.length, windowSize);
		}
		if (stateTypes[state] == 2) {
			return Math.min(cycleCounters.length, windowSize);
		}
		return 0;
	}

	public final String getTitle() {
		return Main.getStringArray(894666277)[state];
	}

	/**
	 * The index is relative to the window and is mapped through the screen's item id to a label.
	 */
	public final String getItemLabel(int index) {
		return Main.getStringArray(666476559)[items[windowStart + index]];
	}

	/**
	 * Compares against the window-relative offset, so index 0 is the top visible row.
	 */
	public final boolean isCursorAt(int index) {
		return index == offset;
	}

	/**
	 * Returns null for rows beyond the text, so the caller can stop drawing there.
	 */
	public final String getLabelAt(int index) {
		if (index + windowStart >= 0 && index + windowStart < currentLabels.length) {
			return currentLabels[index + windowStart];
		}
		return null;
	}
}
