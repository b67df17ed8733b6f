/*
 * Opens blackjack before each test and scripts the deck through deal, which the Scripted server
 * hands out in place of a shuffled one. deal presses LEFT_SOFT and waits for sub-state 4.
 * awaitPayout waits for sub-state 5, then checks payout and credits. In handValues, index 0 holds
 * the dealer's hand and the later indices the player's. Credit figures read as 1000, minus the
 * stakes, plus what is paid back.
 */
package ru.kf.casino;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static ru.kf.casino.Phone.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** Job 9: blackjack against the stand-in, dealt from a scripted deck. */
public class BlackjackTest extends GameTest
{
    @Before
    public void openBlackjack() throws Exception
    {
        open(1);
    }

    /** Deals from a deck of the given ranks, all spades, the dealer's up card first. */
    private void deal(int... ranks) throws Exception
    {
        List<int[]> deck = new ArrayList<int[]>();
        for (int rank : ranks) deck.add(new int[] {1, rank});
        server.deck = deck;
        p.press(LEFT_SOFT);
        p.awaitSubState(4);
    }

    private int[] hands() throws Exception
    {
        return (int[]) get(p.sub(), "handValues");
    }

    /** Waits for the payout and checks it and the credits. */
    private void awaitPayout(int payout, int credits) throws Exception
    {
        p.awaitSubState(5);
        assertEquals(payout, getInt(p.sub(), "payout"));
        p.await("credits", () -> p.credits() == credits);
    }

    @Test
    public void chipsSetTheBetUpTo50() throws Exception
    {
        // RIGHT and FIRE add a chip worth 4 to the bet of 2 already in place, giving 6. Three
        // presses of '7' stop at 50, with chip counts 1, 0, 0 and 3.
        p.press(RIGHT);
        p.press(FIRE);
        assertEquals(2 + 4, getInt(p.sub(), "betAmount"));
        p.press('7', 3);
        assertEquals(50, getInt(p.sub(), "betAmount"));
        assertArrayEquals(new int[] {1, 0, 0, 3}, (int[]) get(p.sub(), "chipCounts"));
    }

    @Test
    public void dealHitAndStandToThePayout() throws Exception
    {
        // The player's 5 and 6 make 11, and '1' draws the 9 to make 20. The dealer's 10 and 7 make
        // 17. Against a bet of 2 this pays 2 net, so credits end at 1000 - 2 + 4.
        deal(10, 5, 6, 9, 7);
        assertEquals(11, hands()[1]);
        // With unpaired cards '3' leaves the state at 4. With 8 and 8 in splitPlaysBothHands the
        // same key splits.
        p.press('3');
        assertEquals(4, p.subState());
        p.press('1');
        assertEquals(20, hands()[1]);
        p.press(LEFT_SOFT);
        awaitPayout(2, 1000 - 2 + 4);
        assertEquals(17, hands()[0]);
        p.press(FIRE);
        p.awaitSubState(4);
    }

    @Test
    public void leftWithNoActionOfferedKeepsTheCursorInPlace() throws Exception
    {
        deal(5, 10, 5, 6, 10, 2);
        p.press('1');
        assertEquals(21, hands()[1]);
        // With the hand at 21, painting before and after LEFT must not throw, and FIRE must leave
        // the state at 4.
        p.paint();
        p.press(LEFT);
        p.paint();
        p.press(FIRE);
        assertEquals(4, p.subState());
        p.press(LEFT_SOFT);
        awaitPayout(2, 1000 - 2 + 4);
    }

    @Test
    public void doubleTakesOneCardAndEndsTheHand() throws Exception
    {
        deal(10, 5, 6, 10, 7);
        // UP doubles the bet to 4 and draws only the 10, making 21. The hand ends without a stand
        // and pays back 8.
        p.press(UP);
        assertEquals(21, hands()[1]);
        awaitPayout(4, 1000 - 4 + 8);
    }

    @Test
    public void splitPlaysBothHands() throws Exception
    {
        // After splitting the 8s, handCount counts three hands including the dealer's. The first
        // hand draws 10 to make 18 and the second draws 9 to make 17, against the dealer's 17. The
        // two bets of 2 return 4 and 2.
        deal(10, 8, 8, 10, 9, 7);
        p.press('3');
        p.awaitSubState(4);
        assertEquals(3, getInt(p.sub(), "handCount"));
        p.press('1');
        p.press(LEFT_SOFT);
        assertEquals(2, getInt(p.sub(), "activeHand"));
        p.press('1');
        assertEquals(18, hands()[1]);
        assertEquals(17, hands()[2]);
        p.press(LEFT_SOFT);
        awaitPayout(2, 1000 - 4 + 4 + 2);
    }

    @Test
    public void surrenderAfterASplitReturnsHalfOfBothBets() throws Exception
    {
        deal(10, 8, 8, 7);
        p.press('3');
        p.awaitSubState(4);
        // DOWN surrenders both split hands, returning 1 of each stake of 2: payout -2, credits
        // 1000 - 4 + 2.
        p.press(DOWN);
        awaitPayout(-2, 1000 - 4 + 2);
    }

    @Test
    public void insurancePaysOnTheDealersBlackjack() throws Exception
    {
        deal(1, 9, 8, 13);
        // '9' places an insurance bet of 1 against the dealer's first card of 1. The hand ends
        // with payout 0 and credits back at 1000.
        p.press('9');
        assertEquals(1, getInt(p.sub(), "insuranceBet"));
        p.press(LEFT_SOFT);
        awaitPayout(0, 1000);
    }

    @Test
    public void serverErrorShowsTheErrorAndOkReturnsToTheBet() throws Exception
    {
        // With the session gone, the deal request fails into sub-state 3, and a second LEFT_SOFT
        // returns to the bet state 0.
        loseSession();
        p.press(LEFT_SOFT);
        assertEquals(3, p.subState());
        p.press(LEFT_SOFT);
        assertEquals(0, p.subState());
    }
}
