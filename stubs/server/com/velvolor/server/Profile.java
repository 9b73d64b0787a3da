/* Part of the stand-in game server (see GameServer): profile, safe box, avatars, VIP, ranked lists, feedback, private messages. */
package com.velvolor.server;

import static com.velvolor.server.GameServer.table;

import com.velvolor.game.network.OutboundMessage;
import com.velvolor.server.GameServer.Account;
import com.velvolor.server.GameServer.Column;
import com.velvolor.server.GameServer.Connection;
import com.velvolor.server.GameServer.Refused;
import com.velvolor.server.GameServer.Request;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The profile tabs (PLAYER_PROFILE's modes -2 and -5, the safe box, the account history), avatars
 * (buy, upload), VIP levels and their bonuses, the ranked lists (TOP_RICH_PLAYER, TOP_VIP_PLAYER,
 * LIST_DATA), feedback and private messages. Lists go out in the client's paged table format: each
 * row's first value is its id (a hidden long column), and a page goes on after the row whose id
 * the request names (-1: the first page, which also carries the columns).
 */
public final class Profile {
    /** A VIP level: its name, the points it starts at, and the chip bonus its holders may claim once. */
    public record Level(String name, int begin, long bonus) {
    }

    /** One balance change of the account history; amount is signed, balance is the chips after it. */
    public record Change(long id, long time, String text, long amount, long balance) {
    }

    /** A private message. */
    public static class Message {
        public final long id, time = System.currentTimeMillis();
        public final Account from, to;
        public final String text;
        public boolean read;

        Message(long id, Account from, Account to, String text) {
            this.id = id;
            this.from = from;
            this.to = to;
            this.text = text;
        }
    }

    public static final List<Level> LEVELS = List.of(new Level("VIP0", 0, 0), new Level("VIP1", 100, 1000),
            new Level("VIP2", 500, 5000), new Level("VIP3", 1000, 10000), new Level("VIP4", 2000, 20000),
            new Level("VIP5", 5000, 50000), new Level("VIP6", 10000, 100000), new Level("VIP7", 20000, 200000),
            new Level("VIP8", 50000, 500000), new Level("VIP9", 100000, 1000000), new Level("VIP10", 200000, 2000000));
    /** Avatars 1..AVATARS are for sale at 500 chips times their id. */
    public static final int AVATARS = 24;

    private static final byte LONG = 4, ASCII = 5, STRING = 6, DATE = 7, MONEY = 8, HIDDEN = 51, AVATAR = 101;
    private static final Column[] PLAYER_COLS = { new Column(HIDDEN, "RANK", ""), new Column(AVATAR, "AVATAR", ""),
            new Column(STRING, "NAME", "Player") };
    private static final Map<GameServer, Profile> BY_SERVER = new WeakHashMap<>();

    /** Each account's balance changes, newest first. */
    public final Map<Long, List<Change>> history = new ConcurrentHashMap<>();
    /** Games won, lost and drawn, by account id and game code. */
    public final Map<Long, Map<String, int[]>> stats = new ConcurrentHashMap<>();
    /** VIP points of past periods, by "periodType.period" (period 1 and up) and account id; period 0 is Account.vipPoint. */
    public final Map<String, Map<Long, Long>> pastVipPoints = new ConcurrentHashMap<>();
    /** The VIP levels whose bonus each account has claimed. */
    public final Map<Long, Set<Integer>> claimed = new ConcurrentHashMap<>();
    /** The last image each account uploaded as its avatar. */
    public final Map<Long, byte[]> uploads = new ConcurrentHashMap<>();
    /** Feedback received, "nick name: text". */
    public final List<String> feedback = new CopyOnWriteArrayList<>();
    public final List<Message> messages = new CopyOnWriteArrayList<>();
    private final GameServer server;
    private long lastId;

    private Profile(GameServer server) {
        this.server = server;
    }

    static void register(GameServer server) {
        Profile p = new Profile(server);
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, p);
        }
        server.handlers.put("LOCK_CHIP_BAL", p::lock);
        server.handlers.put("UNLOCK_CHIP_BAL", p::unlock);
        server.handlers.put("LIST_ACCOUNT_HISTORY", p::accountHistory);
        server.handlers.put("LIST_AVATAR", p::listAvatar);
        server.handlers.put("BUY_AVATAR", p::buyAvatar);
        server.handlers.put("UPLOAD_AVATAR", (c, req, reply) -> p.uploads.put(c.player.id, req.readBytes()));
        server.handlers.put("VIP.LIST_LEVEL", p::listLevel);
        server.handlers.put("VIP.GET_LEVEL_DATA", p::levelData);
        server.handlers.put("VIP.CLAIM_BONUS", p::claimBonus);
        server.handlers.put("TOP_RICH_PLAYER", (c, req, reply) -> {
            req.readByte();
            p.richList(req, reply);
        });
        server.handlers.put("TOP_VIP_PLAYER", p::topVip);
        server.handlers.put("LIST_DATA", p::listData);
        server.handlers.put("FEEDBACK", (c, req, reply) -> p.feedback.add(c.player.nickName + ": " + req.readString()));
        server.handlers.put("PM.LIST", p::pmList);
        server.handlers.put("PM.READ", p::pmRead);
        server.handlers.put("PM.SEND", (c, req, reply) -> p.send(c.player, req.readString(), req.readString()));
    }

    public static Profile of(GameServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    /**
     * PLAYER_PROFILE mode -2 (the profile tab): created, VIP points, level, the level's bounds, the
     * avatar, the game stats; mode -5 (the safe box): chips, locked chips, the phone to verify.
     */
    void profile(Account a, byte mode, OutboundMessage reply) throws Refused {
        if (mode == -2) {
            reply.writeLong(a.created);
            reply.writeLong(a.vipPoint);
            reply.writeAscii(a.vipLevelCode);
            reply.writeLong(LEVELS.get(a.vipLevelId).begin());
            reply.writeLong(LEVELS.get(Math.min(a.vipLevelId + 1, LEVELS.size() - 1)).begin());
            reply.writeAscii(String.valueOf(a.avatarId));
            Map<String, int[]> games = stats.getOrDefault(a.id, Map.of());
            reply.writeByte((byte) games.size());
            games.forEach((game, wld) -> {
                reply.writeAscii(game);
                reply.writeString(game);
                for (int n : wld) {
                    reply.writeInt(n);
                }
            });
        } else if (mode == -5) {
            reply.writeLong(a.chip);
            reply.writeLong(a.chipHold);
            reply.writeAscii(a.phone);
        } else {
            throw new Refused("Not available.");
        }
    }

    /** Adds amount (signed) to the account's chips, records it in its history and pushes the balances. */
    public synchronized void credit(Account a, long amount, String text) {
        a.chip += amount;
        history.computeIfAbsent(a.id, k -> new CopyOnWriteArrayList<>()).add(0, new Change(++lastId, System.currentTimeMillis(), text, amount, a.chip));
        OutboundMessage m = new OutboundMessage("BALANCE_CHANGED");
        m.writeByte((byte) -1);
        m.writeLong(a.chip);
        m.writeLong(a.star);
        m.writeLong(a.chipHold);
        m.writeLong(a.starHold);
        server.push(a.id, m);
    }

    /** LOCK_CHIP_BAL: long amount, moved from the chips into the safe box. */
    private void lock(Connection c, Request req, OutboundMessage reply) throws Refused {
        Account a = c.player;
        long amount = req.readLong();
        if (amount < 1 || amount > a.chip) {
            throw new Refused("You have " + a.chip + " chips.");
        }
        a.chipHold += amount;
        credit(a, -amount, "Locked in the safe box");
    }

    /** UNLOCK_CHIP_BAL: long amount, longAscii proof of the account's phone: moved back to the chips. */
    private void unlock(Connection c, Request req, OutboundMessage reply) throws Refused {
        Account a = c.player;
        long amount = req.readLong();
        if (!a.verified || !Accounts.of(server).proof(a, req.readLongAscii()).equals(a.phone)) {
            throw new Refused("This is not your activated phone.");
        }
        if (amount < 1 || amount > a.chipHold) {
            throw new Refused("The safe box holds " + a.chipHold + " chips.");
        }
        a.chipHold -= amount;
        credit(a, amount, "Unlocked from the safe box");
    }

    /** LIST_ACCOUNT_HISTORY: byte currency (0: chips, the one kept), then the page. */
    private void accountHistory(Connection c, Request req, OutboundMessage reply) {
        byte currency = req.readByte();
        List<Object[]> rows = new ArrayList<>();
        for (Change ch : currency == 0 ? history.getOrDefault(c.player.id, List.of()) : List.<Change>of()) {
            rows.add(new Object[] { ch.id(), ch.time(), ch.text(), ch.amount(), ch.balance() });
        }
        table(req, reply, 0, "", List.of(new Column(HIDDEN, "ID", ""), new Column(DATE, "TIME", "Time"),
                new Column(STRING, "DESC", "Description"), new Column(MONEY, "AMOUNT", "Amount"), new Column(MONEY, "BALANCE", "Balance")), rows);
    }

    /** LIST_AVATAR: ascii kind, short first id, byte count. Reply: n x (id, name, cost), previous and next first ids (-1: none). */
    private void listAvatar(Connection c, Request req, OutboundMessage reply) {
        req.readAscii();
        short start = (short) Math.max(1, req.readShort());
        byte count = req.readByte();
        int end = Math.min(AVATARS + 1, start + count);
        reply.writeByte((byte) Math.max(0, end - start));
        for (int id = start; id < end; id++) {
            reply.writeShort((short) id);
            reply.writeAscii("Avatar " + id);
            reply.writeShort((short) (id * 500));
        }
        reply.writeShort((short) (start > 1 ? Math.max(1, start - count) : -1));
        reply.writeShort((short) (end <= AVATARS ? end : -1));
    }

    /** BUY_AVATAR: short id: its price is taken and it becomes the player's avatar. */
    private void buyAvatar(Connection c, Request req, OutboundMessage reply) throws Refused {
        Account a = c.player;
        short id = req.readShort();
        if (id < 1 || id > AVATARS) {
            throw new Refused("No such avatar.");
        }
        if (a.chip < id * 500) {
            throw new Refused("Avatar " + id + " costs " + id * 500 + " chips.");
        }
        a.avatarId = id;
        credit(a, -id * 500, "Avatar " + id);
    }

    /** VIP.LIST_LEVEL. Reply: n x (id, name, begin, end, bonuses (type 0: chips), three promotion rates). */
    private void listLevel(Connection c, Request req, OutboundMessage reply) {
        reply.writeByte((byte) LEVELS.size());
        for (int i = 0; i < LEVELS.size(); i++) {
            Level l = LEVELS.get(i);
            reply.writeByte((byte) i);
            reply.writeString(l.name());
            reply.writeInt(l.begin());
            reply.writeInt(i + 1 < LEVELS.size() ? LEVELS.get(i + 1).begin() - 1 : Integer.MAX_VALUE);
            reply.writeInt(l.bonus() > 0 ? 1 : 0);
            if (l.bonus() > 0) {
                reply.writeByte((byte) 0);
                reply.writeLong(l.bonus());
            }
            reply.writeInt(i);
            reply.writeInt(i);
            reply.writeInt(i);
        }
    }

    /** VIP.GET_LEVEL_DATA: byte level. Reply: byte 1 when there is nothing to claim (0: claimable), its terms, the player's standing. */
    private void levelData(Connection c, Request req, OutboundMessage reply) {
        Account a = c.player;
        int id = req.readByte();
        Level l = LEVELS.get(id);
        boolean claimable = id <= a.vipLevelId && l.bonus() > 0 && !claimed.getOrDefault(a.id, Set.of()).contains(id);
        reply.writeByte((byte) (claimable ? 0 : 1));
        reply.writeString(String.format("From %,d VIP points\nBonus: %,d chips\nRecharge promotion: %d%%", l.begin(), l.bonus(), id));
        reply.writeString(String.format("You are %s with %,d VIP points", a.vipLevelCode, a.vipPoint));
    }

    /** VIP.CLAIM_BONUS: byte level: its bonus is paid once to a player who has reached it. */
    private void claimBonus(Connection c, Request req, OutboundMessage reply) throws Refused {
        Account a = c.player;
        int id = req.readByte();
        if (id > a.vipLevelId || LEVELS.get(id).bonus() == 0) {
            throw new Refused("Reach " + LEVELS.get(id).name() + " to claim its bonus.");
        }
        if (!claimed.computeIfAbsent(a.id, k -> new HashSet<>()).add(id)) {
            throw new Refused("You have claimed this bonus.");
        }
        credit(a, LEVELS.get(id).bonus(), LEVELS.get(id).name() + " bonus");
    }

    /** The richest players, ranked by chips. */
    private void richList(Request req, OutboundMessage reply) {
        List<Account> ranked = new ArrayList<>(server.accountsById.values());
        ranked.sort(Comparator.comparingLong((Account a) -> -a.chip).thenComparingLong(a -> a.id));
        List<Object[]> rows = new ArrayList<>();
        for (Account a : ranked) {
            rows.add(new Object[] { rows.size() + 1L, (byte) a.avatarId, a.fullName, a.chip });
        }
        table(req, reply, 0, "#", cols(new Column(MONEY, "CHIP", "Chips")), rows);
    }

    /** TOP_VIP_PLAYER: byte period type, byte period (0: the current one), then the page: players ranked by the period's VIP points. */
    private void topVip(Connection c, Request req, OutboundMessage reply) {
        String key = req.readByte() + "." + req.readByte();
        Map<Long, Long> past = pastVipPoints.getOrDefault(key, Map.of());
        List<Account> ranked = new ArrayList<>();
        for (Account a : server.accountsById.values()) {
            if (points(a, key, past) > 0) {
                ranked.add(a);
            }
        }
        ranked.sort(Comparator.comparingLong((Account a) -> -points(a, key, past)).thenComparingLong(a -> a.id));
        List<Object[]> rows = new ArrayList<>();
        for (Account a : ranked) {
            rows.add(new Object[] { rows.size() + 1L, (byte) a.avatarId, a.fullName, a.vipLevelCode, points(a, key, past) });
        }
        table(req, reply, 0, "#", cols(new Column(ASCII, "LEVEL", "VIP"), new Column(LONG, "POINT", "VIP points")), rows);
    }

    private static long points(Account a, String key, Map<Long, Long> past) {
        return key.endsWith(".0") ? a.vipPoint : past.getOrDefault(a.id, 0L);
    }

    /** LIST_DATA: ascii path (TOP_RICH, JACKPOT_WINNER), then the page. */
    private void listData(Connection c, Request req, OutboundMessage reply) throws Refused {
        String path = req.readAscii();
        if (path.equals("TOP_RICH")) {
            richList(req, reply);
        } else if (path.equals("JACKPOT_WINNER")) {
            List<Object[]> rows = new ArrayList<>();
            List<GameServer.Winner> winners = new ArrayList<>(server.jackpotWinners);
            winners.sort(Comparator.comparingLong(w -> -w.time()));
            for (GameServer.Winner w : winners) {
                rows.add(new Object[] { rows.size() + 1L, w.name(), w.gameCode(), w.amount(), w.time() });
            }
            table(req, reply, 0, "#", List.of(new Column(HIDDEN, "RANK", ""), new Column(STRING, "NAME", "Player"),
                    new Column(ASCII, "GAME", "Game"), new Column(MONEY, "AMOUNT", "Jackpot"), new Column(DATE, "TIME", "Time")), rows);
        } else {
            throw new Refused("No such list.");
        }
    }

    /** PM.LIST: long maxId (-1: the newest), byte count. Reply: n x (id, sender, text, time, read), more. */
    private void pmList(Connection c, Request req, OutboundMessage reply) {
        long maxId = req.readLong();
        int count = req.readByte();
        List<Message> inbox = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (m.to == c.player && (maxId < 0 || m.id < maxId)) {
                inbox.add(m);
            }
        }
        List<Message> page = inbox.subList(0, Math.min(count, inbox.size()));
        reply.writeByte((byte) page.size());
        for (Message m : page) {
            reply.writeLong(m.id);
            reply.writeString(m.from.nickName);
            reply.writeString(m.text);
            reply.writeLong(m.time);
            reply.writeByte((byte) (m.read ? 1 : 0));
        }
        reply.writeByte((byte) (inbox.size() > count ? 1 : 0));
    }

    /** PM.READ: long id: marked read; the reader gets PM.UNREAD. */
    private void pmRead(Connection c, Request req, OutboundMessage reply) {
        long id = req.readLong();
        for (Message m : messages) {
            if (m.id == id && m.to == c.player) {
                m.read = true;
            }
        }
        unread(c.player);
    }

    /** PM.SEND: a message from one player to the one with that nick name, who gets PM.CREATE and PM.UNREAD. */
    public synchronized void send(Account from, String toNickName, String text) throws Refused {
        Account to = server.accountsById.values().stream().filter(a -> a.nickName.equals(toNickName)).findFirst().orElse(null);
        if (to == null) {
            throw new Refused("No player is called " + toNickName + ".");
        }
        messages.add(new Message(++lastId, from, to, text));
        OutboundMessage m = new OutboundMessage("PM.CREATE");
        m.writeLong(from.id);
        m.writeString(from.nickName);
        m.writeString(text);
        server.push(to.id, m);
        unread(to);
    }

    private void unread(Account a) {
        OutboundMessage m = new OutboundMessage("PM.UNREAD");
        m.writeInt((int) messages.stream().filter(x -> x.to == a && !x.read).count());
        server.push(a.id, m);
    }

    private static List<Column> cols(Column... more) {
        List<Column> all = new ArrayList<>(List.of(PLAYER_COLS));
        all.addAll(List.of(more));
        return all;
    }

}
