/*
 * Part of the stand-in game server (not the game's server, which is not rebuilt here): the rounds
 * of the betting card games poker, xito, lieng and chuong at the tables of Tables.
 */
package com.velvolor.server;

import com.velvolor.game.network.OutboundMessage;
import com.velvolor.server.CardGames.CardGame;
import com.velvolor.server.CardGames.Round;
import com.velvolor.server.GameServer.Account;
import com.velvolor.server.GameServer.Connection;
import com.velvolor.server.GameServer.Refused;
import com.velvolor.server.GameServer.Request;
import com.velvolor.server.Tables.Result;
import com.velvolor.server.Tables.Seat;
import com.velvolor.server.Tables.State;
import com.velvolor.server.Tables.Table;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static com.velvolor.server.CardGames.bytes;
import static com.velvolor.server.CardGames.dealt;
import static com.velvolor.server.CardGames.hand;
import static com.velvolor.server.CardGames.round;

/**
 * The betting card games' rounds, plugged into {@link Tables} on CardGames' card tables (its deck,
 * with {@link CardGame#nextDeck} for tests, its seats' hands, turns and MOVE pushes).
 *
 * <p>Poker, xito and lieng bet in turns: the state of the seat whose turn it is offers FOLD, CHECK
 * (its bet is the highest) or CALL, and RAISE, sent as FOLD_REQ... with RAISE's amount (i) above
 * the highest bet; a seat's bet counts over the whole match and everyone sees it with RAISE pushes
 * (b seat; a icon; i its whole bet; i what it just added), CHECK and FOLD (b seat). A street ends
 * when every seat still in has acted and matched the highest bet; the last seat in, or the best
 * hands at the showdown, share the bets. Chuong's players bet against the bank instead.
 */
public final class BettingGames {
    static final String[] HANDS = { "High card", "One pair", "Two pairs", "Three of a kind", "Straight", "Flush",
            "Full house", "Four of a kind", "Straight flush" };

    private BettingGames() {
    }

    static void register(GameServer server) {
        Tables tables = Tables.of(server);
        tables.add(new Poker());
        tables.add(new Xito());
        tables.add(new Lieng());
        tables.add(new Chuong());
    }

    /** A dealt seat's money and moves in a match: the chips it brought, all it bet, and chuong's bets. */
    static class Stake {
        long stack, bet, potBet;
        boolean folded, acted, opened, raised;
        /** Chuong's side bets made with other seats, and those offered to them. */
        final Map<Seat, Long> sideBets = new LinkedHashMap<>(), offers = new LinkedHashMap<>();

        long left() {
            return stack - bet;
        }
    }

    /** A table's match: the stakes of its dealt seats, the highest bet, the street, the dealer (chuong's bank) and the board cards. */
    static class Match {
        final Map<Seat, Stake> stakes = new LinkedHashMap<>();
        final List<Byte> board = new ArrayList<>();
        long max;
        int street, number;
        Seat dealer;
    }

    /**
     * A card game whose seats bet: each seat brings {@link #stack} chips to a match (the
     * table's bet at least) and antes {@link #ante}; the turns, the streets and the pot's split.
     */
    public abstract static class BettingGame extends CardGame {
        public int showMs = 1500;
        /** The lowest raise, as a share of the table's bet. */
        double minRaise = 1;
        final Map<Table, Match> matches = new WeakHashMap<>();

        BettingGame(String code, int seats) {
            super(code, seats, 1);
        }

        @Override
        public List<String> commands() {
            return List.of("FOLD_REQ", "CALL_REQ", "RAISE_REQ", "CHECK_REQ", "OPEN_REQ");
        }

        Match match(Table t) {
            return matches.get(t);
        }

        Stake stake(Table t, Seat s) {
            Match m = match(t);
            return m == null || s == null ? null : m.stakes.get(s);
        }

        /** The chips a seat may bet in a match. */
        long stack(Table t, Seat s) {
            return s.player.chip;
        }

        /** What each dealt seat bets when the cards are dealt. */
        long ante(Table t) {
            return t.bet();
        }

        /** Deals n cards to each seat that can bet, after a new match's stakes and antes are set. */
        void deal(Table t, List<Byte> deck, int n) {
            Match m = new Match(), last = matches.put(t, m);
            m.number = last == null ? 1 : last.number + 1;
            for (Seat s : t.taken()) {
                if (stack(t, s) < t.bet()) {
                    s.round = null;
                    continue;
                }
                Stake st = new Stake();
                st.stack = stack(t, s);
                m.stakes.put(s, st);
                hand(s).cards().addAll(deck.subList(0, n));
                deck.subList(0, n).clear();
                round(t).faceDown.addAll(hand(s).cards());
                if (ante(t) > 0) {
                    st.bet = ante(t);
                    pay(t, s, -st.bet);
                }
            }
            m.max = ante(t);
            m.dealer = dealt(t).isEmpty() ? null : next(t, last == null || last.dealer == null ? dealt(t).get(dealt(t).size() - 1) : last.dealer);
            round(t).centre.get(0).addAll(deck);
            round(t).faceDown.addAll(deck);
        }

        void pay(Table t, Seat s, long delta) {
            t.pay(s, delta);
        }

        /** Adds to the seat's bet (RAISE, which takes it off the seat's shown chips, then its balance). */
        void put(Table t, Seat s, long delta, String icon) {
            Match m = match(t);
            Stake st = m.stakes.get(s);
            st.bet += delta;
            m.max = Math.max(m.max, st.bet);
            OutboundMessage msg = Tables.msg("RAISE", s.id);
            msg.writeAscii(icon);
            msg.writeInt((int) st.bet);
            msg.writeInt((int) delta);
            t.push(msg);
            pay(t, s, -delta);
        }

        /** The seats still in the hand. */
        List<Seat> in(Table t) {
            List<Seat> list = new ArrayList<>();
            for (Seat s : dealt(t)) {
                if (!stake(t, s).folded) {
                    list.add(s);
                }
            }
            return list;
        }

