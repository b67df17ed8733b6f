/*
 * Checks the start-up order, menu moves, exit and settings that persist across starts. The first
 * test uses startOnly so it can watch the early states before the main menu appears. The others
 * use start, which clears record stores, or restart, which keeps them. Labels and titles are
 * compared with entries of Main's string arrays.
 */
package ru.kf.casino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.kf.casino.Phone.*;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1 to 3: the start, the menus and the settings. */
public class MenuTest
{
    @Test
    public void startShowsIntroThenSplashThenMainMenu() throws Exception
    {
        // startOnly does not wait, so state -2 can be seen before it moves on to -1 and then the
        // main menu.
        startOnly();
        Phone p = new Phone();
        p.await("intro", () -> stat("unnamed.GameCanvas", "game") != null);
        assertEquals(-2, p.state());
        p.awaitState(-1);
        p.await("main menu", () -> p.menuOpen());
        assertEquals(strings(894666277)[0], p.title());
        String[] labels = strings(666476559);
        String[] shown = new String[4];
        for (int i = 0; i < 4; i++) shown[i] = (String) call(p.menu(), "getItemLabel", i);
        // The main menu shows four items, string array entries 0, 1, 7 and 2, in that order.
        assertArrayEquals(new String[] {labels[0], labels[1], labels[7], labels[2]}, shown);
        assertTrue(Arrays.asList(MIDletBridge.getRecordStoreManager().listRecordStores())
            .contains(string(-1986303398)));
    }

    @Test
    public void menusMoveWrapOpenScrollAndGoBack() throws Exception
    {
        Phone p = start();
        String[] labels = strings(666476559);
        // UP from the first item wraps to the last, and DOWN wraps back.
        p.press(UP);
        assertEquals(labels[2], p.cursorLabel());
        p.press(DOWN);
        assertEquals(labels[0], p.cursorLabel());
        p.press(DOWN, 2);
        p.press(FIRE);
        assertEquals(strings(894666277)[3], p.title());
        p.press(LEFT_SOFT);
        assertEquals(4, p.menuState());
        String[] help = strings(883495614);
        assertEquals(help[0], call(p.menu(), "getLabelAt", 0));
        // Two DOWN presses scroll the list so help[2] is at the top; UP scrolls back by one.
        p.press(DOWN, 2);
        assertEquals(help[2], call(p.menu(), "getLabelAt", 0));
        p.press(UP);
        assertEquals(help[1], call(p.menu(), "getLabelAt", 0));
        p.press(RIGHT_SOFT);
        assertEquals(3, p.menuState());
        p.press(CLEAR);
        assertEquals(0, p.menuState());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        Phone p = start();
        // The MIDlet is captured before exit so the wait can see the current MIDlet change.
        Object midlet = get(p.canvas(), "midlet");
        p.press(UP);
        p.press(FIRE);
        p.await("MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void settingsCycleAndHoldAfterRestart() throws Exception
    {
        start();
        Phone p = restart();
        p.press(DOWN);
        p.press(FIRE);
        assertEquals(1, p.menuState());
        // Cloned because the field's array changes in place, and the expected values must not
        // change with it.
        int[] counters = ((int[]) stat("unnamed.MenuCursor", "cycleCounters")).clone();
        p.press(FIRE);
        // The first counter flips between 0 and 1.
        counters[0] = 1 - counters[0];
        assertArrayEquals(counters, (int[]) stat("unnamed.MenuCursor", "cycleCounters"));
        p.press(DOWN, 2);
        // Seven presses on the third item step its counter by 7, which is +2 modulo 5; for example
        // 4 becomes 1.
        p.press(LEFT_SOFT, 5 + 2);
        counters[2] = (counters[2] + 2) % 5;
        assertArrayEquals(counters, (int[]) stat("unnamed.MenuCursor", "cycleCounters"));
        p.press(RIGHT_SOFT);
        assertEquals(0, p.menuState());
        // restart reads the counters back from the record store.
        restart();
        assertArrayEquals(counters, (int[]) stat("unnamed.MenuCursor", "cycleCounters"));
    }
}
