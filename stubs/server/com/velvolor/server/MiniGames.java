/*
 * Stand-in: part of the stand-in game server (not the game's server): its mini-games.
 */
package com.velvolor.server;

import static com.velvolor.game.ui.RemoteDataPanel.TYPE_ASCII;
import static com.velvolor.game.ui.RemoteDataPanel.TYPE_BYTE;
import static com.velvolor.game.ui.RemoteDataPanel.TYPE_DATE;
import static com.velvolor.game.ui.RemoteDataPanel.TYPE_LONG_HIDDEN;
import static com.velvolor.game.ui.RemoteDataPanel.TYPE_LONG_MONEY;
import static com.velvolor.game.ui.RemoteDataPanel.TYPE_STRING;
import static com.velvolor.server.GameServer.table;

import com.velvolor.game.network.OutboundMessage;
import com.velvolor.server.GameServer.Account;
import com.velvolor.server.GameServer.Column;
import com.velvolor.server.GameServer.Connection;
import com.velvolor.server.GameServer.Handler;
import com.velvolor.server.GameServer.Refused;
import com.velvolor.server.GameServer.Request;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The mini-games of the stand-in server: the high/low dice bet (HL_BET.*, sessions that run back to
 * back on a timer and drive the client with their pushes), the slots and the HL card (SLOT_GAME.*,
 * told apart by the game code), the lucky wheel, their lists in the RemoteData table format, and
 * NOTIFY_JACKPOT. Tests reach it as MiniGames.of(server): they may queue the next dice, reels, cards
 * and wheel stops, set what a player holds, and end a session phase early with hlAdvance().
 */
public class MiniGames {
    public static final byte HIGH = 0, LOW = 1;
    public static final byte PHASE_BET = 1, PHASE_COMMIT = 2, PHASE_DICE = 3, PHASE_RESULT = 4;
    /** Seconds of the phases after betting; the bet phase takes the rest of hlSessionSeconds. */
    static final int COMMIT_SECONDS = 1, DICE_SECONDS = 6, RESULT_SECONDS = 8;
    /** The last seconds of the bet phase, in which no bet is taken. */
    public static final int REFUND_SECONDS = 5;
    public static final int HL_MIN_BET = 1000, HL_WIN_RATE = 950;
    static final int CARD_SECONDS = 120;
    /** Chest items, worth rate / 10000 times the bet. */
    static final int[] CHEST_RATES = { 5000, 10000, 20000, 50000, 100000, 200000, 500000 };
    /** Lucky wheel prizes (type: 0 chips, 2 more turns, 3 lost turn; value) and rates (multiplying chips). */
    static final int[][] PRIZES = { { 0, 1000 }, { 2, 1 }, { 0, 2000 }, { 3, 0 }, { 0, 5000 }, { 2, 1 }, { 0, 10000 }, { 3, 0 } };
    static final int[] RATES = { 1, 2, 3, 5, 1, 2 };

    /** A slot's shape: reels, distinct symbols and its pay lines (the row taken on each reel). */
    record Slot(int reels, int symbols, byte[][] lines) {
    }

    static final byte[][] LINES_5 = { { 1, 1, 1, 1, 1 }, { 0, 0, 0, 0, 0 }, { 2, 2, 2, 2, 2 }, { 0, 1, 2, 1, 0 },
            { 2, 1, 0, 1, 2 }, { 0, 0, 1, 2, 2 }, { 2, 2, 1, 0, 0 }, { 1, 0, 0, 0, 1 }, { 1, 2, 2, 2, 1 }, { 0, 1, 0, 1, 0 } };
    static final Map<String, Slot> SLOTS = Map.of(
            "jewel_slot", new Slot(3, 6, new byte[][] { { 1, 1, 1 }, { 0, 0, 0 }, { 2, 2, 2 }, { 0, 1, 2 }, { 2, 1, 0 } }),
            "monkey_slot", new Slot(5, 8, LINES_5),
            "mini_poker", new Slot(5, 8, LINES_5));

    /** One bet on a high/low session; refund and won are set when the session commits and ends. */
    public static class HlBet {
        public final long id, playerId, time = System.currentTimeMillis();
        public final String name;
        public final byte side;
        public final long amount;
        public long refund, won;

        HlBet(long id, long playerId, String name, byte side, long amount) {
            this.id = id;
            this.playerId = playerId;
            this.name = name;
            this.side = side;
            this.amount = amount;
        }
    }

    /** A high/low session: its phase and when that ends, the dice once rolled, the bets. */
    public static class HlSession {
        public final long transId;
        public final String id;
        public byte phase = PHASE_BET, result = -1;
        public long phaseEnd;
        public byte[] dice;
        public final List<HlBet> bets = new ArrayList<>();

        HlSession(long transId) {
            this.transId = transId;
            id = String.valueOf(transId);
        }
    }

    /** A player's HL card round: the bet, the open transaction (0: none yet), the win so far, the cards. */
    public static class HlCard {
        public final int bet;
        public long transId, earned, expire;
        public int aces;
        public final List<Byte> drawn = new ArrayList<>();