        @Override
        State turnState(Table t, Round r, Seat s) {
            boolean check = stake(t, s).bet == match(t).max;
            return new State("bet", "Your turn", List.of("FOLD", check ? "CHECK" : "CALL", "RAISE"), List.of("FOLD", "CHECK", "CALL"));
        }

        /** Reads the command's fields (RAISE: i amount; a command with the board's state: B cards) and acts when the caller's state offers it. */
        @Override
        public void command(String command, Table t, Seat seat, Request req, OutboundMessage reply) throws Exception {
            String code = command.replace("_REQ", "");
            State st = seat == null ? null : stateFor(t, seat.player);
            boolean offered = st != null && st.commands().contains(code);
            long amount = command.equals("RAISE_REQ") ? req.readInt() : 0;
            List<Byte> cards = offered && !code.equals("RAISE") && !st.plain().contains(code) ? CardGames.list(req.readBytes()) : List.of();
            if (!offered) {
                throw new Refused(seat == null ? "Take a seat first." : "It is not your turn.");
            }
            action(t, seat, command, amount, cards);
        }

        @Override
        void act(Table t, Round r, Seat s, String command, List<Byte> cards) throws Exception {
            action(t, s, command, 0, cards);
        }

        void action(Table t, Seat s, String command, long amount, List<Byte> cards) throws Exception {
            Match m = match(t);
            Stake st = m.stakes.get(s);
            switch (command) {
                case "FOLD_REQ" -> {
                    st.folded = true;
                    t.push(Tables.msg("FOLD", s.id));
                }
                case "CHECK_REQ" -> t.push(Tables.msg("CHECK", s.id));
                case "CALL_REQ" -> put(t, s, Math.min(m.max - st.bet, st.left()), "call");
                case "RAISE_REQ" -> {
                    if (amount < t.bet() * minRaise) {
                        throw new Refused("The raise is below the minimum.");
                    }
                    if (m.max + amount - st.bet > st.left()) {
                        throw new Refused("Not enough chips.");
                    }
                    put(t, s, m.max + amount - st.bet, "raise");
                    m.stakes.values().forEach(o -> o.acted = false);
                }
                default -> throw new Refused("Not available.");
            }
            st.acted = true;
            if (round(t).turn == s) {
                moveOn(t, s);
            } else if (in(t).size() == 1) {
                divide(t, in(t));
            }
        }

        /** The turn goes to the next seat after from that has to act; else the street ends. The last seat in wins. */
        void moveOn(Table t, Seat from) throws Exception {
            Match m = match(t);
            if (in(t).size() <= 1) {
                round(t).turn = null;
                divide(t, in(t));
                return;
            }
            List<Seat> seats = dealt(t);
            for (int i = 1; i <= seats.size(); i++) {
                Seat s = seats.get((seats.indexOf(from) + i) % seats.size());
                Stake st = m.stakes.get(s);
                if (!st.folded && st.left() > 0 && (!st.acted || st.bet < m.max)) {
                    give(t, s, "bet");
                    return;
                }
            }
            round(t).turn = null;
            m.street++;
            m.stakes.values().forEach(o -> o.acted = false);
            streetEnded(t, m);
        }

        abstract void streetEnded(Table t, Match m) throws Exception;

        /** Raises the least once a match when its cards and the board hold a pair or better; else checks when it may, or calls. */
        @Override
        public void botTurn(Table t, Seat s) throws Exception {
            Match m = match(t);
            Stake st = m.stakes.get(s);
            List<Byte> seen = new ArrayList<>(hand(s).cards());
            seen.addAll(m.board);
            long raise = (long) (t.bet() * minRaise);
            if (!st.raised && category(score(seen)) > 0 && m.max + raise - st.bet <= st.left()) {
                st.raised = true;
                action(t, s, "RAISE_REQ", raise, List.of());
            } else {
                action(t, s, st.bet == m.max ? "CHECK_REQ" : "CALL_REQ", 0, List.of());
            }
        }

        /** A player whose turn runs out checks when he may, else folds. */
        @Override
        public void timeout(Table t, Seat s) throws Exception {
            if (round(t).turn == s) {
                action(t, s, stake(t, s).bet == match(t).max ? "CHECK_REQ" : "FOLD_REQ", 0, List.of());
            }
        }

        /** Shares all the bets between the winners (DIVIDE_CHIP), pays them and ends the match a little later. */
        void divide(Table t, List<Seat> winners) {
            Match m = match(t);
            Round r = round(t);
            r.over = true;
            r.turn = null;
            t.turn(-1, 0, 0);
            long pot = 0;
            for (Stake st : m.stakes.values()) {
                pot += st.bet;
            }
            Map<Seat, Long> won = new LinkedHashMap<>();
            for (Seat w : winners) {
                won.put(w, pot / winners.size());
            }
            t.setState(State.of("show", "The round is over"));
            pushDivide(t, m, won);
            List<Result> results = new ArrayList<>();
            m.stakes.forEach((s, st) -> {
                long w = won.getOrDefault(s, 0L);
                if (w > 0) {
                    pay(t, s, w);
                }
                results.add(new Result(s.id, w - st.bet, w > st.bet ? 1 : w == st.bet ? 0 : 2, ""));
            });
            t.later(showMs, () -> {
                t.finish(results);
                finished(t);
            });
        }

        /** DIVIDE_CHIP: b n; n x {b from; b to; l amount}: every bet to the pot (-1), the pot to the winners. */
        void pushDivide(Table t, Match m, Map<Seat, Long> won) {
            List<Object[]> moves = new ArrayList<>();
            m.stakes.forEach((s, st) -> moves.add(new Object[] { s.id, (byte) -1, st.bet }));
            won.forEach((s, w) -> moves.add(new Object[] { (byte) -1, s.id, w }));
            OutboundMessage msg = Tables.msg("DIVIDE_CHIP", moves.size());
            for (Object[] mv : moves) {
                msg.writeByte((Byte) mv[0]);
                msg.writeByte((Byte) mv[1]);
                msg.writeLong((Long) mv[2]);
            }
            t.push(msg);
        }

