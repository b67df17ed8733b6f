/*
 * Runs a client-side game state machine whose phase is the int state, driven by user commands, key
 * actions and server messages. Every shared field is read and written under GameController.lock.
 * Command 5 in state 0 places a bet (state 1). Server message 6 then delivers the grid, balance
 * and entries: any negative-coded entry offers a bonus (state 10), otherwise enterIdle picks state
 * 3 or 0. Command 8 requests a bonus round (state 11), and message 10 settles it into state 12, 13
 * or 14. Command 6 deals a card to guess against (state 6), command 1 sends the pick (state 5),
 * and message 8 reveals it as state 7, 8 or 9. Message 12 loads the line table.
 */
package unnamed;

import java.io.IOException;

import ru.kf.casino.Main;

public final class ScratchCardState extends GameBase
{
    /**
     * Current phase. It starts at 15 and is switched only by the handlers below.
     */
    public int state;
    public int multiplier;
    public int betUnit;
    private int betIndex;
    /**
     * handleAction command 8 steps through these 13 bet sizes in order, wrapping from 25 back to
     * 1.
     */
    private static final int[] BET_VALUES =
        {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 25};
    /**
     * Line table from message 12. Its length is the largest multiplier cycleMultiplier allows.
     */
    private short[][][] lines;
    /**
     * Five slot values, with -1 meaning cleared. placeBet fills them randomly, and message 6 and
     * handleResult reset them.
     */
    public byte[] slots;
    public byte[][] grid;
    public int count;
    /**
     * values, codes, flags and frames are parallel arrays of length count, rebuilt by each message
     * 6.
     */
    public int[] values;
    public int[] codes;
    public boolean[] flags;
    public short[][][] frames;
    public int negativeCount;
    public int anchor;
    public int selected;
    public int pick;
    /**
     * Five cards. Index 0 is the face-up reference card and 1 to 4 are the choices, and a suit of
     * -1 marks a face-down card.
     */
    public byte[] suits;
    public byte[] ranks;
    /**
     * Choice position from 0 to 3. The card it selects is at index cursor+1.
     */
    public int cursor;
    public byte[] results;
    public byte extra;
    public int delta;
    /**
     * Sum of the deltas over consecutive bonus rounds. It is reset to 0 only when message 6 offers
     * a bonus.
     */
    public int total;

    public int balance = 0;
    public int moreRounds = 0;
    /**
     * Set when the multiplier changes and cleared by an action with eventType 1.
     */
    public boolean dirty = false;

    /**
     * Each menu is a three-int array installed into GameController.instance.menuItems to match the
     * state being entered.
     */
    private static final int[] IDLE_MENU = {5, 0, 4};
    private static final int[] BET_MENU = {1, 0, 6};
    private static final int[] HINT_MENU = {6, 0, 2};
    private static final int[] PLAY_MENU = {8, 0, 0};
    private static final int[] STAND_MENU = {1, 0, 2};

    /**
     * Starts in state 15 with multiplier 1, the smallest bet, empty slots and a random 3x5 grid,
     * so there is something to show before any server data arrives.
     */
    public ScratchCardState(ServerConnection connection)
    {
        super(connection);
        synchronized (GameController.lock)
        {
            this.state = 15;
            this.multiplier = 1;
            this.betIndex = 0;
            this.betUnit = BET_VALUES[this.betIndex];
            this.grid = new byte[3][];
            this.slots = new byte[5];
            for (int i = 0; i < 5; i++) this.slots[i] = -1;
            for (int i = 0; i < 3; i++)
            {
                this.grid[i] = new byte[5];
                for (int j = 0; j < 5; j++)
                    this.grid[i][j] = (byte)Main.randomInRange(0, 9);
            }
            this.suits = new byte[5];
            this.ranks = new byte[5];
        }
    }

    /**
     * Sends a ready signal on every tick and drops any IO error, so a failed send simply waits for
     * the next tick.
     */
    public final void onTick()
    {
        try
        {
            this.connection.sendReady();
        }
        catch (IOException ignored)
        {
        }
    }

