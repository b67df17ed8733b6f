/*
 * Drives the slot game through key presses and checks the client's fields and credits against
 * values queued on the server. Each test starts on game 0. It queues the values the server will
 * draw with server.script before the key press that sends the request. It then waits for the
 * expected sub-state and reads the fields with get.
 */
package ru.kf.casino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.kf.casino.Phone.*;

import org.junit.Before;
import org.junit.Test;

/** Jobs 6, 7, 8 and 10: the slot machine, double-up, the bonus round and the in-game menu. */
public class SlotTest extends GameTest
{
    @Before
    public void openSlot() throws Exception
    {
        open(0);
    }

    /** Spins once at bet 1 over one line and waits for the reels to stop. */
    private void spin(int[][] grid, int dealerRank, int state) throws Exception
    {
        // Values are queued in the order the server's spin draws them: the fifteen grid digits row
        // by row, then the dealer rank used for double-up.
        for (int[] row : grid) server.script(row);
        server.script(dealerRank);
        p.press(LEFT_SOFT);
        p.awaitSubState(state);
        assertArrayEquals(new byte[] {-1, -1, -1, -1, -1}, (byte[]) get(p.sub(), "slots"));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 5; col++)
                assertEquals(grid[row][col], ((byte[][]) get(p.sub(), "grid"))[row][col]);
    }

    @Test
    public void linesArriveAndKeysCycleBetAndLines() throws Exception
    {
        assertEquals(9, ((short[][][]) get(p.sub(), "lines")).length);
        p.press('1');
        p.press('3', 9);
        assertEquals(2, getInt(p.sub(), "betUnit"));
        assertEquals(1, getInt(p.sub(), "multiplier"));
    }

    @Test
    public void spinShowsTheServersGridWinsAndCredits() throws Exception
    {
        spin(new int[][] {{0, 1, 2, 3, 4}, {3, 3, 3, 3, 3}, {5, 6, 7, 0, 1}}, 5, 3);
        assertEquals(12, getInt(p.sub(), "balance"));
        assertArrayEquals(new int[] {0}, (int[]) get(p.sub(), "codes"));
        p.await("credits", () -> p.credits() == 1000 - 1 + 12);
    }

    @Test
    public void tooFewCreditsSendNothing() throws Exception
    {
        p.press('1', 12);
        p.press('3', 8);
        for (int i = 0; i < 4; i++)
        {
            p.press(LEFT_SOFT);
            assertEquals(0, p.subState());
        }
        // Four spins leave 1000 - 4 * 25 * 9 = 100 credits, less than the 225 that one more spin
        // needs, so the fifth press must send no request and change nothing.
        p.await("credits", () -> p.credits() == 1000 - 4 * 25 * 9);
        p.press(LEFT_SOFT);
        assertEquals(0, p.subState());
        assertEquals(1000 - 4 * 25 * 9, p.credits());
    }

    @Test
    public void doubleUpWinsDrawsAndLoses() throws Exception
    {
        spin(new int[][] {{0, 1, 2, 3, 4}, {3, 3, 3, 3, 3}, {5, 6, 7, 0, 1}}, 5, 3);
        p.press(RIGHT_SOFT);
        p.awaitSubState(6);
        assertEquals(5, ((byte[]) get(p.sub(), "ranks"))[0]);
        p.paint();
        p.press(RIGHT);
        // The drawn 9 beats the dealer's 5, so the stake of 12 is added to give 1011 + 12 and the
        // stake doubles to 24; 7 becomes the next dealer rank.
        server.script(9, 7);
        p.press(FIRE);
        p.awaitSubState(8);
        assertEquals(9, ((byte[]) get(p.sub(), "ranks"))[2]);
        assertEquals(24, getInt(p.sub(), "balance"));
        p.paint();
        p.await("credits", () -> p.credits() == 1011 + 12);
        p.press(LEFT_SOFT);
        // 7 against the dealer's 7 is a draw, so the stake and credits stay as they are and 3
        // becomes the next dealer rank.
        server.script(7, 3);
        p.press(FIRE);
        p.awaitSubState(9);
        p.press(LEFT_SOFT);
        // 1 is under the dealer's 3 and loses, so the 24 stake is taken, leaving 999, and the
        // stake drops to zero.
        server.script(1, 3);
        p.press(FIRE);
        p.awaitSubState(7);
        p.await("credits", () -> p.credits() == 1023 - 24);
        p.press(FIRE);
        p.awaitSubState(0);
    }

    @Test
    public void bonusRoundPlaysToItsEnd() throws Exception
    {
        // Three 8s in the top row trigger three bonus rounds; the middle row has no run, so no
        // line wins and the credits fall to 1000 - 1 = 999.
        spin(new int[][] {{8, 8, 8, 0, 1}, {2, 3, 4, 5, 6}, {0, 1, 2, 3, 4}}, 5, 10);
        // Each round takes four values, three player digits and then the dealer's: 5, 6, 7 against
        // 6 nets 0, 9, 9, 9 against 0 gives +3, and 0, 0, 0 against 9 gives -3, so the total stays
        // 0 and the credits stay at 999.
        server.script(5, 6, 7, 6, 9, 9, 9, 0, 0, 0, 0, 9);
        p.press(LEFT_SOFT);
        p.awaitSubState(14);
        p.press(LEFT_SOFT);
        p.awaitSubState(13);
        p.press(FIRE);
        p.awaitSubState(12);
        assertEquals(0, getInt(p.sub(), "moreRounds"));
        assertEquals(0, getInt(p.sub(), "total"));
        p.await("credits", () -> p.credits() == 999);
        p.press(FIRE);
        p.awaitSubState(0);
    }

    @Test
    public void inGameMenuResumesChangesSettingsAndEndsTheSession() throws Exception
    {
        p.press(RIGHT_SOFT);
        assertTrue(p.menuOpen());
        assertEquals(6, p.menuState());
        p.press(FIRE);
        assertFalse(p.menuOpen());
        p.press(RIGHT_SOFT);
        p.press(DOWN, 2);
        p.press(FIRE);
        p.press(DOWN, 2);
        p.press(FIRE);
        p.press(CLEAR);
        assertEquals(6, p.menuState());
        // The server gives a new account credits only in the demo currency, so the client is
        // expected to show 0 after switching to another currency.
        p.await("no funds in the new currency", () -> p.credits() == 0);
        p.press(UP);
        p.press(FIRE);
        assertEquals(0, p.menuState());
        assertEquals(0, p.state());
        assertFalse((Boolean) get(p.game(), "connection.connected"));
    }

    @Test
    public void serverErrorShowsTheErrorAndOkReturnsToTheGame() throws Exception
    {
        // Without a session the server answers the spin with FAILED, which is expected to show
        // sub-state 16.
        loseSession();
        p.press(LEFT_SOFT);
        assertEquals(16, p.subState());
        p.press(LEFT_SOFT);
        assertEquals(0, p.subState());
    }
}