        /** After MATCH_FINISHED. */
        void finished(Table t) {
        }

        /** The viewer's view of a seat's hand: its own or every card once the round is over, else open cards and closed ones. */
        byte[] view(Table t, Seat s, Account viewer) {
            Round r = round(t);
            byte[] cards = stake(t, s).folded ? new byte[0] : bytes(hand(s).cards());
            for (int i = 0; i < cards.length; i++) {
                cards[i] = r.over || s.player.id == viewer.id || !r.faceDown.contains(cards[i]) ? cards[i] : CardGames.CLOSED;
            }
            return cards;
        }

        /** Sends to the seat's player at the table only. */
        static void send(Table t, Seat s, OutboundMessage msg) {
            for (Connection c : t.viewers()) {
                if (c.player.id == s.player.id) {
                    c.send(msg);
                }
            }
        }
    }

    // ---------------------------------------------------------------- hands

    /** A hand's strength, higher better: its category (HANDS) first, then its ranks by count and height; straights and flushes need five cards. */
    static long score(List<Byte> cards) {
        int[] count = new int[13];
        boolean flush = cards.size() == 5;
        for (byte c : cards) {
            count[c / 4]++;
            flush &= c % 4 == cards.get(0) % 4;
        }
        List<Integer> ranks = new ArrayList<>();
        for (int r = 12; r >= 0; r--) {
            if (count[r] > 0) {
                ranks.add(r);
            }
        }
        ranks.sort(Comparator.comparingInt(r -> -count[r]));
        boolean straight = ranks.size() == 5 && ranks.get(0) - ranks.get(4) == 4;
        int top = count[ranks.get(0)], second = ranks.size() > 1 ? count[ranks.get(1)] : 0;
        long score = straight && flush ? 8 : top == 4 ? 7 : top == 3 && second == 2 ? 6 : flush ? 5 : straight ? 4
                : top == 3 ? 3 : top == 2 && second == 2 ? 2 : top == 2 ? 1 : 0;
        for (int i = 0; i < 5; i++) {
            score = score * 13 + (i < ranks.size() ? ranks.get(i) : 0);
        }
        return score;
    }

    /** The category (index in HANDS) of a score. */
    static int category(long score) {
        return (int) (score / 371293);
    }

    /** The best five of the cards. */
    static List<Byte> best(List<Byte> cards) {
        List<Byte> best = cards;
        for (int mask = 0; mask < 1 << cards.size() && cards.size() > 5; mask++) {
            List<Byte> five = new ArrayList<>();
            for (int i = 0; i < cards.size(); i++) {
                if ((mask >> i & 1) != 0) {
                    five.add(cards.get(i));
                }
            }
            if (five.size() == 5 && (best.size() > 5 || score(five) > score(best))) {
                best = five;
            }
        }
        return best;
    }

    /** The seats with the highest score. */
    static List<Seat> winners(Map<Seat, Long> scores) {
        long top = scores.values().stream().mapToLong(Long::longValue).max().orElse(0);
        List<Seat> list = new ArrayList<>();
        scores.forEach((s, v) -> {
            if (v == top) {
                list.add(s);
            }
        });
        return list;
    }

    /** Card points: an ace 1, 2 to 9 their value, tens and faces 0; a hand's points are their sum's last digit. */
    static int points(List<Byte> cards) {
        int sum = 0;
        for (byte c : cards) {
            sum += c / 4 == 12 ? 1 : c / 4 < 8 ? c / 4 + 2 : 0;
        }
        return sum % 10;
    }

    /** Whether every card is a jack, queen or king. */
    static boolean faces(List<Byte> cards) {
        return cards.stream().allMatch(c -> c / 4 >= 9 && c / 4 <= 11);
    }

    // ---------------------------------------------------------------- poker

    /**
     * Texas hold'em with a buy-in: sitting down asks for it (REQUEST_BUY_IN), SET_BUY_IN_AMOUNT (l
     * amount; b auto) holds that many of the player's chips at the table (his hold balance, which
     * every bet and win changes) and seats him; with auto set, a hold that runs out is bought in
     * again after the match. Two cards each; the seats after the dealer post half the bet and the
     * bet; three streets deal board cards (DEAL: B cards) and the best five of seven win.
     *
     * <p>Board part: i match number; b n; n x {b seat (-1 the board); b 1; b 1; b c; c &lt; 0: B
     * cards (none once folded), else c closed; i the seat's stack; i its bet; i 0}; b street; b 0;
     * b dealer seat.
     */
    public static class Poker extends BettingGame {
        final Map<Long, Long> autoBuyIns = new HashMap<>();

        public Poker() {
            super("poker", 5);
            buyInRequired = true;
            minRaise = 0.5;
            attrs.put("maxBet", "50");
        }

        @Override
        public List<String> commands() {
            return List.of("FOLD_REQ", "CALL_REQ", "RAISE_REQ", "CHECK_REQ", "SET_BUY_IN_AMOUNT", "CHANGE_CLIENT_MODE");
        }

        long maxBuyIn(Table t, Account a) {
            return Math.min(a.chip, Integer.parseInt(t.attrs.get("maxBet")) * t.bet());
        }

        @Override
        long stack(Table t, Seat s) {
            return s.player.chipHold;
        }

        @Override
        long ante(Table t) {
            return 0;
        }

        @Override
        void pay(Table t, Seat s, long delta) {
            s.player.chipHold += delta;
            t.pay(s, delta);
        }

