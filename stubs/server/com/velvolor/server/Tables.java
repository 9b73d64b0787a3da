/*
 * Part of the stand-in game server (not the game's server, which is not rebuilt here): zones, rooms
 * and tables, the navigation between them, the table protocol every game shares, server-side
 * players, and the rounds of the dice games klaklouk and sesku.
 */
package com.velvolor.server;

import com.velvolor.game.network.OutboundMessage;
import com.velvolor.server.GameServer.Account;
import com.velvolor.server.GameServer.Connection;
import com.velvolor.server.GameServer.Handler;
import com.velvolor.server.GameServer.Refused;
import com.velvolor.server.GameServer.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * The zones, rooms and tables of the stand-in server, one set per server ({@link #of}).
 *
 * <h2>How a game plugs in</h2>
 * A game is a {@link Game} subclass: its zone's settings (public fields: bet levels, seats, timers)
 * and the hooks of its round. Its own file adds it from a {@code register(GameServer)} called in
 * GameServer's constructor: {@code Tables.of(server).add(new Tienlen());}. Adding a game makes its
 * zone (two rooms, each with tables at the first two bet levels, with {@link Game#bots} server-side
 * players seated from seat 1 on) and routes the game's {@link Game#commands} to it. This class then
 * does, for every game:
 * <ul>
 * <li>Navigation (LIST_BET_AMT, LIST_ZONE_ROOM, GET_BET_AMT_PLAYER_COUNT, LIST_ZONE_TABLE and its
 * TABLE_IN_ROOM_CHANGED pushes, QUICK_PLAY, ENTER_CHILD/PATH/PARENT/SIBLING_PLACE): a connection's
 * place is its path ({@code Lobby.<zone>.<room>.<table>}); reaching a table's path joins it as a
 * watcher, leaving that path leaves it.</li>
 * <li>The table protocol of AbstractGameTable's Javadoc: GET_TABLE_DATA (the board part from
 * {@link Game#writeBoard}), CHANGE_CLIENT_MODE (sitting down takes the lowest free seat),
 * TABLE_PLAYER_ENTERED/EXITED, SLOT_CHANGED, OWNER_CHANGED (the first human seated owns the
 * table), KICK_REQ, INVITE_REQ, LIST_ZONE_PLAYER, THROW_ITEM_REQ, EMOTICON and the table chat
 * (CHAT.MSG channel 3). A seated player who leaves during a match keeps the seat, marked leaving
 * (mode 2), until the match ends.</li>
 * <li>The match: once a human with a live connection is seated and {@link Game#minPlayers} seats are
 * taken, MATCH_COUNTDOWN runs for {@link Game#countdownMs}; then {@link Game#deal} sets the round
 * up (keep it in {@link Table#round} and {@link Seat#round}), MATCH_STARTED carries
 * {@link Game#writeBoard} to each viewer, and {@link Game#play} goes on with the round.</li>
 * <li>During the round the game uses its table: {@link Table#setState} (TABLE_STATE, made per viewer
 * by {@link Game#stateFor}), {@link Table#turn} (TURN; a bot's turn calls {@link Game#botTurn}
 * after {@link Game#botMs}, a turn that runs out calls {@link Game#timeout}), {@link Table#later}
 * (a later step of the round, dropped once the match is over), {@link Table#push} (to everyone
 * watching, or made per viewer), {@link Table#attr} (PLAYER_ATTR) and {@link Table#pay} (chips and
 * BALANCE_CHANGED). A command named in {@link Game#commands} reaches {@link Game#command} with the
 * caller's table and seat (null while watching); throwing Refused refuses it.</li>
 * <li>The end: {@link Table#finish} pushes MATCH_FINISHED, stands up those leaving (ENTER_PLACE
 * sends them to the room) and counts down to the next match.</li>
 * </ul>
 * Every handler and timer runs under the server's lock. Commands another helper's handler already
 * answers keep being answered by it for callers not at a table of a game that lists them.
 */
public final class Tables {
    private static final Map<GameServer, Tables> BY_SERVER = new java.util.WeakHashMap<>();
    private static final String[] BOT_NAMES = { "Dara", "Sophea", "Vanna", "Bopha", "Rithy", "Chenda", "Sokha", "Mealea" };
    private static final byte TABLE_CHANNEL = 3;

    public final GameServer server;
    /** Zones by game code, in the order their games were added. */
    public final Map<String, Zone> zones = new LinkedHashMap<>();
    /** Runs the rounds' later steps of every server. */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "tables");
        t.setDaemon(true);
        return t;
    });
    private final Map<Long, Account> bots = new HashMap<>();
    private short lastTableId;
    private long lastBotId = 900000;

    private Tables(GameServer server) {
        this.server = server;
    }

    /** The tables of this server, made on first use. */
    public static synchronized Tables of(GameServer server) {
        return BY_SERVER.computeIfAbsent(server, Tables::new);
    }

    static void register(GameServer server) {
        Tables t = of(server);
        Map<String, Handler> h = server.handlers;
        h.put("LIST_BET_AMT", t::listBetAmt);
        h.put("LIST_ZONE_ROOM", t::listRooms);
        h.put("GET_BET_AMT_PLAYER_COUNT", t::playerCounts);
        h.put("LIST_ZONE_TABLE", t::listTables);
        h.put("QUICK_PLAY", t::quickPlay);
        for (String enter : List.of("ENTER_CHILD_PLACE", "ENTER_PATH_PLACE", "ENTER_PARENT_PLACE", "ENTER_SIBLING_PLACE")) {
            h.put(enter, t::enter);
        }
        h.put("GET_TABLE_DATA", (c, req, reply) -> t.table(c).writeData(c.player, reply));
        h.put("CHANGE_CLIENT_MODE", t::changeMode);
        h.put("KICK_REQ", t::kick);
        h.put("INVITE_REQ", t::invite);
        h.put("LIST_ZONE_PLAYER", t::listZonePlayers);
        h.put("THROW_ITEM_REQ", (c, req, reply) -> {
            Table tb = t.table(c);
            Seat from = tb.seatOf(c.player.id);
            byte to = req.readByte(), item = req.readByte();
            tb.push(msg("THROW_ITEM", from == null ? -1 : from.id, to, item));
        });
        h.put("EMOTICON", (c, req, reply) -> {
            Table tb = t.table(c);
            Seat from = tb.seatOf(c.player.id);
            OutboundMessage m = msg("EMOTICON", from == null ? -1 : from.id);
            m.writeAscii(req.readAscii());
            tb.push(m);
        });
        // The table's chat goes to those at the table, the other channels to everyone.
        h.put("CHAT.MSG", (c, req, reply) -> {
            byte channel = req.readByte();
            String text = req.readString();
            OutboundMessage m = msg("CHAT.MSG", channel);
            m.writeString(c.player.fullName);
            m.writeString(text);
            m.writeAscii("");
            m.writeByte((byte) 0);
            m.writeLong(System.currentTimeMillis());
            if (channel == TABLE_CHANNEL) {
                t.table(c).push(m);
            } else {
                server.push(m);
            }
        });
        t.add(new Klaklouk());
        t.add(new Sesku());
    }

    // ---------------------------------------------------------------- the plug-in types

    /**
     * A game: its zone's settings and its round. Subclasses set the fields in their constructor.
     */
    public abstract static class Game {
        public final String code;
        public int[] betAmounts = { 100, 500, 1000, 5000, 10000 };
        /** The chips a seat needs, as a multiple of the table's bet. */
        public double entranceRate = 10;
        public boolean buyInRequired;
        public byte kickRate;
        /** "JACKPOT", or the key under ZONE_POT of the pot's caption. */
        public String potType = "JACKPOT";
        public int seats = 4, minPlayers = 2, bots = 1;
        public int countdownMs = 5000, botMs = 1500;
        public String countdownCaption = "The match starts in";
        /** The attributes each new table of the game starts with (maxBet...). */
        public final Map<String, String> attrs = new LinkedHashMap<>();
        /** The owner is the seat that took the table with the game's own command (chuong's bank), not the first human seated. */
        public boolean ownerTaken;

        protected Game(String code) {
            this.code = code;
        }

        /** The commands this game answers at its tables. */
        public List<String> commands() {
            return List.of();
        }

        public void command(String command, Table t, Seat seat, Request req, OutboundMessage reply) throws Exception {
            throw new Refused("Not available.");
        }

        /**
         * The board part of GET_TABLE_DATA and of MATCH_STARTED (matchStarted), as viewer sees it.
         * By default no seat has a part: b 0.
         */
        public void writeBoard(Table t, Account viewer, OutboundMessage out, boolean matchStarted) {
            out.writeByte((byte) 0);
        }

        /** Sets a new round up, before MATCH_STARTED. */
        public void deal(Table t) {
        }

        /** Goes on with the round after MATCH_STARTED: states, turns, later steps, finish. */
        public abstract void play(Table t) throws Exception;

        /** The state a viewer is shown; by default the table's state. */
        public State stateFor(Table t, Account viewer) {
            return t.state;
        }

        /** A bot seat's move on its turn. */
        public void botTurn(Table t, Seat seat) throws Exception {
        }

        /** A turn that ran out; by default the server moves for the seat. */
        public void timeout(Table t, Seat seat) throws Exception {
            botTurn(t, seat);
        }
    }

    /** A table state: its code, status text, the commands it offers and those of them sent plain, without the board's state. */
    public record State(String code, String text, List<String> commands, List<String> plain) {
        /** A state whose commands all carry the board's state (the client's fillBoardState). */
        public static State of(String code, String text, String... commands) {
            return new State(code, text, List.of(commands), List.of());
        }
    }

    /** One seat's line of MATCH_FINISHED: grade 1 won, 0 draw, above 1 lost. */
    public record Result(int slotId, long earned, int grade, String status) {
    }

    public static class Zone {
        public final Game game;
        public final List<Room> rooms = new ArrayList<>();
        /** The pot of each bet level. */
        public final long[] pots;

        Zone(Game game) {
            this.game = game;
            pots = new long[game.betAmounts.length];
            for (int i = 0; i < pots.length; i++) {
                pots[i] = game.betAmounts[i] * 500L;
            }
        }

        public Room room(String id) {
            for (Room r : rooms) {
                if (String.valueOf(r.id).equals(id)) {
                    return r;
                }
            }
            return null;
        }
    }

    public static class Room {
        public final Zone zone;
        public final byte id;
        public final String name;
        /** 0 chip, else star. */
        public byte currency;
        public short maxTables = 80;
        public final Map<Short, Table> tables = new LinkedHashMap<>();

        Room(Zone zone, byte id, String name) {
            this.zone = zone;
            this.id = id;
            this.name = name;
        }

        public String path() {
            return "Lobby." + zone.game.code + "." + id;
        }
    }

    public static class Seat {
        public final byte id;
        /** Null while the seat is empty. */
        public Account player;
        /** 1 playing, 2 leaving when the match ends. */
        public byte mode;
        /** The status drawable shown on the seat, "" none. */
        public String status = "";
        /** The game's state of this seat in the current round. */
        public Object round;

        Seat(byte id) {
            this.id = id;
        }
    }

    /** A table: its seats, who watches it (the connections at its path), its match and its timers. */
    public final class Table {
        public final short id;
        public final Room room;
        public final Game game;
        public final byte betAmtId;
        public final Seat[] seats;
        public final Map<String, String> attrs = new LinkedHashMap<>();
        public String name;
        public long pot;
        public boolean playing;
        public byte ownerSlot = -1;
        public State state;
        public byte turnSlot = -1;
        /** The game's state of the current (or last) round. */
        public Object round;
        /** Past rounds, as the game records them (oldest first). */
        public final List<Object> history = new ArrayList<>();

        private int match, turnCount, turnMs, matchMs;
        private long turnEnd, countdownEnd;
        private String caption = "";

        Table(Room room, byte betAmtId) {
            this.room = room;
            this.game = room.zone.game;
            this.betAmtId = betAmtId;
            id = ++lastTableId;
            name = "Table " + id;
            attrs.putAll(game.attrs);
            seats = new Seat[game.seats];
            for (byte i = 0; i < seats.length; i++) {
                seats[i] = new Seat(i);
            }
        }

        public long bet() {
            return game.betAmounts[betAmtId];
        }

        public String path() {
            return room.path() + "." + id;
        }

        public Seat seat(int slotId) {
            return slotId >= 0 && slotId < seats.length ? seats[slotId] : null;
        }

        public Seat seatOf(long playerId) {
            for (Seat s : seats) {
                if (s.player != null && s.player.id == playerId) {
                    return s;
                }
            }
            return null;
        }

        /** The seats taken, in id order. */
        public List<Seat> taken() {
            List<Seat> list = new ArrayList<>();
            for (Seat s : seats) {
                if (s.player != null) {
                    list.add(s);
                }
            }
            return list;
        }

        public boolean isBot(Seat s) {
            return s.player != null && bots.containsKey(s.player.id);
        }

        /** The live connections at this table. */
        public List<Connection> viewers() {
            return at(path());
        }

        /** Everyone at the table: the seated players, then those who watch. */
        public List<Account> players() {
            Map<Long, Account> all = new LinkedHashMap<>();
            for (Seat s : taken()) {
                all.put(s.player.id, s.player);
            }
            for (Connection c : viewers()) {
                all.putIfAbsent(c.player.id, c.player);
            }
            return new ArrayList<>(all.values());
        }

        public void push(OutboundMessage m) {
            for (Connection c : viewers()) {
                c.send(m);
            }
        }

        /** Pushes to each viewer the message made for him. */
        public void push(Function<Account, OutboundMessage> perViewer) {
            for (Connection c : viewers()) {
                c.send(perViewer.apply(c.player));
            }
        }

        /** Sets the table's state (null: none) and shows each viewer his. */
        public void setState(State s) {
            state = s;
            pushState();
        }

        public void pushState() {
            push(viewer -> {
                OutboundMessage m = new OutboundMessage("TABLE_STATE");
                writeState(m, game.stateFor(this, viewer));
                return m;
            });
        }

        /**
         * Gives the turn to a seat (slotId -1: the whole table) for ms. A bot seat moves after
         * botMs; a seat's turn that runs out calls Game.timeout. A table turn only shows its ring.
         */
        public void turn(int slotId, int ms, int matchMs) {
            int n = ++turnCount;
            turnSlot = (byte) slotId;
            turnMs = ms;
            this.matchMs = matchMs;
            turnEnd = System.currentTimeMillis() + ms;
            OutboundMessage m = msg("TURN", slotId);
            m.writeInt(ms);
            m.writeInt(matchMs);
            push(m);
            Seat s = seat(slotId);
            if (s == null || s.player == null || ms <= 0) {
                return;
            }
            if (isBot(s)) {
                later(game.botMs, () -> {
                    if (turnCount == n) {
                        game.botTurn(this, s);
                    }
                });
            }
            later(ms, () -> {
                if (turnCount == n) {
                    game.timeout(this, s);
                }
            });
        }

        /** A later step of the current match; dropped if the match has ended or the table is gone. */
        public void later(long ms, Step step) {
            int m = match;
            TIMER.schedule(() -> {
                synchronized (server) {
                    if (m != match || room.tables.get(id) != this) {
                        return;
                    }
                    try {
                        step.run();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, ms, TimeUnit.MILLISECONDS);
        }

        /** Adds delta to the seat's chips and shows everyone the seat's new balance. */
        public void pay(Seat s, long delta) {
            Account a = s.player;
            a.chip += delta;
            push(balance(s.id, a));
            server.push(a.id, balance(-1, a));
        }

        /** PLAYER_ATTR: a seat's attribute (slotId -1: the table's). */
        public void attr(int slotId, String key, String value) {
            OutboundMessage m = msg("PLAYER_ATTR", slotId);
            m.writeAscii(key);
            m.writeString(value);
            m.writeByte((byte) 0);
            push(m);
        }

        /**
         * Ends the match: MATCH_FINISHED with the results, those leaving stand up and are sent to
         * the room, and the next match counts down when it can start.
         */
        public void finish(List<Result> results) {
            playing = false;
            match++;
            turnCount++;
            turnSlot = -1;
            setState(null);
            boolean next = canStart();
            OutboundMessage m = msg("MATCH_FINISHED", results.size());
            for (Result r : results) {
                m.writeByte((byte) r.slotId());
                m.writeLong(r.earned());
                m.writeByte((byte) r.grade());
                m.writeAscii(r.status());
            }
            m.writeInt(0);
            m.writeString(game.countdownCaption);
            m.writeLong(next ? game.countdownMs : 0);
            push(m);
            for (Seat s : seats) {
                if (s.player != null && s.mode == 2) {
                    long playerId = s.player.id;
                    empty(s);
                    for (Connection c : viewers()) {
                        if (c.player.id == playerId) {
                            OutboundMessage enter = new OutboundMessage("ENTER_PLACE");
                            enter.writeAscii("");
                            enter.writeAscii(room.path());
                            c.send(enter);
                        }
                    }
                }
            }
            updateOwner();
            dropIfEmpty();
            changed();
            if (canStart()) {
                countdown(game.countdownMs, false);
            }
        }

        /** The whole table as GET_TABLE_DATA gives it to viewer. */
        void writeData(Account viewer, OutboundMessage out) {
            long now = System.currentTimeMillis();
            out.writeString(name);
            out.writeLong(bet());
            out.writeByte(betAmtId);
            out.writeByte((byte) attrs.size());
            attrs.forEach((k, v) -> {
                out.writeAscii(k);
                out.writeString(v);
            });
            out.writeLong(pot);
            out.writeByte(b(playing));
            out.writeByte(ownerSlot);
            writeState(out, game.stateFor(this, viewer));
            out.writeByte(turnSlot);
            out.writeInt(turnEnd > now ? (int) (turnEnd - now) : 0);
            out.writeInt(matchMs);
            out.writeInt(countdownEnd > now ? (int) (countdownEnd - now) : 0);
            out.writeString(caption);
            List<Account> players = players();
            out.writeByte((byte) players.size());
            for (Account a : players) {
                writePlayer(out, a);
            }
            out.writeByte((byte) seats.length);
            for (Seat s : seats) {
                writeSeat(out, s);
            }
            game.writeBoard(this, viewer, out, false);
        }

        void seatChanged(Seat s) {
            OutboundMessage m = new OutboundMessage("SLOT_CHANGED");
            writeSeat(m, s);
            push(m);
        }

        /** Sits the player down (mode 1) in the lowest free seat. */
        Seat sit(Account a) throws Refused {
            for (Seat s : seats) {
                if (s.player == null) {
                    s.player = a;
                    s.mode = 1;
                    s.status = "";
                    s.round = null;
                    seatChanged(s);
                    updateOwner();
                    changed();
                    if (!playing && countdownEnd == 0 && canStart()) {
                        countdown(game.countdownMs, true);
                    }
                    return s;
                }
            }
            throw new Refused("The table is full.");
        }

        /** Stands a seat up; during a match it is only marked leaving until the match ends. */
        void standUp(Seat s) {
            if (playing) {
                s.mode = 2;
                seatChanged(s);
                return;
            }
            empty(s);
            updateOwner();
            changed();
        }

        /** Empties the seat; a player who no longer watches has left the table. */
        private void empty(Seat s) {
            long playerId = s.player.id;
            s.player = null;
            s.mode = 0;
            s.status = "";
            s.round = null;
            seatChanged(s);
            if (viewers().stream().noneMatch(c -> c.player.id == playerId)) {
                push(msg("TABLE_PLAYER_EXITED", playerId));
            }
        }

        /** The first human seated owns the table (unless the game's owner takes it); an owner who left loses it. */
        void updateOwner() {
            Seat owner = seat(ownerSlot);
            if (owner != null && owner.player != null && (game.ownerTaken || !isBot(owner))) {
                return;
            }
            byte slot = -1;
            for (Seat s : seats) {
                if (s.player != null && !isBot(s) && !game.ownerTaken) {
                    slot = s.id;
                    break;
                }
            }
            if (slot != ownerSlot) {
                ownerSlot = slot;
                push(msg("OWNER_CHANGED", slot));
            }
        }

        /** A match can start with minPlayers seats taken, one of them a human still connected. */
        boolean canStart() {
            boolean human = false;
            for (Seat s : taken()) {
                for (Connection c : viewers()) {
                    human |= s.mode == 1 && c.player.id == s.player.id;
                }
            }
            return human && taken().size() >= game.minPlayers;
        }

        private void countdown(int ms, boolean show) {
            countdownEnd = System.currentTimeMillis() + ms;
            caption = game.countdownCaption;
            if (show) {
                OutboundMessage m = msg("MATCH_COUNTDOWN");
                m.writeInt(ms);
                m.writeString(caption);
                push(m);
            }
            later(ms, this::start);
        }

        private void start() throws Exception {
            countdownEnd = 0;
            if (!canStart()) {
                OutboundMessage m = msg("MATCH_COUNTDOWN");
                m.writeInt(0);
                m.writeString("");
                push(m);
                return;
            }
            playing = true;
            match++;
            round = null;
            for (Seat s : seats) {
                s.round = null;
                s.status = "";
            }
            game.deal(this);
            push(viewer -> {
                OutboundMessage m = new OutboundMessage("MATCH_STARTED");
                game.writeBoard(this, viewer, m, true);
                return m;
            });
            changed();
            game.play(this);
        }

        /** A table with nobody seated or watching goes away. */
        void dropIfEmpty() {
            if (taken().isEmpty() && viewers().isEmpty()) {
                room.tables.remove(id);
            }
        }

        /** TABLE_IN_ROOM_CHANGED to those looking at the room (a table gone: an empty name). */
        void changed() {
            boolean gone = room.tables.get(id) != this;
            OutboundMessage m = new OutboundMessage("TABLE_IN_ROOM_CHANGED");
            m.writeShort(id);
            m.writeString(gone ? "" : name);
            m.writeByte((byte) viewers().size());
            m.writeByte(betAmtId);
            m.writeByte((byte) taken().size());
            m.writeByte(b(playing));
            m.writeByte((byte) 0);
            m.writeByte(b(playing));
            m.writeByte((byte) seats.length);
            for (Connection c : at(room.path())) {
                c.send(m);
            }
        }
    }

    /** A step of a round, run later under the server's lock. */
    public interface Step {
        void run() throws Exception;
    }

    // ---------------------------------------------------------------- zones, tables and bots

    /** Adds a game's zone: two rooms with a table at each of the first two bet levels. */
    public synchronized Zone add(Game game) {
        Zone zone = new Zone(game);
        zones.put(game.code, zone);
        for (byte r = 1; r <= 2; r++) {
            Room room = new Room(zone, r, r == 1 ? "Normal" : "VIP");
            zone.rooms.add(room);
            for (byte bet = 0; bet < Math.min(2, game.betAmounts.length); bet++) {
                newTable(room, bet);
            }
        }
        for (String command : game.commands()) {
            route(command);
        }
        return zone;
    }

    /** A new table with the game's bots seated from seat 1 on, so a player who comes sits in seat 0. */
    public Table newTable(Room room, byte betAmtId) {
        Table t = new Table(room, betAmtId);
        room.tables.put(t.id, t);
        for (int i = 0; i < room.zone.game.bots; i++) {
            Seat s = t.seats[1 + i];
            s.player = newBot();
            s.mode = 1;
        }
        t.changed();
        return t;
    }

    private Account newBot() {
        Account a = new Account(++lastBotId);
        a.nickName = a.fullName = BOT_NAMES[(int) (a.id % BOT_NAMES.length)];
        a.male = a.id % 2 == 0;
        a.avatarId = (short) (a.id % 8);
        a.chip = 1000000;
        bots.put(a.id, a);
        server.accountsById.put(a.id, a);
        return a;
    }

    private void route(String command) {
        Handler previous = server.handlers.get(command);
        if (previous instanceof Router) {
            return;
        }
        server.handlers.put(command, (Router) (c, req, reply) -> {
            Table t = find(c.path);
            if (t == null || !t.game.commands().contains(command)) {
                if (previous == null) {
                    throw new Refused("Not at a table.");
                }
                previous.handle(c, req, reply);
                return;
            }
            t.game.command(command, t, t.seatOf(c.player.id), req, reply);
        });
    }

    private interface Router extends Handler {
    }

    /** The live connections whose place is this path. */
    List<Connection> at(String path) {
        List<Connection> list = new ArrayList<>();
        for (Connection c : server.connections) {
            if (c.isOpen() && c.player != null && path.equals(c.path)) {
                list.add(c);
            }
        }
        return list;
    }

    /** The table at this path, or null. */
    public Table find(String path) {
        String[] p = path.split("\\.");
        Zone zone = p.length == 4 ? zones.get(p[1]) : null;
        Room room = zone == null ? null : zone.room(p[2]);
        return room == null ? null : room.tables.get(parseShort(p[3]));
    }

    private Table table(Connection c) throws Refused {
        Table t = find(c.path);
        if (t == null) {
            throw new Refused("Not at a table.");
        }
        return t;
    }

    private Zone zone(String code) throws Refused {
        Zone z = zones.get(code);
        if (z == null) {
            throw new Refused("No such game.");
        }
        return z;
    }

    // ---------------------------------------------------------------- navigation

    /** LIST_BET_AMT: a game. Reply: b n; n x i bet; b buyInRequired; b entranceRate; b kickRate; a potType. */
    private void listBetAmt(Connection c, Request req, OutboundMessage reply) throws Refused {
        Game g = zone(req.readAscii()).game;
        reply.writeByte((byte) g.betAmounts.length);
        for (int bet : g.betAmounts) {
            reply.writeInt(bet);
        }
        reply.writeByte(b(g.buyInRequired));
        reply.writeByte((byte) g.entranceRate);
        reply.writeByte(g.kickRate);
        reply.writeAscii(g.potType);
    }

    /** LIST_ZONE_ROOM: a zone. Reply: rooms {b id; S name; s players; s tables; s max tables}, their currencies, s entranceRate x 100. */
    private void listRooms(Connection c, Request req, OutboundMessage reply) throws Refused {
        Zone z = zone(req.readAscii());
        reply.writeByte((byte) z.rooms.size());
        for (Room r : z.rooms) {
            reply.writeByte(r.id);
            reply.writeString(r.name);
            int players = 0;
            for (Connection other : server.connections) {
                players += other.isOpen() && other.player != null && (other.path + ".").startsWith(r.path() + ".") ? 1 : 0;
            }
            for (Table t : r.tables.values()) {
                for (Seat s : t.taken()) {
                    players += t.isBot(s) ? 1 : 0;
                }
            }
            reply.writeShort((short) players);
            reply.writeShort((short) r.tables.size());
            reply.writeShort(r.maxTables);
        }
        for (Room r : z.rooms) {
            reply.writeByte(r.currency);
        }
        reply.writeShort((short) (z.game.entranceRate * 100));
    }

    /** GET_BET_AMT_PLAYER_COUNT: a zone. Reply: b n; n x {b bet level; i seated players}; b m; m x {b bet level; l pot}. */
    private void playerCounts(Connection c, Request req, OutboundMessage reply) throws Refused {
        Zone z = zone(req.readAscii());
        int[] counts = new int[z.pots.length];
        for (Room r : z.rooms) {
            for (Table t : r.tables.values()) {
                counts[t.betAmtId] += t.taken().size();
            }
        }
        reply.writeByte((byte) counts.length);
        for (byte i = 0; i < counts.length; i++) {
            reply.writeByte(i);
            reply.writeInt(counts[i]);
        }
        reply.writeByte((byte) z.pots.length);
        for (byte i = 0; i < z.pots.length; i++) {
            reply.writeByte(i);
            reply.writeLong(z.pots[i]);
        }
    }

    /**
     * LIST_ZONE_TABLE: b filter (0 all, 1 free, 2 waiting, 3 playing); a zone. The tables of the
     * caller's room. Reply: i n; n x {s id; S name; b watchers; b bet level; b seated; b seats;
     * b playing; b locked}.
     */
    private void listTables(Connection c, Request req, OutboundMessage reply) throws Refused {
        byte filter = req.readByte();
        Zone z = zone(req.readAscii());
        String[] p = c.path.split("\\.");
        Room r = p.length == 3 && p[1].equals(z.game.code) ? z.room(p[2]) : null;
        if (r == null) {
            throw new Refused("Not in a room.");
        }
        List<Table> list = new ArrayList<>();
        for (Table t : r.tables.values()) {
            boolean free = t.taken().size() < t.seats.length;
            if (filter == 0 || filter == 1 && free && !t.playing || filter == 2 && !t.playing || filter == 3 && t.playing) {
                list.add(t);
            }
        }
        reply.writeInt(list.size());
        for (Table t : list) {
            reply.writeShort(t.id);
            reply.writeString(t.name);
            reply.writeByte((byte) t.viewers().size());
            reply.writeByte(t.betAmtId);
            reply.writeByte((byte) t.taken().size());
            reply.writeByte((byte) t.seats.length);
            reply.writeByte(b(t.playing));
            reply.writeByte((byte) 0);
        }
    }

    /**
     * QUICK_PLAY: a room; b bet level (-1: the highest the caller's chips reach); a zone; b flag.
     * A table of that level with a free seat, or a new one. Reply: a path; S ""; b k; k x {a; S}
     * attributes; b table type; b bet level; i bet; b currency.
     */
    private void quickPlay(Connection c, Request req, OutboundMessage reply) throws Refused {
        String roomId = req.readAscii();
        byte betAmtId = req.readByte();
        Zone z = zone(req.readAscii());
        req.readByte();
        Room r = z.room(roomId) != null ? z.room(roomId) : z.rooms.get(0);
        Game g = z.game;
        if (betAmtId < 0) {
            for (byte i = 0; i < g.betAmounts.length; i++) {
                if (c.player.chip >= g.betAmounts[i] * g.entranceRate) {
                    betAmtId = i;
                }
            }
            if (betAmtId < 0) {
                throw new Refused("Not enough chips to play.");
            }
        }
        Table table = null;
        for (Table t : r.tables.values()) {
            if (table == null && t.betAmtId == betAmtId && t.taken().size() < t.seats.length) {
                table = t;
            }
        }
        if (table == null) {
            table = newTable(r, betAmtId);
        }
        reply.writeAscii(table.path());
        reply.writeString("");
        reply.writeByte((byte) table.attrs.size());
        table.attrs.forEach((k, v) -> {
            reply.writeAscii(k);
            reply.writeString(v);
        });
        reply.writeByte((byte) 0);
        reply.writeByte(betAmtId);
        reply.writeInt((int) table.bet());
        reply.writeByte(r.currency);
    }

    /**
     * ENTER_CHILD_PLACE, ENTER_PATH_PLACE, ENTER_SIBLING_PLACE: a target (a child's id, a whole
     * path, a sibling's id); S args; b mode. ENTER_PARENT_PLACE: S args; b mode. The target must
     * exist. Reply: b currency; s entranceRate x 10.
     */
    private void enter(Connection c, Request req, OutboundMessage reply) throws Refused {
        boolean parent = req.command.equals("ENTER_PARENT_PLACE");
        String target = parent ? "" : req.readAscii();
        req.readString();
        req.readByte();
        String here = c.path.contains(".") ? c.path.substring(0, c.path.lastIndexOf('.')) : c.path;
        String path = switch (req.command) {
            case "ENTER_CHILD_PLACE" -> c.path + "." + target;
            case "ENTER_SIBLING_PLACE" -> here + "." + target;
            case "ENTER_PARENT_PLACE" -> here;
            default -> target;
        };
        List<String> p = new ArrayList<>(Arrays.asList(path.split("\\.")));
        p.removeIf(String::isEmpty);
        path = String.join(".", p);
        Zone z = p.size() > 1 ? zones.get(p.get(1)) : null;
        Room r = z != null && p.size() > 2 ? z.room(p.get(2)) : null;
        if (p.isEmpty() || !p.get(0).equals("Lobby") || p.size() > 1 && z == null || p.size() > 2 && r == null
                || p.size() > 3 && (p.size() > 4 || r.tables.get(parseShort(p.get(3))) == null)) {
            throw new Refused("This place does not exist any more.");
        }
        Table from = find(c.path), to = find(path);
        c.path = path;
        if (from != null && from != to) {
            Seat s = from.seatOf(c.player.id);
            if (s != null) {
                from.standUp(s);
            } else {
                from.push(msg("TABLE_PLAYER_EXITED", c.player.id));
            }
            from.dropIfEmpty();
            from.changed();
        }
        if (to != null && to != from) {
            OutboundMessage m = new OutboundMessage("TABLE_PLAYER_ENTERED");
            writePlayer(m, c.player);
            for (Connection other : to.viewers()) {
                if (other != c) {
                    other.send(m);
                }
            }
            to.changed();
        }
        reply.writeByte(r == null ? 0 : r.currency);
        reply.writeShort((short) (z == null ? 0 : z.game.entranceRate * 10));
    }

    // ---------------------------------------------------------------- at a table

    /** CHANGE_CLIENT_MODE: b mode (0 stand up, 1 sit down or stay, 2 leave when the match ends). */
    private void changeMode(Connection c, Request req, OutboundMessage reply) throws Refused {
        Table t = table(c);
        byte mode = req.readByte();
        Seat s = t.seatOf(c.player.id);
        if (mode == 1 && s == null) {
            t.sit(c.player);
        } else if (mode == 1 && s.mode == 2) {
            s.mode = 1;
            t.seatChanged(s);
        } else if (mode != 1 && s != null) {
            t.standUp(s);
        }
    }

    /** KICK_REQ: l player. Only the owner kicks; the player stands up and is sent to the room. */
    private void kick(Connection c, Request req, OutboundMessage reply) throws Refused {
        Table t = table(c);
        long playerId = req.readLong();
        Seat owner = t.seat(t.ownerSlot), s = t.seatOf(playerId);
        if (owner == null || owner.player.id != c.player.id) {
            throw new Refused("Only the table owner can kick.");
        }
        if (s == null) {
            throw new Refused("The player is not seated.");
        }
        t.standUp(s);
        for (Connection other : t.viewers()) {
            if (other.player.id == playerId) {
                OutboundMessage m = new OutboundMessage("ENTER_PLACE");
                m.writeAscii("");
                m.writeAscii(t.room.path());
                other.send(m);
            }
        }
    }

    /**
     * INVITE_REQ: l player, or -1, b n, n x l player. Each invited player connected gets INVITE:
     * S inviter; b room; s table; S table name; b table type; b bet level; a zone; i bet; l the
     * invited player; b n; n x {l id; S name; a avatar; s avatar id; l chip; l star; l score;
     * b level}; b k; k x {a; S} attributes; b currency.
     */
    private void invite(Connection c, Request req, OutboundMessage reply) throws Refused {
        Table t = table(c);
        long first = req.readLong();
        List<Long> ids = new ArrayList<>();
        if (first == -1) {
            for (byte i = 0, n = req.readByte(); i < n; i++) {
                ids.add(req.readLong());
            }
        } else {
            ids.add(first);
        }
        for (long id : ids) {
            invite(c.player, t, id);
        }
    }

    /** Sends the player an invitation from inviter to the table (INVITE, see INVITE_REQ). */
    public void invite(Account inviter, Table t, long id) {
        OutboundMessage m = new OutboundMessage("INVITE");
        m.writeString(inviter.fullName);
        m.writeByte(t.room.id);
        m.writeShort(t.id);
        m.writeString(t.name);
        m.writeByte((byte) 0);
        m.writeByte(t.betAmtId);
        m.writeAscii(t.game.code);
        m.writeInt((int) t.bet());
        m.writeLong(id);
        List<Account> players = t.players();
        m.writeByte((byte) players.size());
        for (Account a : players) {
            m.writeLong(a.id);
            m.writeString(a.fullName);
            m.writeAscii("");
            m.writeShort(a.avatarId);
            m.writeLong(a.chip);
            m.writeLong(a.star);
            m.writeLong(a.chip);
            m.writeByte(a.vipLevelId);
        }
        m.writeByte((byte) t.attrs.size());
        t.attrs.forEach((k, v) -> {
            m.writeAscii(k);
            m.writeString(v);
        });
        m.writeByte(t.room.currency);
        server.push(id, m);
    }

    /**
     * LIST_ZONE_PLAYER: the players in the caller's zone but not at his table: those connected
     * there and the bots of its other tables. Reply: s n; n x {l id; S name; b male; l chip;
     * l star; l score; s level; a avatar; s avatar id}.
     */
    private void listZonePlayers(Connection c, Request req, OutboundMessage reply) throws Refused {
        Table t = table(c);
        Map<Long, Account> players = new LinkedHashMap<>();
        for (Connection other : server.connections) {
            if (other.isOpen() && other.player != null && other.path.startsWith("Lobby." + t.game.code)) {
                players.put(other.player.id, other.player);
            }
        }
        for (Room r : t.room.zone.rooms) {
            for (Table other : r.tables.values()) {
                for (Seat s : other.taken()) {
                    players.put(s.player.id, s.player);
                }
            }
        }
        for (Account a : t.players()) {
            players.remove(a.id);
        }
        reply.writeShort((short) players.size());
        for (Account a : players.values()) {
            reply.writeLong(a.id);
            reply.writeString(a.fullName);
            reply.writeByte(b(a.male));
            reply.writeLong(a.chip);
            reply.writeLong(a.star);
            reply.writeLong(a.chip);
            reply.writeShort(a.vipLevelId);
            reply.writeAscii("");
            reply.writeShort(a.avatarId);
        }
    }

    // ---------------------------------------------------------------- records

    /** A player record: l id; S name; b male; a avatar; s avatar id; l chip; l star; l score (the chips); b level. */
    static void writePlayer(OutboundMessage out, Account a) {
        out.writeLong(a == null ? 0 : a.id);
        out.writeString(a == null ? "" : a.fullName);
        out.writeByte(a == null ? 0 : b(a.male));
        out.writeAscii("");
        out.writeShort(a == null ? 0 : a.avatarId);
        out.writeLong(a == null ? 0 : a.chip);
        out.writeLong(a == null ? 0 : a.star);
        out.writeLong(a == null ? 0 : a.chip);
        out.writeByte(a == null ? 0 : a.vipLevelId);
    }

    /** A seat record: b id; player record; b mode; a status. */
    static void writeSeat(OutboundMessage out, Seat s) {
        out.writeByte(s.id);
        writePlayer(out, s.player);
        out.writeByte(s.mode);
        out.writeAscii(s.status);
    }

    /** A state: a code; S text; b n; n x {a command; b 1 if it carries the board's state} ("", "", 0: none). */
    static void writeState(OutboundMessage out, State s) {
        out.writeAscii(s == null ? "" : s.code());
        out.writeString(s == null ? "" : s.text());
        out.writeByte((byte) (s == null ? 0 : s.commands().size()));
        if (s != null) {
            for (String c : s.commands()) {
                out.writeAscii(c);
                out.writeByte(b(!s.plain().contains(c)));
            }
        }
    }

    static OutboundMessage balance(int target, Account a) {
        OutboundMessage m = msg("BALANCE_CHANGED", target);
        m.writeLong(a.chip);
        m.writeLong(a.star);
        m.writeLong(a.chipHold);
        m.writeLong(a.starHold);
        return m;
    }

    /** A push whose first fields are these bytes (ints written as bytes) or a long. */
    static OutboundMessage msg(String command, Object... fields) {
        OutboundMessage m = new OutboundMessage(command);
        for (Object f : fields) {
            if (f instanceof Long l) {
                m.writeLong(l);
            } else {
                m.writeByte(((Number) f).byteValue());
            }
        }
        return m;
    }

    static byte b(boolean v) {
        return (byte) (v ? 1 : 0);
    }

    private static short parseShort(String s) {
        try {
            return Short.parseShort(s);
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    // ---------------------------------------------------------------- the dice games

    /**
     * A dice game against the house: the bowl shakes (shakeMs), seated players bet on the bet
     * slots with BET while the table's turn runs (betMs, state "bet"), OPEN shows the dice and the
     * winning slots, DIVIDE_CHIP pays out and the match ends. HINT gives the last rounds' dice and
     * each slot's payout rate. Bots bet too.
     *
     * <p>Board part: i shakeMs; i openMs; B dice (empty until opened); b n; n x {b slot; b factor}
     * winning slots; b c; c x {b slot; l chips}; b r; r x {b slot; l the viewer's chips};
     * b dice missing (1 before the bowl opens).
     */
    public abstract static class DiceGame extends Game {
        public int shakeMs = 3000, betMs = 12000, openMs = 3000, payMs = 2500;
        /** Payout rate of each bet slot in hundredths (1:rate), in board order. */
        public final Map<Byte, Integer> rates = new LinkedHashMap<>();
        private final Random random = new Random();

        protected DiceGame(String code) {
            super(code);
            seats = 6;
            minPlayers = 1;
            countdownMs = 4000;
        }

        protected abstract byte[] roll(Random random);

        /** How many times the slot wins with these dice; 0 loses. */
        protected abstract int factor(byte slot, byte[] dice);

        static class Round {
            byte[] dice = new byte[0];
            boolean opened;
        }

        @SuppressWarnings("unchecked")
        static Map<Byte, Long> bets(Seat s) {
            if (s.round == null) {
                s.round = new LinkedHashMap<Byte, Long>();
            }
            return (Map<Byte, Long>) s.round;
        }

        @Override
        public List<String> commands() {
            return List.of("BET", "HINT");
        }

        @Override
        public void command(String command, Table t, Seat seat, Request req, OutboundMessage reply) throws Exception {
            if (command.equals("HINT")) {
                reply.writeByte((byte) t.history.size());
                for (Object dice : t.history) {
                    reply.writeBytes((byte[]) dice);
                }
                reply.writeByte((byte) rates.size());
                rates.forEach((slot, rate) -> {
                    reply.writeByte(slot);
                    reply.writeShort((short) (int) rate);
                });
                return;
            }
            byte slot = req.readByte();
            long amount = req.readLong();
            if (seat == null) {
                throw new Refused("Take a seat first.");
            }
            if (t.state == null || !t.state.code().equals("bet")) {
                throw new Refused("Bets are closed.");
            }
            if (!rates.containsKey(slot) || amount <= 0) {
                throw new Refused("No such bet.");
            }
            if (amount > seat.player.chip) {
                throw new Refused("Not enough chips.");
            }
            bet(t, seat, slot, amount);
        }

        private void bet(Table t, Seat seat, byte slot, long amount) {
            bets(seat).merge(slot, amount, Long::sum);
            t.pay(seat, -amount);
            OutboundMessage m = msg("RAISE", seat.id, slot);
            m.writeLong(amount);
            t.push(m);
        }

        @Override
        public void writeBoard(Table t, Account viewer, OutboundMessage out, boolean matchStarted) {
            Round r = t.round instanceof Round ? (Round) t.round : null;
            boolean open = r != null && r.opened;
            out.writeInt(shakeMs);
            out.writeInt(openMs);
            out.writeBytes(open ? r.dice : new byte[0]);
            Map<Byte, Integer> winners = new LinkedHashMap<>();
            for (byte slot : rates.keySet()) {
                if (open && factor(slot, r.dice) > 0) {
                    winners.put(slot, factor(slot, r.dice));
                }
            }
            out.writeByte((byte) winners.size());
            winners.forEach((slot, f) -> {
                out.writeByte(slot);
                out.writeByte((byte) (int) f);
            });
            Map<Byte, Long> all = new LinkedHashMap<>(), own = new LinkedHashMap<>();
            for (Seat s : t.taken()) {
                bets(s).forEach((slot, amount) -> all.merge(slot, amount, Long::sum));
                if (s.player.id == viewer.id) {
                    own.putAll(bets(s));
                }
            }
            for (Map<Byte, Long> chips : List.of(all, own)) {
                out.writeByte((byte) chips.size());
                chips.forEach((slot, amount) -> {
                    out.writeByte(slot);
                    out.writeLong(amount);
                });
            }
            out.writeByte(b(!open));
        }

        @Override
        public void deal(Table t) {
            Round r = new Round();
            r.dice = roll(random);
            t.round = r;
        }

        @Override
        public void play(Table t) {
            t.later(shakeMs, () -> {
                t.setState(State.of("bet", "Place your bets"));
                t.turn(-1, betMs, 0);
                for (Seat s : t.taken()) {
                    if (t.isBot(s)) {
                        for (int i = 0; i < 2; i++) {
                            List<Byte> slots = new ArrayList<>(rates.keySet());
                            byte slot = slots.get(random.nextInt(slots.size()));
                            t.later(500 + random.nextInt(Math.max(1, betMs - 1500)), () -> {
                                if (t.state != null && t.state.code().equals("bet") && s.player != null) {
                                    bet(t, s, slot, t.bet() * (1 + random.nextInt(2)));
                                }
                            });
                        }
                    }
                }
                t.later(betMs, () -> open(t));
            });
        }

        private void open(Table t) {
            Round r = (Round) t.round;
            r.opened = true;
            t.setState(State.of("open", "The bowl opens"));
            OutboundMessage m = new OutboundMessage("OPEN");
            m.writeBytes(r.dice);
            Map<Byte, Integer> winners = new LinkedHashMap<>();
            for (byte slot : rates.keySet()) {
                if (factor(slot, r.dice) > 0) {
                    winners.put(slot, factor(slot, r.dice));
                }
            }
            m.writeByte((byte) winners.size());
            winners.forEach((slot, f) -> {
                m.writeByte(slot);
                m.writeByte((byte) (int) f);
            });
            t.push(m);
            t.history.add(r.dice);
            while (t.history.size() > 20) {
                t.history.remove(0);
            }
            t.later(openMs, () -> divide(t, winners));
        }

        /** DIVIDE_CHIP: losing slots to the house, the house to winning slots, winning slots to their players. */
        private void divide(Table t, Map<Byte, Integer> winners) {
            Map<Byte, Long> collected = new LinkedHashMap<>(), fired = new LinkedHashMap<>();
            Map<Byte, Map<Byte, Long>> divided = new LinkedHashMap<>();
            Map<Seat, long[]> betAndReturn = new LinkedHashMap<>();
            for (Seat s : t.taken()) {
                bets(s).forEach((slot, amount) -> {
                    long win = winners.containsKey(slot) ? amount * winners.get(slot) * rates.get(slot) / 100 : 0;
                    long[] br = betAndReturn.computeIfAbsent(s, k -> new long[2]);
                    br[0] += amount;
                    if (win == 0) {
                        collected.merge(slot, amount, Long::sum);
                    } else {
                        br[1] += amount + win;
                        fired.merge(slot, win, Long::sum);
                        divided.computeIfAbsent(slot, k -> new LinkedHashMap<>()).put(s.id, amount + win);
                    }
                });
            }
            OutboundMessage m = msg("DIVIDE_CHIP", collected.size());
            for (Map<Byte, Long> phase : List.of(collected, fired)) {
                if (phase == fired) {
                    m.writeByte((byte) fired.size());
                }
                phase.forEach((slot, amount) -> {
                    m.writeByte(slot);
                    m.writeLong(amount);
                });
            }
            m.writeByte((byte) divided.size());
            divided.forEach((slot, bySeat) -> {
                m.writeByte(slot);
                m.writeByte((byte) bySeat.size());
                bySeat.forEach((seat, amount) -> {
                    m.writeByte(seat);
                    m.writeLong(amount);
                });
            });
            t.push(m);
            List<Result> results = new ArrayList<>();
            betAndReturn.forEach((s, br) -> {
                s.round = null;
                if (br[1] > 0) {
                    t.pay(s, br[1]);
                }
                long earned = br[1] - br[0];
                results.add(new Result(s.id, earned, earned > 0 ? 1 : earned == 0 ? 0 : 2, ""));
            });
            t.later(payMs, () -> t.finish(results));
        }
    }

    /**
     * Klaklouk: three dice of faces 1..6. A face's slot (id = the face) pays 1:1 for each die
     * showing it; a pair's slot (id = smaller face << 4 | larger) pays 1:5 when both faces show.
     */
    public static class Klaklouk extends DiceGame {
        public Klaklouk() {
            super("klaklouk");
            for (byte x = 1; x <= 6; x++) {
                rates.put(x, 100);
                for (byte y = (byte) (x + 1); y <= 6; y++) {
                    rates.put((byte) (x << 4 | y), 500);
                }
            }
        }

        @Override
        protected byte[] roll(Random random) {
            byte[] dice = new byte[3];
            for (int i = 0; i < dice.length; i++) {
                dice[i] = (byte) (1 + random.nextInt(6));
            }
            return dice;
        }

        @Override
        protected int factor(byte slot, byte[] dice) {
            int low = slot >> 4, high = slot & 15, lows = 0, highs = 0;
            for (byte d : dice) {
                lows += d == low ? 1 : 0;
                highs += d == high ? 1 : 0;
            }
            return low == 0 ? highs : lows > 0 && highs > 0 ? 1 : 0;
        }
    }

    /**
     * Sesku: four coins, each white (face 2) or red (face 3), so the faces' sum is even when the
     * reds are. Slots: 0 even reds, 1 odd reds (1:0.95), 2 one white, 3 one red (1:3), 4 all white,
     * 5 all red (1:12).
     */
    public static class Sesku extends DiceGame {
        static final byte WHITE = 2, RED = 3;

        public Sesku() {
            super("sesku");
            int[] hundredths = { 95, 95, 300, 300, 1200, 1200 };
            for (byte slot = 0; slot < hundredths.length; slot++) {
                rates.put(slot, hundredths[slot]);
            }
        }

        @Override
        protected byte[] roll(Random random) {
            byte[] coins = new byte[4];
            for (int i = 0; i < coins.length; i++) {
                coins[i] = random.nextBoolean() ? WHITE : RED;
            }
            return coins;
        }

        @Override
        protected int factor(byte slot, byte[] coins) {
            int reds = 0;
            for (byte c : coins) {
                reds += c == RED ? 1 : 0;
            }
            boolean wins = switch (slot) {
                case 0 -> reds % 2 == 0;
                case 1 -> reds % 2 == 1;
                case 2 -> reds == 3;
                case 3 -> reds == 1;
                case 4 -> reds == 0;
                default -> reds == 4;
            };
            return wins ? 1 : 0;
        }
    }
}