        HlCard(int bet) {
            this.bet = bet;
        }
    }

    /** A finished slot spin or HL card round; jackpot marks the jackpot lists' rows. */
    public record Play(long id, long playerId, String name, String code, int bet, long stake, long win, String cards,
            boolean jackpot, long time) {
    }

    private final GameServer server;
    private final Random random = new Random();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "hl-bet");
        t.setDaemon(true);
        return t;
    });
    private long lastId = 5000, timerToken;

    public HlSession hl;
    /** Finished sessions, oldest first. */
    public final List<HlSession> hlSessions = new ArrayList<>();
    public final LinkedList<byte[]> nextDice = new LinkedList<>();
    public final LinkedList<byte[][]> nextReels = new LinkedList<>();
    public final LinkedList<Byte> nextCards = new LinkedList<>();
    /** The next wheel stops: prize index, rate index. */
    public final LinkedList<int[]> nextWheel = new LinkedList<>();
    public final Map<Long, Integer> wheelSpins = new HashMap<>();
    public final Map<Long, HlCard> cards = new HashMap<>();
    /** Free spins and chests a player holds, by "playerId:code:bet". */
    public final Map<String, int[]> holdings = new HashMap<>();
    public final List<Play> plays = new ArrayList<>();

    private static final Map<GameServer, MiniGames> BY_SERVER = new WeakHashMap<>();

    public static MiniGames of(GameServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    private MiniGames(GameServer server) {
        this.server = server;
    }

    static void register(GameServer server) {
        MiniGames mg = new MiniGames(server);
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, mg);
        }
        Map<String, Handler> h = server.handlers;
        h.put("HL_BET.GET_REMAIN_DURATION", (c, req, reply) -> reply.writeByte((byte) mg.hlRemainSeconds()));
        h.put("HL_BET.GET_DATA", mg::hlData);
        h.put("HL_BET.BET", mg::hlBet);
        h.put("HL_BET.LIST_HISTORY", mg::hlHistory);
        h.put("HL_BET.LIST_RANK", mg::hlRank);
        h.put("HL_BET.LIST_STATS", mg::hlStats);
        h.put("HL_BET.LIST_EVENT", mg::hlEvent);
        h.put("HL_BET.LIST_SESSION_DETAIL", mg::hlSessionDetail);
        h.put("SLOT_GAME.GET_SLOT_DATA", mg::slotData);
        h.put("SLOT_GAME.SPIN", (c, req, reply) -> {
            String code = req.readAscii();
            if (code.equals("hl_card")) {
                mg.guess(c, req, reply);
            } else {
                mg.spin(c, code, req, reply);
            }
        });
        h.put("SLOT_GAME.OPEN_CHEST", mg::openChest);
        h.put("SLOT_GAME.GET_POT_AMOUNT", (c, req, reply) -> reply.writeLong(mg.pot(req.readAscii(), req.readInt())));
        h.put("SLOT_GAME.GET_PROMOTION", mg::promotion);
        h.put("SLOT_GAME.LIST_JACKPOT", (c, req, reply) -> mg.slotList(c, req, reply, true));
        h.put("SLOT_GAME.LIST_HISTORY", (c, req, reply) -> mg.slotList(c, req, reply, false));
        h.put("GET_LUCKY_WHEEL", mg::wheel);
        h.put("SPIN_LUCKY_WHEEL", mg::spinWheel);
        h.putIfAbsent("GET_GAME_GUIDE", (c, req, reply) -> reply.writeString("How to play " + req.readAscii() + ": place a bet and follow the game."));
        // A player who holds lucky wheel spins is shown the wheel once, after the login reply.
        Handler login = h.get("LOGIN_EX");
        h.put("LOGIN_EX", (c, req, reply) -> {
            login.handle(c, req, reply);
            if (mg.wheelSpins.getOrDefault(c.player.id, 0) > 0) {
                mg.later(0, () -> c.send(new OutboundMessage("SHOW_LUCKY_WHEEL")));
            }
        });
        synchronized (server) {
            mg.newSession();
        }
    }

    private long nextId() {
        return ++lastId;
    }

    /** Runs the task on the timer thread after the given ms, holding the server (so after any reply being made). */
    private void later(long ms, Runnable task) {
        timer.schedule(() -> {
            synchronized (server) {
                task.run();
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    private static Account player(Connection c) throws Refused {
        if (c.player == null) {
            throw new Refused("Please log in.");
        }
        return c.player;
    }

    private void balanceChanged(Account a) {
        OutboundMessage m = new OutboundMessage("BALANCE_CHANGED");
        m.writeByte((byte) -1);
        m.writeLong(a.chip);
        m.writeLong(a.star);
        m.writeLong(a.chipHold);
        m.writeLong(a.starHold);
        server.push(a.id, m);
    }

    private void pay(long playerId, long amount) {
        Account a = server.accountsById.get(playerId);
        if (a != null && amount != 0) {
            a.chip += amount;
            balanceChanged(a);
        }
    }

    private static void charge(Account a, long amount) throws Refused {
        if (amount > a.chip - a.chipHold) {
            throw new Refused("Not enough chips.");
        }
        a.chip -= amount;
    }

    /** NOTIFY_JACKPOT to everyone: type 0 shows a banner, any other a headline. */
    public void notifyJackpot(String code, int bet, String name, long amount, byte type) {
        OutboundMessage m = new OutboundMessage("NOTIFY_JACKPOT");
        m.writeAscii(code);
        m.writeByte((byte) 0);
        m.writeInt(bet);
        m.writeString(name);
        m.writeLong(amount);
        m.writeByte(type);
        server.push(m);
        server.jackpotWinners.add(0, new GameServer.Winner(name, code, amount, System.currentTimeMillis()));
    }

    //<editor-fold desc="high/low dice bet">

    private int betSeconds() {
        return server.hlSessionSeconds - COMMIT_SECONDS - DICE_SECONDS - RESULT_SECONDS;
    }

    /** Seconds left to bet, or once betting is over, until the next session starts. */
    int hlRemainSeconds() {
        long left = Math.max(0, hl.phaseEnd - System.currentTimeMillis());
        switch (hl.phase) {
            case PHASE_COMMIT -> left += (DICE_SECONDS + RESULT_SECONDS) * 1000L;
            case PHASE_DICE -> left += RESULT_SECONDS * 1000L;
            default -> {
            }
        }
        return (int) ((left + 999) / 1000);
    }

    /** Ends the current session phase now and starts the next: BET, COMMIT, DICE, RESULT, then a new session. */
    public void hlAdvance() {
        synchronized (server) {
            switch (hl.phase) {
                case PHASE_BET -> commit();
                case PHASE_COMMIT -> roll();
                case PHASE_DICE -> result();
                default -> newSession();
            }
        }
    }

    private void phase(byte phase, int seconds) {
        hl.phase = phase;
        hl.phaseEnd = System.currentTimeMillis() + seconds * 1000L;
        long token = ++timerToken;
        later(seconds * 1000L, () -> {
            if (token == timerToken) {
                hlAdvance();
            }
        });
    }

    private static OutboundMessage hlPush(String command) {
        OutboundMessage m = new OutboundMessage(command);
        m.writeByte((byte) 0);
        m.writeByte((byte) 0);
        return m;
    }

    private void newSession() {
        if (hl != null) {
            hlSessions.add(hl);
        }
        hl = new HlSession(nextId());
        phase(PHASE_BET, betSeconds());
        OutboundMessage m = hlPush("HL_BET.START");
        m.writeByte((byte) betSeconds());
        m.writeLong(hl.transId);
        m.writeAscii(hl.id);
        m.writeShort((short) HL_WIN_RATE);
        server.push(m);
    }

    private long total(byte side, boolean committed) {
        long sum = 0;
        for (HlBet b : hl.bets) {
            if (b.side == side) {
                sum += b.amount - (committed ? b.refund : 0);
            }
        }
        return sum;
    }

    /** Betting ends: the larger side is cut down to the smaller one, its bettors refunded in proportion. */
    private void commit() {
        long high = total(HIGH, false), low = total(LOW, false);
        byte big = high > low ? HIGH : LOW;
        long bigTotal = Math.max(high, low), excess = bigTotal - Math.min(high, low);
        Map<Long, long[]> byPlayer = new LinkedHashMap<>();
        for (HlBet b : hl.bets) {
            if (b.side == big && excess > 0) {
                b.refund = b.amount * excess / bigTotal;
                pay(b.playerId, b.refund);
            }
            long[] sums = byPlayer.computeIfAbsent(b.playerId, k -> new long[4]);
            sums[b.side * 2] += b.amount - b.refund;
            sums[b.side * 2 + 1] += b.refund;
        }
        byPlayer.forEach((playerId, sums) -> {
            OutboundMessage m = hlPush("HL_BET.COMMITTED");
            m.writeByte((byte) 2);
            for (long v : sums) {
                m.writeLong(v);
            }
            server.push(playerId, m);
        });
        phase(PHASE_COMMIT, COMMIT_SECONDS);
    }

    private void roll() {
        hl.dice = nextDice.isEmpty() ? new byte[] { die(), die(), die() } : nextDice.poll();
        hl.result = hl.dice[0] + hl.dice[1] + hl.dice[2] <= 10 ? LOW : HIGH;
        phase(PHASE_DICE, DICE_SECONDS);
        OutboundMessage m = hlPush("HL_BET.DICE");
        m.writeByte((byte) 0);
        m.writeByte((byte) 3);
        for (byte d : hl.dice) {
            m.writeByte(d);
        }
        m.writeLong(hl.transId);
        m.writeAscii(hl.id);
        m.writeByte((byte) (DICE_SECONDS + RESULT_SECONDS));
        server.push(m);
    }

    private byte die() {
        return (byte) (1 + random.nextInt(6));
    }

    /** The winning side's committed bets are paid back with the win rate on top. */
    private void result() {
        for (HlBet b : hl.bets) {
            if (b.side == hl.result) {
                b.won = (b.amount - b.refund) * (1000 + HL_WIN_RATE) / 1000;
                pay(b.playerId, b.won);
            }
        }
        phase(PHASE_RESULT, RESULT_SECONDS);
        OutboundMessage m = hlPush("HL_BET.RESULT");
        m.writeByte((byte) RESULT_SECONDS);
        server.push(m);
    }

    /** HL_BET.GET_DATA: type, currency. Reply: the session as HighLowBetDialog.reloadData reads it. */
    private void hlData(Connection c, Request req, OutboundMessage reply) throws Refused {
        long me = player(c).id;
        boolean committed = hl.phase != PHASE_BET;
        reply.writeByte(hl.phase);
        reply.writeByte(hl.result);
        reply.writeByte((byte) Math.max(0, (hl.phaseEnd - System.currentTimeMillis() + 999) / 1000));
        reply.writeInt(HL_MIN_BET);
        reply.writeByte((byte) 2);
        for (byte side = 0; side < 2; side++) {
            long mine = 0, refund = 0;
            List<Long> players = new ArrayList<>();
            for (HlBet b : hl.bets) {
                if (b.side == side) {
                    if (b.playerId == me) {
                        mine += b.amount - b.refund;
                        refund += b.refund;
                    }
                    if (!players.contains(b.playerId)) {
                        players.add(b.playerId);
                    }
                }
            }
            reply.writeLong(total(side, committed));
            reply.writeLong(mine);
            reply.writeLong(refund);
            reply.writeInt(players.size());
        }
        List<HlSession> rolled = new ArrayList<>(hlSessions);
        if (hl.dice != null) {
            rolled.add(hl);
        }
        rolled = rolled.subList(Math.max(0, rolled.size() - 10), rolled.size());
        reply.writeByte((byte) rolled.size());
        for (HlSession s : rolled) {
            reply.writeLong(s.transId);
            reply.writeAscii(s.id);
            reply.writeByte((byte) (s.dice[0] + s.dice[1] + s.dice[2]));
        }
        byte[] dice = hl.dice != null ? hl.dice : new byte[3];
        for (byte d : dice) {
            reply.writeByte(d);
        }
        reply.writeLong(hl.transId);
        reply.writeAscii(hl.id);
        reply.writeShort((short) HL_WIN_RATE);
        reply.writeShort((short) (REFUND_SECONDS * 1000));
    }

    /** HL_BET.BET: type, currency, side, amount. */
    private void hlBet(Connection c, Request req, OutboundMessage reply) throws Refused {
        Account a = player(c);
        req.readByte();
        req.readByte();
        hlBet(a, req.readByte(), req.readLong());
    }

    /** A bet on a side (also another player's, from a test): taken while betting is open, at least the minimum, on one side a session. */
    public void hlBet(Account a, byte side, long amount) throws Refused {
        synchronized (server) {
            if (hl.phase != PHASE_BET || hl.phaseEnd - System.currentTimeMillis() <= REFUND_SECONDS * 1000L) {
                throw new Refused("Betting time is over.");
            }
            if (amount < HL_MIN_BET) {
                throw new Refused("The bet must be at least " + money(HL_MIN_BET) + ".");
            }
            for (HlBet b : hl.bets) {
                if (b.playerId == a.id && b.side != side) {
                    throw new Refused("You can bet on one side only.");
                }
            }
            charge(a, amount);
            balanceChanged(a);
            hl.bets.add(new HlBet(nextId(), a.id, a.fullName, side, amount));
            OutboundMessage m = hlPush("HL_BET.CREATED");
            m.writeLong(a.id);
            m.writeByte(side);
            m.writeLong(amount);
            m.writeLong(total(side, false));
            m.writeInt((int) hl.bets.stream().filter(b -> b.side == side).map(b -> b.playerId).distinct().count());
            server.push(m);
        }
    }

    private List<HlBet> allBets() {
        List<HlBet> bets = new ArrayList<>();
        for (HlSession s : hlSessions) {
            bets.addAll(s.bets);
        }
        bets.addAll(hl.bets);
        return bets;
    }

    private HlSession session(HlBet bet) {
        for (HlSession s : hlSessions) {
            if (s.bets.contains(bet)) {
                return s;
            }
        }
        return hl;
    }

    private static String side(byte side) {
        return side == HIGH ? "High" : "Low";
    }

    /** HL_BET.LIST_HISTORY: type, currency, maxId, pageSize. The player's bets, newest first. */
    private void hlHistory(Connection c, Request req, OutboundMessage reply) throws Refused {
        long me = player(c).id;
        req.readByte();
        req.readByte();
        List<Object[]> rows = new ArrayList<>();
        for (HlBet b : allBets()) {
            if (b.playerId == me) {
                rows.add(0, new Object[] { b.id, session(b).id, b.time, side(b.side), b.amount, b.refund, b.won });
            }
        }
        table(req, reply, 0, "", List.of(new Column(TYPE_LONG_HIDDEN, "ID", ""), new Column(TYPE_ASCII, "SESSION", "Session"), new Column(TYPE_DATE, "TIME", "Time"),
                new Column(TYPE_STRING, "SIDE", "Side"), new Column(TYPE_LONG_MONEY, "BET", "Bet"), new Column(TYPE_LONG_MONEY, "REFUND", "Refund"),
                new Column(TYPE_LONG_MONEY, "WON", "Won")), rows);
    }

    /** HL_BET.LIST_RANK: type, currency, maxId, pageSize. Players by what they won in all, one page. */
    private void hlRank(Connection c, Request req, OutboundMessage reply) {
        req.readByte();
        req.readByte();
        Map<String, Long> won = new LinkedHashMap<>();
        for (HlBet b : allBets()) {
            won.merge(b.name, b.won, Long::sum);
        }
        List<Object[]> rows = new ArrayList<>();
        won.entrySet().stream().filter(e -> e.getValue() > 0).sorted(Map.Entry.<String, Long>comparingByValue().reversed())
                .limit(20).forEach(e -> rows.add(new Object[] { e.getKey(), e.getValue() }));
        table(req, reply, -1, "#", List.of(new Column(TYPE_STRING, "NAME", "Player"), new Column(TYPE_LONG_MONEY, "WON", "Won")), rows);
    }

    /** HL_BET.LIST_STATS: type, currency, maxId, pageSize. Finished sessions' dice, newest first. */
    private void hlStats(Connection c, Request req, OutboundMessage reply) {
        req.readByte();
        req.readByte();
        List<Object[]> rows = new ArrayList<>();
        for (HlSession s : hlSessions) {
            if (s.dice != null) {
                rows.add(0, new Object[] { s.transId, s.id, s.dice[0] + "-" + s.dice[1] + "-" + s.dice[2],
                        (byte) (s.dice[0] + s.dice[1] + s.dice[2]), side(s.result) });
            }
        }
        table(req, reply, 0, "", List.of(new Column(TYPE_LONG_HIDDEN, "ID", ""), new Column(TYPE_ASCII, "SESSION", "Session"), new Column(TYPE_ASCII, "DICE", "Dice"),
                new Column(TYPE_BYTE, "TOTAL", "Total"), new Column(TYPE_STRING, "RESULT", "Result")), rows);
    }

    /** HL_BET.LIST_EVENT: type, currency, maxId, pageSize. The event board: the biggest single wins, one page. */
    private void hlEvent(Connection c, Request req, OutboundMessage reply) {
        req.readByte();
        req.readByte();
        List<Object[]> rows = new ArrayList<>();
        allBets().stream().filter(b -> b.won > 0).sorted(Comparator.comparingLong((HlBet b) -> b.won).reversed()).limit(20)
                .forEach(b -> rows.add(new Object[] { b.time, b.name, b.won }));
        table(req, reply, -1, "#", List.of(new Column(TYPE_DATE, "TIME", "Time"), new Column(TYPE_STRING, "NAME", "Player"), new Column(TYPE_LONG_MONEY, "WON", "Won")), rows);
    }

    /** HL_BET.LIST_SESSION_DETAIL: type, sessionId, maxId, pageSize. The session's bets, newest first. */
    private void hlSessionDetail(Connection c, Request req, OutboundMessage reply) {
        req.readByte();
        String id = req.readAscii();
        List<Object[]> rows = new ArrayList<>();
        for (HlBet b : allBets()) {
            if (session(b).id.equals(id)) {
                rows.add(0, new Object[] { b.id, b.time, b.name, side(b.side), b.amount, b.refund });
            }
        }
        table(req, reply, 0, "", List.of(new Column(TYPE_LONG_HIDDEN, "ID", ""), new Column(TYPE_DATE, "TIME", "Time"), new Column(TYPE_STRING, "NAME", "Player"),
                new Column(TYPE_STRING, "SIDE", "Side"), new Column(TYPE_LONG_MONEY, "BET", "Bet"), new Column(TYPE_LONG_MONEY, "REFUND", "Refund")), rows);
    }

    //</editor-fold>

    //<editor-fold desc="slots and HL card">

    private int[] bets(String code) {
        return server.pots.getOrDefault(code, Map.of()).keySet().stream().mapToInt(Integer::intValue).toArray();
    }

    private long pot(String code, int bet) {
        return server.pots.getOrDefault(code, Map.of()).getOrDefault(bet, 0L);
    }

    private void setPot(String code, int bet, long pot) {
        server.pots.computeIfAbsent(code, k -> new LinkedHashMap<>()).put(bet, pot);
    }

    /** Free spins and chests the player holds at this bet of the slot. */
    public int[] holding(long playerId, String code, int bet) {
        return holdings.computeIfAbsent(playerId + ":" + code + ":" + bet, k -> new int[2]);
    }

    /** SLOT_GAME.GET_SLOT_DATA: code. Reply: the bets, then the slot's lines and chests (SlotPanel) or the HL card round. */
    private void slotData(Connection c, Request req, OutboundMessage reply) throws Refused {
        Account a = player(c);
        String code = req.readAscii();
        int[] bets = bets(code);
        reply.writeByte((byte) bets.length);
        for (int bet : bets) {
            reply.writeInt(bet);
        }
        if (code.equals("hl_card")) {
            cardData(card(a.id), reply);
            return;
        }
        Slot slot = SLOTS.get(code);
        reply.writeByte((byte) slot.lines().length);
        for (int i = 0; i < slot.lines().length; i++) {
            reply.writeByte((byte) (i + 1));
            reply.writeBytes(slot.lines()[i]);
        }
        reply.writeByte((byte) CHEST_RATES.length);
        for (int rate : CHEST_RATES) {
            reply.writeInt(rate);
        }
        for (int bet : bets) {
            int[] held = holding(a.id, code, bet);
            reply.writeInt(held[0]);
            reply.writeInt(held[1]);
        }
    }

    /**
     * SLOT_GAME.SPIN for a slot: currency, bet, line ids. A free spin if the player holds one at this
     * bet, else bet x lines is paid (1% of it goes to the pot). A line wins when its first three or
     * more reels show one symbol (5, 20, 100 times the bet); symbol 0 on all of a line's reels wins
     * the pot. In the 8-symbol slots each symbol 7 gives a chest, three symbols 6 a free spin.
     */
    private void spin(Connection c, String code, Request req, OutboundMessage reply) throws Refused {
        Account a = player(c);
        req.readByte();
        int bet = req.readInt();
        byte[] lineIds = req.readBytes();
        Slot slot = SLOTS.get(code);
        int[] held = holding(a.id, code, bet);
        long stake = 0;
        if (held[0] > 0) {
            held[0]--;
        } else {
            stake = (long) bet * lineIds.length;
            charge(a, stake);
            setPot(code, bet, pot(code, bet) + stake / 100);
        }
        byte[][] reels = nextReels.poll();
        if (reels == null) {
            reels = new byte[slot.reels()][3];
            for (byte[] reel : reels) {
                for (int row = 0; row < 3; row++) {
                    reel[row] = (byte) random.nextInt(slot.symbols());
                }
            }
        }
        long win = 0;
        boolean jackpot = false;
        ByteArrayOutputStream winning = new ByteArrayOutputStream();
        for (byte id : lineIds) {
            byte[] line = slot.lines()[id - 1];
            byte first = reels[0][line[0]];
            int count = 1;
            while (count < slot.reels() && reels[count][line[count]] == first) {
                count++;
            }
            if (count == slot.reels() && first == 0 && !jackpot) {
                jackpot = true;
                win += pot(code, bet);
                setPot(code, bet, bet * 500L);
                winning.write(id);
            } else if (count >= 3) {
                win += bet * (count == 3 ? 5L : count == 4 ? 20L : 100L);
                winning.write(id);
            }
        }
        int sixes = 0;
        for (byte[] reel : reels) {
            for (byte symbol : reel) {
                held[1] += symbol == 7 ? 1 : 0;
                sixes += symbol == 6 && slot.symbols() > 7 ? 1 : 0;
            }
        }
        held[0] += sixes >= 3 ? 1 : 0;
        a.chip += win;
        balanceChanged(a);
        plays.add(new Play(nextId(), a.id, a.fullName, code, bet, stake, win, "", jackpot, System.currentTimeMillis()));
        if (jackpot) {
            notifyJackpot(code, bet, a.fullName, win, (byte) 0);
        }
        reply.writeByte((byte) reels.length);
        for (byte[] reel : reels) {
            reply.writeBytes(reel);
        }
        reply.writeBytes(winning.toByteArray());
        reply.writeLong(win);
        reply.writeByte((byte) (jackpot ? 3 : win >= 10L * Math.max(stake, bet) ? 2 : win > 0 ? 1 : 0));
        reply.writeInt(held[0]);
        reply.writeInt(held[1]);
    }

    /**
     * SLOT_GAME.OPEN_CHEST. For a slot: currency, bet, quantity; opens that many chests held at the
     * bet. Reply: the items won, the total. For the HL card: currency, bet; ends the round at that
     * bet, paying its win, or starts one. Reply: the round.
     */
    private void openChest(Connection c, Request req, OutboundMessage reply) throws Refused {
        Account a = player(c);
        String code = req.readAscii();
        req.readByte();
        int bet = req.readInt();
        if (code.equals("hl_card")) {
            HlCard card = card(a.id);
            if (card != null) {
                endRound(a, card);
            }
            if (card == null || card.bet != bet) {
                card = new HlCard(bet);
                card.drawn.add(draw(card));
                cards.put(a.id, card);
            }
            cardData(cards.get(a.id), reply);
            return;
        }
        int quantity = req.readByte();
        int[] held = holding(a.id, code, bet);
        if (held[1] < quantity) {
            throw new Refused("Not enough chests.");
        }
        held[1] -= quantity;
        byte[] items = new byte[quantity];
        long win = 0;
        for (int i = 0; i < quantity; i++) {
            items[i] = (byte) random.nextInt(CHEST_RATES.length);
            win += (long) bet * CHEST_RATES[items[i]] / 10000;
        }
        pay(a.id, win);
        reply.writeBytes(items);
        reply.writeLong(win);
    }

    /** The player's HL card round; one that ran out of time ends first, paying its win. */
    private HlCard card(long playerId) {
        HlCard card = cards.get(playerId);
        if (card != null && card.transId != 0 && card.expire < System.currentTimeMillis()) {
            endRound(server.accountsById.get(playerId), card);
            return null;
        }
        return card;
    }

    /** Ends the round: the win so far is paid (shown by SLOT_GAME.ANIMATE_EARNED) and the round listed. */
    private void endRound(Account a, HlCard card) {
        cards.remove(a.id);
        if (card.transId == 0) {
            return;
        }
        if (card.earned > 0) {
            pay(a.id, card.earned);
            animateEarned(a.id, false, card.earned);
        }
        plays.add(new Play(card.transId, a.id, a.fullName, "hl_card", card.bet, card.bet, card.earned, hex(card.drawn), false,
                System.currentTimeMillis()));
    }

    private void animateEarned(long playerId, boolean jackpot, long amount) {
        OutboundMessage m = new OutboundMessage("SLOT_GAME.ANIMATE_EARNED");
        m.writeByte((byte) (jackpot ? 1 : 0));
        m.writeLong(amount);
        server.push(playerId, m);
    }

    private static String hex(List<Byte> cards) {
        StringBuilder sb = new StringBuilder();
        for (byte b : cards) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** A card not yet drawn in the round (card id = rank * 4 + suit, rank 0 for a 2 up to 12 for an ace). */
    private byte draw(HlCard card) {
        byte next;
        do {
            next = nextCards.isEmpty() ? (byte) random.nextInt(52) : nextCards.poll();
        } while (card.drawn.contains(next) && card.drawn.size() < 52);
        return next;
    }

    /** What a right guess pays: the win so far (the bet before the first guess) times 12 over the ranks that win. */
    private static long[] guessAmounts(HlCard card) {
        long base = card.earned > 0 ? card.earned : card.bet;
        int rank = card.drawn.get(card.drawn.size() - 1) / 4;
        return new long[] { rank < 12 ? base * 12 / (12 - rank) : 0, rank > 0 ? base * 12 / rank : 0 };
    }

    /** The round as HLCardDialog.Game.loadGameData reads it. */
    private static void cardData(HlCard card, OutboundMessage reply) {
        if (card == null) {
            reply.writeByte((byte) 0);
            return;
        }
        reply.writeByte((byte) 1);
        reply.writeByte((byte) 0);
        reply.writeInt(card.bet);
        reply.writeInt((int) Math.max(0, card.expire - System.currentTimeMillis()));
        reply.writeLong(card.transId);
        reply.writeLong(card.earned);
        byte[] drawn = new byte[card.drawn.size()];
        for (int i = 0; i < drawn.length; i++) {
            drawn[i] = card.drawn.get(i);
        }
        reply.writeBytes(drawn);
        long[] amounts = guessAmounts(card);
        reply.writeLong(amounts[0]);
        reply.writeLong(amounts[1]);
    }

    /**
     * SLOT_GAME.SPIN for the HL card: direction (1 high, -1 low). The first guess pays the bet (1% to
     * the pot). A higher (lower) rank wins what the guess offered, anything else ends the round with
     * nothing. A winning ace opens a jackpot card; the third wins the pot.
     */
    private void guess(Connection c, Request req, OutboundMessage reply) throws Refused {
        Account a = player(c);
        byte direction = req.readByte();
        HlCard card = card(a.id);
        if (card == null) {
            throw new Refused("No game in progress.");
        }
        long pot = pot("hl_card", card.bet), potBefore = pot;
        if (card.transId == 0) {
            charge(a, card.bet);
            balanceChanged(a);
            card.transId = nextId();
            pot += card.bet / 100;
        }
        long[] amounts = guessAmounts(card);
        int rank = card.drawn.get(card.drawn.size() - 1) / 4;
        byte next = draw(card);
        card.drawn.add(next);
        boolean right = direction > 0 ? next / 4 > rank : next / 4 < rank;
        card.earned = right ? amounts[direction > 0 ? 0 : 1] : 0;
        card.expire = System.currentTimeMillis() + CARD_SECONDS * 1000L;
        byte jackpotCard = -1;
        if (right && next / 4 == 12) {
            jackpotCard = next;
            if (++card.aces == 3) {
                pay(a.id, pot);
                animateEarned(a.id, true, pot);
                plays.add(new Play(nextId(), a.id, a.fullName, "hl_card", card.bet, 0, pot, hex(card.drawn), true, System.currentTimeMillis()));
                notifyJackpot("hl_card", card.bet, a.fullName, pot, (byte) 1);
                pot = card.bet * 500L;
            }
        }
        setPot("hl_card", card.bet, pot);
        if (!right) {
            endRound(a, card);
        }
        long[] offered = guessAmounts(card);
        reply.writeByte((byte) (right ? 1 : 0));
        reply.writeInt((int) (pot - potBefore));
        reply.writeInt(CARD_SECONDS * 1000);
        reply.writeLong(card.transId);
        reply.writeLong(card.earned);
        reply.writeByte(next);
        reply.writeLong(right ? offered[0] : 0);
        reply.writeLong(right ? offered[1] : 0);
        reply.writeByte(jackpotCard);
    }

    /** SLOT_GAME.GET_PROMOTION: code. A game with a promotion rate (server.promotions) has it running today. */
    private void promotion(Connection c, Request req, OutboundMessage reply) {
        String rate = server.promotions.get(req.readAscii());
        long now = System.currentTimeMillis();
        reply.writeLong(now);
        reply.writeByte((byte) (rate == null ? 0 : 1));
        if (rate != null) {
            reply.writeLong(now - now % 86400000L);
            reply.writeLong(86400000L);
            reply.writeAscii(rate);
        }
    }

    /**
     * SLOT_GAME.LIST_JACKPOT / LIST_HISTORY: code, currency, (a slot's) bet, maxId, pageSize. The
     * game's jackpot wins, or the player's plays, newest first; the HL card's show the cards drawn.
     */
    private void slotList(Connection c, Request req, OutboundMessage reply, boolean jackpots) throws Refused {
        long me = player(c).id;
        String code = req.readAscii();
        req.readByte();
        boolean hlCard = code.equals("hl_card");
        if (!hlCard) {
            req.readInt();
        }
        List<Column> cols = new ArrayList<>(List.of(new Column(TYPE_LONG_HIDDEN, "ID", ""), new Column(TYPE_DATE, "TIME", "Time")));
        cols.add(jackpots ? new Column(TYPE_STRING, "NAME", "Player") : new Column(TYPE_LONG_MONEY, "STAKE", "Stake"));
        cols.add(new Column(TYPE_LONG_MONEY, "BET", "Bet"));
        if (hlCard) {
            cols.add(new Column(TYPE_ASCII, "CARDS", "Cards"));
        }
        cols.add(new Column(TYPE_LONG_MONEY, "WIN", "Win"));
        List<Object[]> rows = new ArrayList<>();
        for (Play p : plays) {
            if (p.code().equals(code) && (jackpots ? p.jackpot() : p.playerId() == me)) {
                List<Object> row = new ArrayList<>(List.of(p.id(), p.time(), jackpots ? p.name() : p.stake(), (long) p.bet()));
                if (hlCard) {
                    row.add(p.cards());
                }
                row.add(p.win());
                rows.add(row.toArray());
            }
        }
        rows.sort(Comparator.comparingLong(r -> -(Long) r[0]));
        table(req, reply, 0, "", cols, rows);
    }

    //</editor-fold>

    //<editor-fold desc="lucky wheel">

    /** GET_LUCKY_WHEEL. Reply: the player's spins, the prizes (type, value), the rates (text, value). */
    private void wheel(Connection c, Request req, OutboundMessage reply) throws Refused {
        reply.writeInt(wheelSpins.getOrDefault(player(c).id, 0));
        reply.writeByte((byte) PRIZES.length);
        for (int[] prize : PRIZES) {
            reply.writeByte((byte) prize[0]);
            reply.writeInt(prize[1]);
        }
        reply.writeByte((byte) RATES.length);
        for (int rate : RATES) {
            reply.writeString("x" + rate);
            reply.writeInt(rate);
        }
    }

    /** SPIN_LUCKY_WHEEL: uses a spin. Reply: prize index, rate index, the message. Chips are the prize times the rate. */
    private void spinWheel(Connection c, Request req, OutboundMessage reply) throws Refused {
        Account a = player(c);
        int spins = wheelSpins.getOrDefault(a.id, 0);
        if (spins <= 0) {
            throw new Refused("You have no turns left.");
        }
        int[] stop = nextWheel.isEmpty() ? new int[] { random.nextInt(PRIZES.length), random.nextInt(RATES.length) } : nextWheel.poll();
        int[] prize = PRIZES[stop[0]];
        spins--;
        String message;
        if (prize[0] == 0) {
            long chips = (long) prize[1] * RATES[stop[1]];
            pay(a.id, chips);
            message = "You won " + money(chips) + " chips!";
        } else if (prize[0] == 2) {
            spins += prize[1];
            message = "One more turn!";
        } else {
            message = "Better luck next time!";
        }
        wheelSpins.put(a.id, spins);
        reply.writeByte((byte) stop[0]);
        reply.writeByte((byte) stop[1]);
        reply.writeString(message);
    }

    //</editor-fold>

    private static String money(long amount) {
        return String.format("%,d", amount);
    }

}