        /** Sitting down asks for the buy-in first; standing up gives the hold back. */
        @Override
        public void command(String command, Table t, Seat seat, Request req, OutboundMessage reply) throws Exception {
            if (command.equals("CHANGE_CLIENT_MODE")) {
                byte mode = req.readByte();
                if (mode == 1 && seat == null) {
                    caller(t, req).send(new OutboundMessage("REQUEST_BUY_IN"));
                } else if (mode == 1 && seat.mode == 2) {
                    seat.mode = 1;
                    t.seatChanged(seat);
                } else if (mode != 1 && seat != null) {
                    Account a = seat.player;
                    t.standUp(seat);
                    if (seat.player == null) {
                        a.chipHold = 0;
                        caller(t, req).send(Tables.balance(-1, a));
                    }
                }
            } else if (command.equals("SET_BUY_IN_AMOUNT")) {
                long amount = req.readLong();
                boolean auto = req.readByte() == 1;
                Account a = caller(t, req).player;
                Stake st = stake(t, seat);
                if (amount > a.chip) {
                    throw new Refused("Not enough chips.");
                }
                if (st != null && t.playing && !st.folded) {
                    throw new Refused("Buy in when the round is over.");
                }
                a.chipHold = amount;
                if (auto) {
                    autoBuyIns.put(a.id, amount);
                } else {
                    autoBuyIns.remove(a.id);
                }
                t.pay(seat == null ? t.sit(a) : seat, 0);
            } else {
                super.command(command, t, seat, req, reply);
            }
        }

        /** The connection at the table that sent req. */
        static Connection caller(Table t, Request req) {
            for (Connection c : t.viewers()) {
                if (c.received.contains(req)) {
                    return c;
                }
            }
            throw new IllegalStateException("No caller.");
        }

        @Override
        void deal(Table t, Round r, List<Byte> deck) {
            for (Seat s : t.taken()) {
                if (t.isBot(s) && s.player.chipHold < t.bet()) {
                    s.player.chipHold = maxBuyIn(t, s.player);
                }
            }
            deal(t, deck, 2);
            Match m = match(t);
            Seat small = next(t, m.dealer), big = next(t, small);
            blind(t, small, t.bet() / 2);
            blind(t, big, t.bet());
        }

        /** A blind, bet before the board is shown. */
        private void blind(Table t, Seat s, long amount) {
            match(t).stakes.get(s).bet = amount;
            match(t).max = amount;
            pay(t, s, -amount);
        }

        @Override
        public void play(Table t) throws Exception {
            Match m = match(t);
            moveOn(t, next(t, next(t, m.dealer)));
        }

        @Override
        void streetEnded(Table t, Match m) throws Exception {
            if (m.street > 3) {
                showdown(t, m);
                return;
            }
            List<Byte> deck = round(t).centre.get(0), cards = new ArrayList<>(deck.subList(0, m.street == 1 ? 3 : 1));
            deck.removeAll(cards);
            m.board.addAll(cards);
            OutboundMessage msg = new OutboundMessage("DEAL");
            msg.writeBytes(bytes(cards));
            t.push(msg);
            moveOn(t, m.dealer);
        }

        /** SHOW_PLAYER_CARD of each seat in: b seat; B cards; B best five; S the hand's name; b its band (category + 1); b 1. */
        void showdown(Table t, Match m) {
            t.setState(State.of("show", "Showdown"));
            Map<Seat, Long> scores = new LinkedHashMap<>();
            for (Seat s : in(t)) {
                List<Byte> all = new ArrayList<>(hand(s).cards());
                all.addAll(m.board);
                List<Byte> best = best(all);
                long score = score(best);
                scores.put(s, score);
                OutboundMessage msg = Tables.msg("SHOW_PLAYER_CARD", s.id);
                msg.writeBytes(bytes(hand(s).cards()));
                msg.writeBytes(bytes(best));
                msg.writeString(HANDS[category(score)]);
                msg.writeByte((byte) (category(score) + 1));
                msg.writeByte((byte) 1);
                t.push(msg);
            }
            t.later(showMs, () -> divide(t, winners(scores)));
        }

        /** Holds that ran out are bought in again (auto) or asked for; those who left give theirs back. */
        @Override
        void finished(Table t) {
            for (Seat s : t.taken()) {
                Account a = s.player;
                Long auto = autoBuyIns.get(a.id);
                if (t.isBot(s) || a.chipHold >= t.bet()) {
                    continue;
                }
                if (auto != null && a.chip >= t.bet()) {
                    a.chipHold = Math.min(auto, a.chip);
                    t.pay(s, 0);
                } else {
                    send(t, s, new OutboundMessage("REQUEST_BUY_IN"));
                }
            }
        }

        @Override
        public void writeBoard(Table t, Account viewer, OutboundMessage out, boolean matchStarted) {
            Match m = match(t);
            Round r = round(t);
            List<Seat> seats = r == null || m == null ? List.of() : dealt(t);
            out.writeInt(m == null ? 0 : m.number);
            out.writeByte((byte) (m == null ? 0 : seats.size() + 1));
            for (Seat s : seats) {
                Stake st = m.stakes.get(s);
                byte[] cards = view(t, s, viewer);
                boolean closed = !st.folded && cards.length > 0 && cards[0] == CardGames.CLOSED;
                writeLine(out, s.id, closed ? null : cards, closed ? cards.length : -1);
                out.writeInt((int) st.stack);
                out.writeInt((int) st.bet);
                out.writeInt(0);
            }
            if (m != null) {
                writeLine(out, CardGames.CENTRE, bytes(m.board), -1);
                out.writeInt(0);
                out.writeInt(0);
                out.writeInt(0);
            }
            out.writeByte((byte) (m == null ? 0 : m.street));
            out.writeByte((byte) 0);
            out.writeByte(m == null || m.dealer == null ? -1 : m.dealer.id);
        }

        private static void writeLine(OutboundMessage out, byte slot, byte[] cards, int count) {
            out.writeByte(slot);
            out.writeByte((byte) 1);
            out.writeByte((byte) 1);
            out.writeByte((byte) count);
            if (count < 0) {
                out.writeBytes(cards);
            }
        }
    }

    // ---------------------------------------------------------------- xito

