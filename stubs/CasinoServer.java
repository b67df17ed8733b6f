/*
 * Stand-in for the casino server: the real one is a game's server that cannot be had here, so
 * this plain stand-in lets the client's code run. It speaks the client's protocol, as
 * ServerConnection, PacketWriter and PacketReader write and read it, on the JDK's own HTTP server
 * at 127.0.0.1:8765 (the port in the client's string table) and computes every answer from the
 * requests and its own state, held in memory: accounts, sessions, credits, slot spins, double-up,
 * bonus rounds and blackjack. It takes no payments.
 *
 * Start: java stubs/CasinoServer.java [port] [download folder, default stubs/files]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class CasinoServer
{
    /** Currency ids, as the client sends them for its setting index 0..4; 0 is demo credits. */
    static final int[] CURRENCIES = {0, 643, 978, 840, 826};
    static final int STARTING_STAKE = 1000;
    /** Three or more of this digit anywhere on the grid trigger the bonus round. */
    static final int BONUS_DIGIT = 8;
    static final int BONUS_ROUNDS = 3;
    /** The nine line shapes: the row of each of the five columns. */
    static final int[][] LINES = {
        {1, 1, 1, 1, 1}, {0, 0, 0, 0, 0}, {2, 2, 2, 2, 2}, {0, 1, 2, 1, 0}, {2, 1, 0, 1, 2},
        {0, 0, 1, 0, 0}, {2, 2, 1, 2, 2}, {1, 2, 2, 2, 1}, {1, 0, 0, 0, 1}};
    /** Result codes: entries of the client's string array -1753570760. */
    static final int OK = 0, FAILED = 1, BAD_REQUEST = 2, LOGIN_TAKEN = 3, BAD_LOGIN = 4,
        BAD_BET = 6, BAD_CURRENCY = 8, NO_FUNDS = 9;

    static final class Account
    {
        String pin;
        int[] credits = new int[CURRENCIES.length];
    }

    static final class Hand
    {
        List<int[]> cards = new ArrayList<int[]>();
        int bet;
        boolean done;
    }

    static final class Session
    {
        Account account;
        int slotBet, stake, dealerRank, bonusRounds;
        List<int[]> deck, dealer;
        List<Hand> hands;
        /** The blackjack round's: it stakes and pays out in the currency it was dealt in. */
        int active, bet, insurance, currency;
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Random random = new Random();
    private final File files;
    private HttpServer http;

    public CasinoServer(File files)
    {
        this.files = files;
    }

    public static void main(String[] args) throws IOException
    {
        new CasinoServer(new File(args.length > 1 ? args[1] : "stubs/files"))
            .start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("casino server stand-in on 127.0.0.1");
    }

    public void start(int port) throws IOException
    {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/casino", e -> {
            byte[] body;
            try (DataInputStream in = new DataInputStream(e.getRequestBody()))
            {
                body = command(in);
            }
            catch (IOException ex)
            {
                body = reply("", FAILED, null);
            }
            send(e, 200, body);
        });
        http.createContext("/files/", e -> {
            String name = e.getRequestURI().getPath().substring("/files/".length());
            File file = new File(files, name);
            if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile())
                send(e, 404, new byte[0]);
            else send(e, 200, Files.readAllBytes(file.toPath()));
        });
        http.start();
    }

    public void stop()
    {
        http.stop(0);
    }

    private static void send(HttpExchange e, int status, byte[] body) throws IOException
    {
        e.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = e.getResponseBody())
        {
            out.write(body);
        }
    }

    /** A random number from 0 up to but not including n. */
    protected int roll(int n)
    {
        return random.nextInt(n);
    }

    /** A new shuffled deck of 52 cards, {suit 1..4, rank 1..13}, dealt from the front. */
    protected List<int[]> shuffledDeck()
    {
        List<int[]> deck = new ArrayList<int[]>();
        for (int suit = 1; suit <= 4; suit++)
            for (int rank = 1; rank <= 13; rank++)
                deck.add(new int[] {suit, rank});
        for (int i = deck.size() - 1; i > 0; i--)
            deck.set(i, deck.set(roll(i + 1), deck.get(i)));
        return deck;
    }

    private static String readString(DataInputStream in) throws IOException
    {
        byte[] b = new byte[in.readShort()];
        in.readFully(b);
        return new String(b, "ISO-8859-1");
    }

    /** The reply body: raw marker 12 34 56 78, then hex of session id, result and messages. */
    private static byte[] reply(String sessionId, int result, byte[] messages) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(sessionId.length());
        out.writeBytes(sessionId);
        out.writeShort(result);
        if (result == OK && messages != null) out.write(messages);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes.toByteArray())
            hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        byte[] text = hex.toString().getBytes("US-ASCII");
        byte[] body = new byte[4 + text.length];
        body[0] = 0x12;
        body[1] = 0x34;
        body[2] = 0x56;
        body[3] = 0x78;
        System.arraycopy(text, 0, body, 4, text.length);
        return body;
    }

    private synchronized byte[] command(DataInputStream in) throws IOException
    {
        String tag = readString(in);
        String sessionId = tag.startsWith("nokia_") ? tag.substring(6) : "";
        int code = in.readShort();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        Session s = sessions.get(sessionId);
        int result;
        if (code == 1)
        {
            String login = readString(in);
            readString(in); // password
            readString(in); // e-mail
            String pin = readString(in);
            if (accounts.containsKey(login)) result = LOGIN_TAKEN;
            else
            {
                Account a = new Account();
                a.pin = pin;
                a.credits[0] = STARTING_STAKE;
                accounts.put(login, a);
                result = OK;
            }
        }
        else if (code == 2)
        {
            readString(in); // client id
            Account a = accounts.get(readString(in));
            if (a == null || !a.pin.equals(readString(in))) result = BAD_LOGIN;
            else
            {
                s = new Session();
                s.account = a;
                sessionId = UUID.randomUUID().toString().replace("-", "");
                sessions.put(sessionId, s);
                result = OK;
            }
        }
        else if (s == null) result = FAILED;
        else if (code >= 13) result = blackjack(code, in, out, s);
        else result = slot(code, in, out, s);
        System.out.println("command " + code + ": result " + result
            + (s == null ? "" : ", credits " + java.util.Arrays.toString(s.account.credits)));
        return reply(sessionId, result, bytes.toByteArray());
    }

    private static int currencyIndex(int id)
    {
        for (int i = 0; i < CURRENCIES.length; i++)
            if (CURRENCIES[i] == id) return i;
        return -1;
    }

    private static void writeCredits(DataOutputStream out, int credits) throws IOException
    {
        out.writeShort(4);
        out.writeByte(0);
        out.writeInt(credits);
    }

    private static void writeCells(DataOutputStream out, List<int[]> cells) throws IOException
    {
        out.writeShort(cells.size());
        for (int[] cell : cells)
        {
            out.writeByte(cell[0]);
            out.writeByte(cell[1]);
        }
    }

    /** Commands 3 (currency), 5 (spin), 7 (double-up), 9 (bonus round) and 11 (line shapes). */
    private int slot(int code, DataInputStream in, DataOutputStream out, Session s) throws IOException
    {
        int[] credits = s.account.credits;
        if (code == 11)
        {
            out.writeShort(12);
            out.writeShort(LINES.length);
            for (int[] line : LINES)
            {
                out.writeShort(line.length);
                for (int col = 0; col < line.length; col++)
                {
                    out.writeByte(col);
                    out.writeByte(line[col]);
                }
            }
            return OK;
        }
        int bet = code == 5 ? in.readInt() : 0;
        int cur = currencyIndex(in.readShort());
        if (cur < 0) return BAD_CURRENCY;
        if (code == 3)
        {
            if (credits[cur] <= 0) return NO_FUNDS;
            writeCredits(out, credits[cur]);
            return OK;
        }
        if (code == 5)
        {
            int lines = in.readByte();
            if (bet <= 0 || lines < 1 || lines > LINES.length) return BAD_BET;
            if (credits[cur] < bet * lines) return NO_FUNDS;
            credits[cur] -= bet * lines;
            int[][] grid = new int[3][5];
            List<int[]> bonusCells = new ArrayList<int[]>();
            for (int row = 0; row < 3; row++)
                for (int col = 0; col < 5; col++)
                    if ((grid[row][col] = roll(9)) == BONUS_DIGIT) bonusCells.add(new int[] {col, row});
            ByteArrayOutputStream entryBytes = new ByteArrayOutputStream();
            DataOutputStream entries = new DataOutputStream(entryBytes);
            int count = 0, win = 0;
            for (int i = 0; i < lines; i++)
            {
                int digit = grid[LINES[i][0]][0], run = 1;
                while (run < 5 && grid[LINES[i][run]][run] == digit) run++;
                if (run < 3) continue;
                List<int[]> cells = new ArrayList<int[]>();
                for (int col = 0; col < run; col++) cells.add(new int[] {col, LINES[i][col]});
                int prize = bet * (digit + 1) * (run - 2);
                entries.writeShort(i);
                entries.writeInt(prize);
                writeCells(entries, cells);
                win += prize;
                count++;
            }
            if (bonusCells.size() >= 3)
            {
                entries.writeShort(-1);
                entries.writeInt(0);
                writeCells(entries, bonusCells);
                count++;
                s.bonusRounds = BONUS_ROUNDS;
            }
            credits[cur] += win;
            s.stake = win;
            s.slotBet = bet;
            s.dealerRank = roll(13);
            out.writeShort(6);
            out.writeShort(3);
            out.writeShort(5);
            for (int[] row : grid)
                for (int digit : row) out.writeByte(digit);
            out.writeInt(win);
            out.writeByte(s.dealerRank);
            out.writeShort(count);
            out.write(entryBytes.toByteArray());
        }
        else if (code == 7)
        {
            if (s.stake <= 0) return BAD_REQUEST;
            int picked = roll(13);
            if (picked > s.dealerRank)
            {
                credits[cur] += s.stake;
                s.stake *= 2;
            }
            else if (picked < s.dealerRank)
            {
                credits[cur] = Math.max(0, credits[cur] - s.stake);
                s.stake = 0;
            }
            s.dealerRank = roll(13);
            out.writeShort(8);
            out.writeByte(picked);
            out.writeByte(s.dealerRank);
            out.writeInt(s.stake);
            out.writeByte(s.stake > 0 ? 1 : 0);
        }
        else if (code == 9)
        {
            if (s.bonusRounds <= 0) return BAD_REQUEST;
            s.bonusRounds--;
            int[] digits = {roll(10), roll(10), roll(10)};
            int dealer = roll(10), delta = 0;
            for (int digit : digits)
                delta += digit > dealer ? s.slotBet : digit < dealer ? -s.slotBet : 0;
            credits[cur] = Math.max(0, credits[cur] + delta);
            out.writeShort(10);
            for (int digit : digits) out.writeByte(digit);
            out.writeByte(dealer);
            out.writeInt(delta);
            out.writeByte(s.bonusRounds);
        }
        else return BAD_REQUEST;
        writeCredits(out, credits[cur]);
        return OK;
    }

    static int value(List<int[]> cards)
    {
        int total = 0, aces = 0;
        for (int[] card : cards)
        {
            total += card[1] == 1 ? 11 : Math.min(card[1], 10);
            if (card[1] == 1) aces++;
        }
        for (; total > 21 && aces > 0; aces--) total -= 10;
        return total;
    }

    /** A two-card 21. */
    static boolean blackjack(List<int[]> cards)
    {
        return value(cards) == 21 && cards.size() == 2;
    }

    private static void writeCard(DataOutputStream out, int[] card) throws IOException
    {
        out.writeByte(card[0]);
        out.writeByte(card[1]);
    }

    /** One card to the hand: message 22. */
    private static void draw(DataOutputStream out, Session s, Hand hand) throws IOException
    {
        int[] card = s.deck.remove(0);
        hand.cards.add(card);
        out.writeShort(22);
        writeCard(out, card);
    }

    /** Commands 13 (deal) to 20 (stand). */
    private int blackjack(int code, DataInputStream in, DataOutputStream out, Session s) throws IOException
    {
        int[] credits = s.account.credits;
        if (code == 13)
        {
            int bet = in.readInt();
            int cur = currencyIndex(in.readShort());
            if (cur < 0) return BAD_CURRENCY;
            if (bet <= 0) return BAD_BET;
            if (credits[cur] < bet) return NO_FUNDS;
            credits[cur] -= bet;
            s.currency = cur;
            s.bet = bet;
            s.insurance = 0;
            s.deck = shuffledDeck();
            s.dealer = new ArrayList<int[]>();
            s.dealer.add(s.deck.remove(0));
            Hand hand = new Hand();
            hand.bet = bet;
            hand.cards.add(s.deck.remove(0));
            hand.cards.add(s.deck.remove(0));
            s.hands = new ArrayList<Hand>();
            s.hands.add(hand);
            s.active = 0;
            out.writeShort(21);
            writeCard(out, s.dealer.get(0));
            out.writeByte(2);
            for (int[] card : hand.cards) writeCard(out, card);
            return OK;
        }
        if (s.hands == null) return BAD_REQUEST;
        int cur = s.currency;
        Hand hand = s.hands.get(s.active);
        switch (code)
        {
            case 14: // give up: half of every hand's bet back
                int back = 0, staked = 0;
                for (Hand each : s.hands)
                {
                    back += each.bet / 2;
                    staked += each.bet;
                }
                credits[cur] += back;
                endRound(out, s, back - staked, false);
                return OK;
            case 15: // insurance
                int amount = in.readInt();
                if (amount <= 0 || amount > s.bet / 2) return BAD_BET;
                if (credits[cur] < amount) return NO_FUNDS;
                credits[cur] -= amount;
                s.insurance = amount;
                return OK;
            case 16: // hit
                draw(out, s, hand);
                int value = value(hand.cards);
                hand.done = value > 21 || value == 21 && s.active < s.hands.size() - 1;
                break;
            case 17: // even money on the player's blackjack
                credits[cur] += 2 * s.bet;
                endRound(out, s, s.bet, false);
                return OK;
            case 18: // split
                if (s.hands.size() > 1 || hand.cards.get(0)[1] != hand.cards.get(1)[1]) return BAD_REQUEST;
                if (credits[cur] < s.bet) return NO_FUNDS;
                credits[cur] -= s.bet;
                Hand second = new Hand();
                second.bet = s.bet;
                second.cards.add(hand.cards.remove(1));
                s.hands.add(second);
                return OK;
            case 19: // double
                if (credits[cur] < hand.bet) return NO_FUNDS;
                credits[cur] -= hand.bet;
                hand.bet *= 2;
                draw(out, s, hand);
                hand.done = true;
                break;
            case 20: // stand
                hand.done = true;
                break;
            default:
                return BAD_REQUEST;
        }
        if (hand.done && ++s.active >= s.hands.size()) settle(out, s);
        return OK;
    }

    /** The dealer draws to 17; each hand wins, loses or pushes; a two-card 21 pays 3 to 2. */
    private void settle(DataOutputStream out, Session s) throws IOException
    {
        int[] credits = s.account.credits;
        while (value(s.dealer) < 17) s.dealer.add(s.deck.remove(0));
        int dealer = value(s.dealer);
        boolean dealerBlackjack = blackjack(s.dealer);
        int payout = 0;
        for (Hand hand : s.hands)
        {
            int value = value(hand.cards), won;
            if (value > 21) won = -hand.bet;
            else if (blackjack(hand.cards) && s.hands.size() == 1 && !dealerBlackjack)
                won = hand.bet * 3 / 2;
            else if (dealer > 21 || value > dealer) won = hand.bet;
            else if (value == dealer) won = 0;
            else won = -hand.bet;
            credits[s.currency] += hand.bet + won;
            payout += won;
        }
        endRound(out, s, payout, true);
    }

    /**
     * Settles the insurance against the dealer's hand (2 to 1 on the dealer's blackjack), then
     * messages 23 (the dealer's hand and the payout) and 24 (credits and bet); the round ends.
     */
    private void endRound(DataOutputStream out, Session s, int payout, boolean drawn) throws IOException
    {
        if (!drawn) s.dealer.add(s.deck.remove(0));
        boolean dealerBlackjack = blackjack(s.dealer);
        s.account.credits[s.currency] += dealerBlackjack ? 3 * s.insurance : 0;
        payout += dealerBlackjack ? 2 * s.insurance : -s.insurance;
        out.writeShort(23);
        out.writeByte(s.dealer.size());
        for (int[] card : s.dealer) writeCard(out, card);
        out.writeInt(payout);
        out.writeShort(24);
        out.writeInt(s.account.credits[s.currency]);
        out.writeInt(s.bet);
        s.hands = null;
    }
}