    /**
     * Bets only if credits cover multiplier*betUnit. For example, multiplier 3 with betUnit 5
     * needs at least 15 credits, and with fewer nothing is sent and the state is unchanged. The
     * state change happens under the lock, but the network send runs after the lock is released.
     */
    private void placeBet() throws IOException
    {
        if (GameController.instance.credits >= this.multiplier * this.betUnit)
        {
            synchronized (GameController.lock)
            {
                this.state = 1;
                for (int i = 0; i < 5; i++)
                    this.slots[i] = (byte)Main.randomInRange(0, 3);
                GameController.instance.menuItems = GameController.zeroFlags;
            }
            this.connection.sendPlaceBet(this.betUnit,
                (byte)MenuCursor.cycleCounters[2], this.multiplier);
        }
    }

    /**
     * Moves to state 5 and hides the menu until message 8 reveals the outcome.
     */
    private void pickCard() throws IOException
    {
        synchronized (GameController.lock)
        {
            this.state = 5;
            GameController.instance.menuItems = GameController.zeroFlags;
        }
        this.connection.sendPick((byte)MenuCursor.cycleCounters[2]);
    }

    /**
     * Moves to state 11, resets the animation frames and hides the menu. Message 10 then settles
     * the round.
     */
    private void playBonusRound() throws IOException
    {
        synchronized (GameController.lock)
        {
            this.state = 11;
            GameCanvas.instance.resetAnimFrames();
            GameController.instance.menuItems = GameController.zeroFlags;
        }
        this.connection.sendBonusRound((byte)MenuCursor.cycleCounters[2]);
    }

    public final void handleMessage(int command,
        PacketReader reader) throws IOException
    {
        synchronized (GameController.lock)
        {
            // The whole message is decoded while holding the lock, so readers never see partial
            // data. A negative length aborts with IOException before any array is allocated from
            // it.
            int i;
            switch (command)
            {
            case 6:
            {
                this.grid = reader.readByteMatrix();
                this.balance = reader.readInt();
                this.anchor = reader.readByte();
                this.count = reader.readShort();
                if (this.count < 0)
                    throw new IOException("Invalid count");
                this.values = new int[this.count];
                this.codes = new int[this.count];
                this.frames = new short[this.count][][];
                this.flags = new boolean[this.count];
                // For each entry the stream holds a short code, an int value, a short point count
                // and that many byte pairs. A negative code flags the entry and counts toward
                // negativeCount.
                this.negativeCount = 0;
                for (i = 0; i < this.count; i++)
                {
                    this.codes[i] = reader.readShort();
                    this.values[i] = reader.readInt();
                    short dataLen = reader.readShort();
                    if (dataLen < 0)
                        throw new IOException("Invalid count");
                    this.frames[i] = new short[dataLen][];
                    for (int j = 0; j < dataLen; j++)
                    {
                        this.frames[i][j] = new short[2];
                        this.frames[i][j][0] = (short)reader.readByte();
                        this.frames[i][j][1] = (short)reader.readByte();
                    }
                    if (this.codes[i] < 0)
                    {
                        this.flags[i] = true;
                        this.negativeCount++;
                    }
                    else this.flags[i] = false;
                }
                // wait releases the lock for up to 300 ms per slot, so other threads that
                // synchronize on it can run while each slot is cleared in turn, about 1.5 s in
                // all.
                for (i = 0; i < 5; i++)
                {
                    this.slots[i] = (byte)-1;
                    try
                    {
                        GameController.lock.wait(300L);
                    }
                    catch (InterruptedException ignored)
                    {
                    }
                }
                // For example, codes {-3, 4} give negativeCount 1, so the bonus is offered in
                // state 10 with a fresh total.
                if (this.negativeCount > 0)
                {
                    this.total = 0;
                    this.state = 10;
                    GameController.instance.menuItems = PLAY_MENU;
                }
                else this.enterIdle();
                break;
            }
            case 10:
            {
                this.results = new byte[3];
                this.results[0] = reader.readByte();
                this.results[1] = reader.readByte();
                this.results[2] = reader.readByte();
                this.extra = reader.readByte();
                // As in message 6, each wait frees the lock for up to 300 ms before the next
                // animation frame is cleared.
                for (i = 0; i < 4; i++)
                {
                    try
                    {
                        GameController.lock.wait(300L);
                    }
                    catch (InterruptedException ignored)
                    {
                    }
                    GameCanvas.instance.animFrameIndex[i] = -1;
                }
                this.delta = reader.readInt();
                this.total += this.delta;
                this.moreRounds = reader.readByte();
                // The sign of the round's delta chooses the result state. For example, delta -20
                // gives 12, delta 15 gives 13 and 0 gives 14.
                if (this.delta < 0) this.state = 12;
                else if (this.delta > 0) this.state = 13;
                else this.state = 14;
                // With moreRounds > 0, PLAY_MENU stays, and command 1 in states 12 to 14 plays
                // another bonus round instead of going idle.
                if (this.moreRounds > 0)
                    GameController.instance.menuItems = PLAY_MENU;
                else GameController.instance.menuItems =
                    GameController.defaultFlags;
                break;
            }
            case 8:
            {
                pick = reader.readByte();
                this.anchor = reader.readByte();
                this.balance = reader.readInt();
                this.moreRounds = reader.readByte();
                // The picked card takes the server's rank and a random suit, redrawn until it
                // differs from the reference card's suit.
                this.ranks[this.cursor + 1] = (byte)pick;
                do
                {
                    this.suits[this.cursor + 1] =
                        (byte)Main.randomInRange(0, 4);
                }
                while (this.suits[0] == this.suits[
                    this.cursor + 1]);
                // Every other choice card gets a random suit and rank, redrawn until no other
                // position holds the same pair. Positions not yet redrawn still hold their earlier
                // values in that comparison.
                for (i = 1; i < 5; i++)
                {
                    if (i == this.cursor + 1) continue;
                    // redraw until the card differs from every other card
                    unique:
                    while (true)
                    {
                        this.suits[i] = (byte)Main.randomInRange(0, 4);
                        this.ranks[i] = (byte)Main.randomInRange(0, 13);
                        for (int k = 0; k < 5; k++)
                        {
                            if (k == i || this.suits[i] != this.suits[k]
                                || this.ranks[i] != this.ranks[k])
                                continue;
                            continue unique;
                        }
                        break;
                    }
                }
                GameController.instance.menuItems =
                    (this.moreRounds > 0) ? HINT_MENU
                        : GameController.pendingFlags;
                // The pick is compared with the reference rank. For example, selected 7 with pick
                // 10 gives state 8, an equal pick gives 9, and a lower pick gives state 7, which
                // always installs pendingFlags even when moreRounds is positive.
                if (this.pick > this.selected) this.state = 8;
                else if (this.pick == this.selected) this.state = 9;
                else
                {
                    this.state = 7;
                    GameController.instance.menuItems =
                        GameController.pendingFlags;
                }
                break;
            }
            case 12:
                short lineCount = reader.readShort();
                if (lineCount < 0)
                    throw new IOException("Invalid count");
                this.lines = new short[lineCount][][];
                for (i = 0; i < lineCount; i++)
                {
                    short pointCount = reader.readShort();
                    if (pointCount < 0)
                        throw new IOException("Invalid count");
                    this.lines[i] = new short[pointCount][];
                    for (int k = 0; k < pointCount; k++)
                    {
                        this.lines[i][k] = new short[2];
                        this.lines[i][k][0] = (short)reader.readByte();
                        this.lines[i][k][1] = (short)reader.readByte();
                    }
                }
                // Loading the line table ends in idle state 0.
                this.state = 0;
                GameController.instance.menuItems = IDLE_MENU;
                break;
            }
        }
    }