    /**
     * Xi to: each seat antes the bet and gets two cards, shows one of them (OPEN in the state
     * "prepare", with the card raised; bots show their first at once, the time up shows the first
     * of the rest), and bets; three more cards come one by one, open (MOVE from the deck), each
     * followed by a street the seat showing the best cards starts. The best five win
     * (SHOW_PLAYER_CARD: b seat; B cards; b band, the hand's category + 1).
     *
     * <p>Board part: i the highest bet; b n; n x {b seat; b 1; b 1; b -1; B its cards as the viewer
     * sees them; i the chips it brought; i its bet; i 0}.
     */
    public static class Xito extends BettingGame {
        public int prepareMs = 10000;

        public Xito() {
            super("xito", 4);
        }

        @Override
        void deal(Table t, Round r, List<Byte> deck) {
            deal(t, deck, 2);
            r.phase = "prepare";
        }

        @Override
        public void play(Table t) {
            t.setState(State.of("prepare", "Choose a card to show"));
            t.turn(-1, prepareMs, 0);
            for (Seat s : dealt(t)) {
                if (t.isBot(s)) {
                    t.later(botMs, () -> open(t, s, hand(s).cards().get(0)));
                }
            }
            t.later(prepareMs, () -> {
                for (Seat s : dealt(t)) {
                    if (!stake(t, s).opened) {
                        open(t, s, hand(s).cards().get(0));
                    }
                }
            });
        }

        @Override
        public State stateFor(Table t, Account viewer) {
            Round r = round(t);
            Stake st = stake(t, t.seatOf(viewer.id));
            if (r != null && t.playing && !r.over && r.phase.equals("prepare") && st != null) {
                return st.opened ? State.of("wait", "Waiting for the others") : State.of("prepare", "Choose a card to show", "OPEN");
            }
            return super.stateFor(t, viewer);
        }

        @Override
        void action(Table t, Seat s, String command, long amount, List<Byte> cards) throws Exception {
            if (!command.equals("OPEN_REQ")) {
                super.action(t, s, command, amount, cards);
                return;
            }
            if (cards.size() != 1 || !hand(s).cards().contains(cards.get(0))) {
                throw new Refused("Choose one of your cards.");
            }
            open(t, s, cards.get(0));
        }

        /** Shows the card to everyone; once every seat has shown one, the betting starts. */
        void open(Table t, Seat s, byte card) throws Exception {
            Round r = round(t);
            if (stake(t, s).opened || !r.phase.equals("prepare")) {
                return;
            }
            stake(t, s).opened = true;
            move(t, card, s, 0, s, 0, true, null);
            t.pushState();
            for (Seat o : dealt(t)) {
                if (!stake(t, o).opened) {
                    return;
                }
            }
            r.phase = "bet";
            t.turn(-1, 0, 0);
            startStreet(t);
        }

        /** The seat showing the best open cards starts. */
        void startStreet(Table t) throws Exception {
            Seat first = null;
            long top = -1;
            for (Seat s : in(t)) {
                List<Byte> open = new ArrayList<>(hand(s).cards());
                open.removeAll(round(t).faceDown);
                if (score(open) > top) {
                    top = score(open);
                    first = s;
                }
            }
            List<Seat> seats = dealt(t);
            moveOn(t, seats.get((seats.indexOf(first) + seats.size() - 1) % seats.size()));
        }

        @Override
        void streetEnded(Table t, Match m) throws Exception {
            if (hand(in(t).get(0)).cards().size() == 5) {
                Map<Seat, Long> scores = new LinkedHashMap<>();
                for (Seat s : in(t)) {
                    scores.put(s, score(hand(s).cards()));
                    OutboundMessage msg = Tables.msg("SHOW_PLAYER_CARD", s.id);
                    msg.writeBytes(bytes(hand(s).cards()));
                    msg.writeByte((byte) (category(scores.get(s)) + 1));
                    t.push(msg);
                }
                t.later(showMs, () -> divide(t, winners(scores)));
                return;
            }
            for (Seat s : in(t)) {
                move(t, round(t).centre.get(0).get(0), null, 0, s, 0, true, null);
            }
            startStreet(t);
        }

        @Override
        public void writeBoard(Table t, Account viewer, OutboundMessage out, boolean matchStarted) {
            Match m = match(t);
            List<Seat> seats = round(t) == null || m == null ? List.of() : dealt(t);
            out.writeInt(m == null ? 0 : (int) m.max);
            out.writeByte((byte) seats.size());
            for (Seat s : seats) {
                Stake st = m.stakes.get(s);
                out.writeByte(s.id);
                out.writeByte((byte) 1);
                out.writeByte((byte) 1);
                out.writeByte((byte) -1);
                out.writeBytes(view(t, s, viewer));
                out.writeInt((int) st.stack);
                out.writeInt((int) st.bet);
                out.writeInt(0);
            }
        }
    }

    // ---------------------------------------------------------------- lieng

    /**
     * Lieng: each seat antes the bet and gets three cards; one street of betting (a seat may fold
     * any time with its own button: FOLD_REQ); then each seat still in shows its cards (OPEN:
     * SHOW_PLAYER_CARD b seat; B cards; S the hand's name; b 1), bots at once, the rest when the
     * time is up. Three of a kind beat a straight, which beats three faces (J, Q, K), which beat
     * points (A 1 .. 9, tens and faces 0, the sum's last digit); equal hands split the bets
     * (DIVIDE_CHIP: b n; n x {b seat; i what it won, or minus what it lost}).
     *
     * <p>Board part: i the ante; b n; n x {b seat; b 1; b 1; b c; c &lt; 0: B cards, else c closed;
     * i the chips it brought; i its bet}.
     */
    public static class Lieng extends BettingGame {
        public int openMs = 10000;

        public Lieng() {
            super("lieng", 8);
            bots = 2;
        }

        static int score(List<Byte> cards) {
            List<Integer> ranks = new ArrayList<>();
            cards.forEach(c -> ranks.add(c / 4));
            ranks.sort(null);
            if (ranks.get(0).equals(ranks.get(2))) {
                return 300 + ranks.get(0);
            }
            if (ranks.get(1) == ranks.get(0) + 1 && ranks.get(2) == ranks.get(0) + 2) {
                return 200 + ranks.get(2);
            }
            return faces(cards) ? 100 : points(cards);
        }

        static String name(int score) {
            return score >= 300 ? "Three of a kind" : score >= 200 ? "Straight" : score == 100 ? "Three faces" : score + " points";
        }

        @Override
        void deal(Table t, Round r, List<Byte> deck) {
            deal(t, deck, 3);
        }

        @Override
        public void play(Table t) throws Exception {
            moveOn(t, match(t).dealer);
        }

        /** Seats out of the hand see the table; those in may fold. */
        @Override
        public State stateFor(Table t, Account viewer) {
            Round r = round(t);
            Seat s = t.seatOf(viewer.id);
            Stake st = stake(t, s);
            if (r == null || r.over || !t.playing || st == null || s == r.turn) {
                return super.stateFor(t, viewer);
            }
            if (st.folded || st.opened) {
                return State.of("viewTable", "Waiting for the others");
            }
            if (r.phase.equals("open")) {
                return new State("open", "Show your cards", List.of("OPEN"), List.of("OPEN"));
            }
            return new State("wait", t.state == null ? "" : t.state.text(), List.of("FOLD"), List.of("FOLD"));
        }

        @Override
        void action(Table t, Seat s, String command, long amount, List<Byte> cards) throws Exception {
            if (command.equals("OPEN_REQ")) {
                open(t, s);
            } else {
                super.action(t, s, command, amount, cards);
            }
        }

        @Override
        void streetEnded(Table t, Match m) {
            round(t).phase = "open";
            t.setState(State.of("open", "Show your cards"));
            t.turn(-1, openMs, 0);
            for (Seat s : in(t)) {
                if (t.isBot(s)) {
                    t.later(botMs, () -> open(t, s));
                }
            }
            t.later(openMs, () -> in(t).forEach(s -> open(t, s)));
        }

        void open(Table t, Seat s) {
            Stake st = stake(t, s);
            if (st.opened || round(t).over) {
                return;
            }
            st.opened = true;
            round(t).faceDown.removeAll(hand(s).cards());
            OutboundMessage msg = Tables.msg("SHOW_PLAYER_CARD", s.id);
            msg.writeBytes(bytes(hand(s).cards()));
            msg.writeString(name(score(hand(s).cards())));
            msg.writeByte((byte) 1);
            t.push(msg);
            t.pushState();
            Map<Seat, Long> scores = new LinkedHashMap<>();
            for (Seat o : in(t)) {
                if (!stake(t, o).opened) {
                    return;
                }
                scores.put(o, (long) score(hand(o).cards()));
            }
            divide(t, winners(scores));
        }

        @Override
        void pushDivide(Table t, Match m, Map<Seat, Long> won) {
            OutboundMessage msg = Tables.msg("DIVIDE_CHIP", m.stakes.size());
            m.stakes.forEach((s, st) -> {
                msg.writeByte(s.id);
                msg.writeInt((int) (won.getOrDefault(s, 0L) - st.bet));
            });
            t.push(msg);
        }

        @Override
        public void writeBoard(Table t, Account viewer, OutboundMessage out, boolean matchStarted) {
            Match m = match(t);
            List<Seat> seats = round(t) == null || m == null ? List.of() : dealt(t);
            out.writeInt((int) (m == null ? 0 : ante(t)));
            out.writeByte((byte) seats.size());
            for (Seat s : seats) {
                Stake st = m.stakes.get(s);
                byte[] cards = view(t, s, viewer);
                boolean closed = cards.length > 0 && cards[0] == CardGames.CLOSED;
                out.writeByte(s.id);
                out.writeByte((byte) 1);
                out.writeByte((byte) 1);
                out.writeByte((byte) (closed ? cards.length : -1));
                if (!closed) {
                    out.writeBytes(cards);
                }
                out.writeInt((int) st.stack);
                out.writeInt((int) st.bet);
            }
        }
    }

    // ---------------------------------------------------------------- chuong

    /**
     * Chuong: the players bet against the bank, the seat holding it being the table's owner. Between
     * matches a seated player takes the bank (GRAB) or leaves it (REMOVE); a match without one gives
     * it to a bot, which leaves it at the end. While the state is "bet" each other seat bets (BET: b
     * 0; b its own seat, or -1 the pot; l amount) and offers side bets to other players (BET: b 1; l
     * amount; b n; n x b seat), which a player accepts by offering the same back and bots accept at
     * once; HIT shows them (b type 0 bet, 1 offer, 2 side bet made; b from seat; b to seat (-1 the
     * pot); l amount). Then three cards each (SPREAD: b 3; b n; n x b seat; each player is shown
     * his own with SHOW_PLAYER_CARD ...; b 0), which the players OPEN (SHOW_PLAYER_CARD: b seat; B
     * cards; S the hand's name; b 1). Three faces beat points (A 1 .. 9, tens and faces 0, the
     * sum's last digit); a seat beating the bank wins its bet, else the bank takes it; the best pot
     * bettor takes the pot; side bets go to the better hand. DIVIDE_CHIP: b type (0 bets, 1 side
     * bets); b n; n x {b from; b to; l amount}.
     *
     * <p>Board part: b n; n x {b seat; b 1; b 1; b c; c &lt; 0: B cards, else c closed; b k; k x
     * {b seat; l its bet}; b m; m x {b other seat; l side bet}}; b p; p x {b seat; l pot bet}.
     */
    public static class Chuong extends BettingGame {
        public int startMs = 1500, betMs = 12000, openMs = 10000;

        public Chuong() {
            super("chuong", 8);
            bots = 3;
            ownerTaken = true;
        }

        @Override
        public List<String> commands() {
            return List.of("BET", "GRAB", "REMOVE", "OPEN");
        }

        @Override
        long ante(Table t) {
            return 0;
        }

        static int score(List<Byte> cards) {
            return faces(cards) ? 10 : points(cards);
        }

        static String name(int score) {
            return score == 10 ? "Three faces" : score + " points";
        }