    private void enterIdle()
    {
        synchronized (GameController.lock)
        {
            GameCanvas.instance.clearHighlight();
            // Idle with a positive balance goes to state 3 with the bet menu, otherwise to state
            // 0.
            if (this.balance > 0)
            {
                this.state = 3;
                GameController.instance.menuItems = BET_MENU;
            }
            else
            {
                this.state = 0;
                GameController.instance.menuItems = IDLE_MENU;
            }
        }
    }

    private void cycleBet()
    {
        synchronized (GameController.lock)
        {
            this.betIndex++;
            if (this.betIndex >= BET_VALUES.length)
                this.betIndex = 0;
            this.betUnit = BET_VALUES[this.betIndex];
        }
    }

    private void cycleMultiplier()
    {
        synchronized (GameController.lock)
        {
            this.multiplier++;
            // Wraps after lines.length. For example, with five lines, 5 becomes 1.
            if (this.multiplier > this.lines.length)
                this.multiplier = 1;
            this.dirty = true;
        }
    }

    public final void handleCommand(int command)
    {
        // Any exception from a handler or send is swallowed, so a failed command leaves whatever
        // state it had already set.
        try
        {
            switch (command)
            {
            case 1:
                // Command 1 depends on the state. After a result it plays another bonus round while
                // moreRounds allows, otherwise it goes through enterIdle. In the other listed
                // states it returns to idle in state 0.
                if (this.state == 14 || this.state == 12
                    || this.state == 13 || this.state == 10)
                {
                    if (this.moreRounds > 0) this.playBonusRound();
                    else this.enterIdle();
                    return;
                }
                if (this.state == 3)
                {
                    GameCanvas.instance.clearHighlight();
                    this.state = 0;
                    GameController.instance.menuItems = IDLE_MENU;
                    return;
                }
                if (this.state == 2)
                {
                    this.state = 0;
                    GameController.instance.menuItems = IDLE_MENU;
                    return;
                }
                if (this.state == 6)
                {
                    this.pickCard();
                    return;
                }
                if (this.state == 16)
                {
                    GameCanvas.instance.clearHighlight();
                    this.state = 0;
                    GameController.instance.menuItems = IDLE_MENU;
                    return;
                }
                if (this.state == 7 || this.state == 8
                    || this.state == 9)
                {
                    this.state = 0;
                    GameCanvas.instance.clearHighlight();
                    GameController.instance.menuItems = IDLE_MENU;
                }
                return;
            case 2:
                synchronized (GameController.lock)
                {
                    if (this.state == 6 || this.state == 8
                        || this.state == 7 || this.state == 9)
                    {
                        this.state = 0;
                        GameCanvas.instance.clearHighlight();
                        GameController.instance.menuItems = IDLE_MENU;
                    }
                }
                return;
            case 4:
                // Clears the key handler's stack, pushes key state 6 and enables the menu.
                GameController.instance.keyHandler.stackDepth = 0;
                GameController.instance.keyHandler.pushState(6);
                GameController.instance.menuEnabled = true;
                break;
            case 5:
                // Commands to bet are ignored outside state 0. With no credits at all the game is
                // started again instead of betting.
                if (this.state != 0) return;
                if (GameController.instance.credits == 0)
                {
                    GameController.instance.startGame();
                    return;
                }
                this.placeBet();
                break;
            case 6:
                synchronized (GameController.lock)
                {
                    // The reference card takes anchor from the last message 6 or 8 as its rank,
                    // and the four choice cards are turned face down.
                    this.selected = this.anchor;
                    this.suits[0] = (byte)Main.randomInRange(0, 4);
                    this.ranks[0] = (byte)this.selected;
                    for (int i = 1; i < 5; i++)
                    {
                        this.suits[i] = (byte)-1;
                        this.ranks[i] = 0;
                    }
                    this.state = 6;
                    GameController.instance.menuItems = STAND_MENU;
                }
                return;
            case 8:
                this.playBonusRound();
                break;
            default:
                return;
            }
        }
        catch (Exception ignored)
        {
        }
    }