        static void bank(Table t, int slot) {
            t.ownerSlot = (byte) slot;
            t.push(Tables.msg("OWNER_CHANGED", slot));
        }

        @Override
        void deal(Table t, Round r, List<Byte> deck) {
            if (t.ownerSlot < 0) {
                Seat bank = t.taken().get(0);
                for (Seat s : t.taken()) {
                    bank = t.isBot(s) && !t.isBot(bank) ? s : bank;
                }
                bank(t, bank.id);
            }
            deal(t, deck, 0);
            match(t).dealer = t.seat(t.ownerSlot);
            r.phase = "start";
        }

        @Override
        public void play(Table t) {
            Round r = round(t);
            t.setState(State.of("start", "A new round"));
            t.later(startMs, () -> {
                r.phase = "bet";
                t.pushState();
                t.turn(-1, betMs, 0);
                Seat offering = null;
                for (Seat s : dealt(t)) {
                    if (t.isBot(s) && s != match(t).dealer) {
                        t.later(botMs, () -> bet(t, s, s.id, t.bet()));
                        offering = offering == null ? s : offering;
                    }
                }
                for (Seat s : dealt(t)) {
                    if (offering != null && !t.isBot(s) && s != match(t).dealer) {
                        Seat from = offering;
                        t.later(botMs, () -> offer(t, from, List.of(s), t.bet()));
                    }
                }
                t.later(betMs, () -> spread(t));
            });
        }

        @Override
        public State stateFor(Table t, Account viewer) {
            Round r = round(t);
            Seat s = t.seatOf(viewer.id);
            Stake st = stake(t, s);
            if (r == null || r.over || !t.playing) {
                return t.state;
            }
            return switch (r.phase) {
                case "bet" -> st != null && s != match(t).dealer ? State.of("bet", "Place your bets") : State.of("wait", "The players are betting");
                case "prepare" -> st != null && !st.opened ? new State("prepare", "Look at your cards, then open them", List.of("OPEN"), List.of("OPEN"))
                        : State.of("wait", "Waiting for the others");
                default -> State.of("start", "A new round");
            };
        }

        @Override
        public void command(String command, Table t, Seat seat, Request req, OutboundMessage reply) throws Exception {
            Round r = round(t);
            Stake st = stake(t, seat);
            switch (command) {
                case "GRAB" -> {
                    if (seat == null || t.playing || t.ownerSlot >= 0) {
                        throw new Refused(seat == null ? "Take a seat first." : "The bank is taken.");
                    }
                    bank(t, seat.id);
                }
                case "REMOVE" -> {
                    if (seat == null || seat.id != t.ownerSlot || t.playing) {
                        throw new Refused(t.playing ? "Leave the bank when the round is over." : "You do not hold the bank.");
                    }
                    bank(t, -1);
                }
                case "OPEN" -> {
                    if (st == null || !t.playing || !r.phase.equals("prepare")) {
                        throw new Refused("It is not time to open.");
                    }
                    open(t, seat);
                }
                default -> {
                    byte type = req.readByte();
                    byte target = type == 0 ? req.readByte() : 0;
                    long amount = req.readLong();
                    List<Seat> others = new ArrayList<>();
                    for (byte i = 0, n = type == 0 ? 0 : req.readByte(); i < n; i++) {
                        others.add(t.seat(req.readByte()));
                    }
                    if (st == null || !t.playing || !r.phase.equals("bet") || seat == match(t).dealer) {
                        throw new Refused("You cannot bet now.");
                    }
                    if (amount <= 0 || amount * Math.max(1, others.size()) > seat.player.chip) {
                        throw new Refused("Not enough chips.");
                    }
                    if (type == 0) {
                        bet(t, seat, target < 0 ? -1 : seat.id, amount);
                    } else {
                        offer(t, seat, others, amount);
                    }
                }
            }
        }

        void bet(Table t, Seat s, int target, long amount) {
            Stake st = stake(t, s);
            if (target < 0) {
                st.potBet += amount;
            } else {
                st.bet += amount;
            }
            pay(t, s, -amount);
            OutboundMessage msg = Tables.msg("HIT", 0, s.id, target);
            msg.writeLong(amount);
            t.push(msg);
        }

        /** Offers side bets; one the other seat offered already, or a bot's, is made at once. */
        void offer(Table t, Seat s, List<Seat> others, long amount) throws Refused {
            for (Seat o : others) {
                Stake st = stake(t, s), ot = stake(t, o);
                if (ot == null || o == s || o == match(t).dealer) {
                    throw new Refused("No side bet with this seat.");
                }
                if (t.isBot(o) || Long.valueOf(amount).equals(ot.offers.get(s))) {
                    ot.offers.remove(s);
                    st.sideBets.merge(o, amount, Long::sum);
                    ot.sideBets.merge(s, amount, Long::sum);
                    pay(t, s, -amount);
                    pay(t, o, -amount);
                    for (Seat[] pair : new Seat[][] { { s, o }, { o, s } }) {
                        OutboundMessage msg = Tables.msg("HIT", 2, pair[0].id, pair[1].id);
                        msg.writeLong(amount);
                        t.push(msg);
                    }
                } else {
                    st.offers.put(o, amount);
                    OutboundMessage msg = Tables.msg("HIT", 1, s.id, o.id);
                    msg.writeLong(amount);
                    t.push(msg);
                }
            }
        }

        /** Three cards each, each player shown his own; then they open them. */
        void spread(Table t) {
            Round r = round(t);
            List<Seat> seats = dealt(t);
            OutboundMessage msg = Tables.msg("SPREAD", 3, seats.size());
            for (Seat s : seats) {
                msg.writeByte(s.id);
                List<Byte> deck = r.centre.get(0);
                hand(s).cards().addAll(deck.subList(0, 3));
                deck.subList(0, 3).clear();
            }
            t.push(msg);
            for (Seat s : seats) {
                OutboundMessage own = Tables.msg("SHOW_PLAYER_CARD", s.id);
                own.writeBytes(bytes(hand(s).cards()));
                own.writeString("");
                own.writeByte((byte) 0);
                send(t, s, own);
            }
            r.phase = "prepare";
            t.pushState();
            t.turn(-1, openMs, 0);
            for (Seat s : seats) {
                if (t.isBot(s)) {
                    t.later(botMs, () -> open(t, s));
                }
            }
            t.later(openMs, () -> showdown(t));
        }