    public final void handleAction(int cmd, int eventType)
    {
        // eventType 1 only clears dirty. Only eventType 0 drives the bet, multiplier and cursor
        // controls.
        if (eventType == 1) this.dirty = false;
        if (eventType != 0) return;
        switch (this.state)
        {
        case 0:
            if (cmd == 8)
            {
                this.cycleBet();
                return;
            }
            if (cmd == 9)
            {
                this.cycleMultiplier();
                return;
            }
            break;
        case 6:
            if (cmd == 2)
            {
                // Left and right move the cursor and clamp it to 0..3, so it always selects one of
                // cards 1 to 4.
                synchronized (GameController.lock)
                {
                    --this.cursor;
                    if (this.cursor < 0)
                        this.cursor = 0;
                }
                return;
            }
            if (cmd == 3)
            {
                synchronized (GameController.lock)
                {
                    ++this.cursor;
                    if (this.cursor > 3)
                        this.cursor = 3;
                }
            }
        }
    }

    public final boolean handleResult(int result)
    {
        synchronized (GameController.lock)
        {
            // Result 9 zeroes credits. Any other nonzero result resets to state 16 with empty slots
            // and a fresh grid. Only result 0 returns true.
            if (result == 9)
            {
                GameController.instance.credits = 0;
                return false;
            }
            if (result != 0)
            {
                this.state = 16;
                GameController.instance.menuItems = GameController.defaultFlags;
                for (int i = 0; i < 5; i++)
                    this.slots[i] = (byte)-1;
                for (int i = 0; i < 3; i++)
                {
                    this.grid[i] = new byte[5];
                    for (int j = 0; j < 5; j++)
                        this.grid[i][j] = (byte)Main.randomInRange(0, 9);
                }
                return false;
            }
            return true;
        }
    }
}