        void open(Table t, Seat s) {
            Stake st = stake(t, s);
            if (st.opened) {
                return;
            }
            st.opened = true;
            round(t).faceDown.removeAll(hand(s).cards());
            OutboundMessage msg = Tables.msg("SHOW_PLAYER_CARD", s.id);
            msg.writeBytes(bytes(hand(s).cards()));
            msg.writeString(name(score(hand(s).cards())));
            msg.writeByte((byte) 1);
            t.push(msg);
            t.pushState();
            if (match(t).stakes.values().stream().allMatch(o -> o.opened)) {
                showdown(t);
            }
        }

        /** Opens the rest, settles the bets with the bank, the pot and the side bets, and ends the match. */
        void showdown(Table t) {
            Round r = round(t);
            Match m = match(t);
            if (r.over) {
                return;
            }
            r.over = true;
            m.stakes.keySet().forEach(s -> open(t, s));
            t.turn(-1, 0, 0);
            t.setState(State.of("show", "The round is over"));
            Seat bank = m.dealer;
            int bankScore = score(hand(bank).cards());
            Map<Seat, Long> net = new LinkedHashMap<>();
            List<Object[]> lost = new ArrayList<>(), won = new ArrayList<>();
            Seat potWinner = null;
            long pot = 0;
            for (Map.Entry<Seat, Stake> e : m.stakes.entrySet()) {
                Seat s = e.getKey();
                Stake st = e.getValue();
                int score = score(hand(s).cards());
                if (st.bet > 0) {
                    boolean wins = score > bankScore;
                    (wins ? won : lost).add(wins ? new Object[] { bank.id, s.id, st.bet } : new Object[] { s.id, bank.id, st.bet });
                    net.merge(s, wins ? st.bet : -st.bet, Long::sum);
                    net.merge(bank, wins ? -st.bet : st.bet, Long::sum);
                }
                if (st.potBet > 0) {
                    pot += st.potBet;
                    net.merge(s, -st.potBet, Long::sum);
                    potWinner = potWinner == null || score > score(hand(potWinner).cards()) ? s : potWinner;
                }
                st.sideBets.forEach((o, amount) -> net.merge(s, (long) Integer.signum(score - score(hand(o).cards())) * amount, Long::sum));
            }
            if (potWinner != null) {
                net.merge(potWinner, pot, Long::sum);
                won.add(new Object[] { (byte) -1, potWinner.id, pot });
            }
            lost.addAll(won);
            OutboundMessage msg = Tables.msg("DIVIDE_CHIP", 0, lost.size());
            for (Object[] mv : lost) {
                msg.writeByte((Byte) mv[0]);
                msg.writeByte((Byte) mv[1]);
                msg.writeLong((Long) mv[2]);
            }
            t.push(msg);
            t.push(viewer -> {
                List<Object[]> sides = new ArrayList<>();
                Seat v = t.seatOf(viewer.id);
                Stake vs = stake(t, v);
                if (vs != null) {
                    vs.sideBets.forEach((o, amount) -> {
                        if (score(hand(v).cards()) > score(hand(o).cards())) {
                            sides.add(new Object[] { o.id, v.id, amount * 2 });
                        }
                    });
                }
                OutboundMessage side = Tables.msg("DIVIDE_CHIP", 1, sides.size());
                for (Object[] mv : sides) {
                    side.writeByte((Byte) mv[0]);
                    side.writeByte((Byte) mv[1]);
                    side.writeLong((Long) mv[2]);
                }
                return side;
            });
            List<Result> results = new ArrayList<>();
            m.stakes.forEach((s, st) -> {
                long earned = net.getOrDefault(s, 0L), sides = st.sideBets.values().stream().mapToLong(Long::longValue).sum();
                long back = earned + st.bet + st.potBet + sides;
                if (back != 0) {
                    pay(t, s, back);
                }
                results.add(new Result(s.id, earned, earned > 0 ? 1 : earned == 0 ? 0 : 2, ""));
            });
            t.later(showMs, () -> {
                t.finish(results);
                if (t.isBot(bank) && t.ownerSlot == bank.id) {
                    bank(t, -1);
                }
            });
        }

        @Override
        void streetEnded(Table t, Match m) {
        }

        @Override
        public void writeBoard(Table t, Account viewer, OutboundMessage out, boolean matchStarted) {
            Match m = match(t);
            List<Seat> seats = round(t) == null || m == null ? List.of() : dealt(t);
            out.writeByte((byte) seats.size());
            for (Seat s : seats) {
                Stake st = m.stakes.get(s);
                byte[] cards = view(t, s, viewer);
                boolean closed = cards.length > 0 && cards[0] == CardGames.CLOSED;
                out.writeByte(s.id);
                out.writeByte((byte) 1);
                out.writeByte((byte) 1);
                out.writeByte((byte) (closed ? cards.length : -1));
                if (!closed) {
                    out.writeBytes(cards);
                }
                out.writeByte((byte) (st.bet > 0 ? 1 : 0));
                if (st.bet > 0) {
                    out.writeByte(s.id);
                    out.writeLong(st.bet);
                }
                out.writeByte((byte) st.sideBets.size());
                st.sideBets.forEach((o, amount) -> {
                    out.writeByte(o.id);
                    out.writeLong(amount);
                });
            }
            List<Seat> potBettors = seats.stream().filter(s -> m.stakes.get(s).potBet > 0).toList();
            out.writeByte((byte) potBettors.size());
            for (Seat s : potBettors) {
                out.writeByte(s.id);
                out.writeLong(m.stakes.get(s).potBet);
            }
        }
    }
}
