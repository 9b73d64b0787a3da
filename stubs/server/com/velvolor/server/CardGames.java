/*
 * Part of the stand-in game server (not the game's server, which is not rebuilt here): the rounds
 * of the card games tienlen, sam, phom, maubinh and catte at the tables of Tables.
 */
package com.velvolor.server;

import com.velvolor.game.network.OutboundMessage;
import com.velvolor.server.GameServer.Account;
import com.velvolor.server.GameServer.Connection;
import com.velvolor.server.GameServer.Refused;
import com.velvolor.server.GameServer.Request;
import com.velvolor.server.Tables.Game;
import com.velvolor.server.Tables.Result;
import com.velvolor.server.Tables.Room;
import com.velvolor.server.Tables.Seat;
import com.velvolor.server.Tables.State;
import com.velvolor.server.Tables.Table;
import com.velvolor.server.Tables.Zone;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The card games' rounds, plugged into {@link Tables}: dealing, the state commands each game's
 * buttons send, the moves the other seats make, and the round's end with chips.
 *
 * <p>Cards are the client's card bytes (rank * 4 + suit, rank 0 the 2, 52 closed). A seat's
 * board part is its card lines (line 0 its hand), the centre's (seat id -1) after them; a viewer
 * sees his own hand and every open card, the others closed. Cards move with MOVE pushes. Every
 * state command carries the raised cards (B) and is taken only when the caller's state offers it.
 * A test may put cards first in the next deal with {@link CardGame#nextDeck} (dealt seat by seat
 * in seat order, the rest of the deck after them).
 */
public final class CardGames {
    static final byte CLOSED = 52, CENTRE = -1;

    private CardGames() {
    }

    static void register(GameServer server) {
        Tables tables = Tables.of(server);
        tables.add(new Tienlen("1", 13));
        tables.add(new Tienlen("sam", 10));
        tables.add(new Phom());
        tables.add(new Maubinh());
        tables.add(new Catte());
        // GET_MATCH_REPLAY: a table id. Reply: the table as GET_TABLE_DATA gives it at the deal of its last recorded match, then the moves.
        server.handlers.put("GET_MATCH_REPLAY", (c, req, reply) -> {
            String id = req.readAscii();
            for (Zone z : tables.zones.values()) {
                for (Room r : z.rooms) {
                    for (Table t : r.tables.values()) {
                        if (String.valueOf(t.id).equals(id) && !t.history.isEmpty() && t.history.get(t.history.size() - 1) instanceof Replay rp) {
                            rp.write(t, reply);
                            return;
                        }
                    }
                }
            }
            throw new Refused("There is no match to replay.");
        });
    }

    /** A seat's cards in the round: its card lines (0 the hand) and the bands it dropped. */
    static class Hand {
        final List<List<Byte>> lines = new ArrayList<>();
        final List<List<Byte>> bands = new ArrayList<>();
        int discards;
        boolean done;

        Hand(int lineCount) {
            for (int i = 0; i < lineCount; i++) {
                lines.add(new ArrayList<>());
            }
        }

        List<Byte> cards() {
            return lines.get(0);
        }
    }

    /** The round of a card table: the centre's lines, the cards lying face down, whose turn and in what phase. */
    static class Round {
        final List<List<Byte>> centre = new ArrayList<>(List.of(new ArrayList<>(), new ArrayList<>()));
        final Set<Byte> faceDown = new HashSet<>();
        final Set<Seat> passed = new HashSet<>();
        final List<byte[]> moves = new ArrayList<>();
        final Map<Seat, List<Byte>> dealt = new LinkedHashMap<>();
        Seat turn, lead, best, discarder;
        String phase = "";
        List<Byte> last;
        byte discard = -1, bestCard;
        int played, tricks;
        boolean over;
    }

    /** A recorded match: who sat where, the hands dealt and the moves {type, slot, card}. */
    record Replay(String info, Map<Byte, Account> players, Map<Byte, List<Byte>> hands, List<byte[]> moves) {
        void write(Table t, OutboundMessage out) {
            out.writeString(t.name);
            out.writeLong(t.bet());
            out.writeByte(t.betAmtId);
            out.writeByte((byte) 0);
            out.writeLong(0);
            out.writeByte((byte) 0);
            out.writeByte((byte) -1);
            Tables.writeState(out, null);
            out.writeByte((byte) -1);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            out.writeString("");
            out.writeByte((byte) players.size());
            players.values().forEach(a -> Tables.writePlayer(out, a));
            out.writeByte((byte) t.seats.length);
            for (byte i = 0; i < t.seats.length; i++) {
                out.writeByte(i);
                Tables.writePlayer(out, players.get(i));
                out.writeByte(Tables.b(players.containsKey(i)));
                out.writeAscii("");
            }
            out.writeByte((byte) hands.size());
            hands.forEach((slot, cards) -> {
                out.writeByte(slot);
                out.writeByte((byte) 3);
                for (int line = 0; line < 3; line++) {
                    out.writeByte((byte) (line + 1));
                    out.writeByte((byte) (line == 0 ? -1 : 0));
                    if (line == 0) {
                        out.writeBytes(bytes(cards));
                    }
                }
            });
            out.writeString(info);
            out.writeShort((short) moves.size());
            for (byte[] m : moves) {
                out.writeByte(m[0]);
                out.writeByte(m[1]);
                out.writeBytes(new byte[] { m[2] });
            }
        }
    }

    /**
     * A card game: its deck, seats' lines, the board each viewer sees, the moves and turns. A
     * turn gives a seat a phase; its state offers the phase's commands (turnState), the others
     * see whose turn it is.
     */
    public abstract static class CardGame extends Game {
        public int turnMs = 20000;
        /** Cards dealt first in the next round, then the rest of the deck shuffled; used once. */
        public List<Integer> nextDeck;
        final int lineCount;
        final Random random = new Random();

        CardGame(String code, int seats, int lineCount) {
            super(code);
            this.seats = seats;
            this.lineCount = lineCount;
        }

        @Override
        public List<String> commands() {
            return List.of("FIRE_CARD", "PASS_TURN", "GRAB", "IGNORE", "SEND_CARD", "TAKE", "EAT", "DROP_BAND",
                    "DROP_AVAILABLE_BAND", "REMOVE", "SUBMIT");
        }

        abstract void deal(Table t, Round r, List<Byte> deck);

        abstract State turnState(Table t, Round r, Seat s);

        abstract void act(Table t, Round r, Seat s, String command, List<Byte> cards) throws Exception;

        @Override
        public void deal(Table t) {
            Round r = new Round();
            t.round = r;
            List<Byte> deck = new ArrayList<>();
            for (byte c = 0; c < CLOSED; c++) {
                deck.add(c);
            }
            Collections.shuffle(deck, random);
            if (nextDeck != null) {
                for (int i = nextDeck.size() - 1; i >= 0; i--) {
                    deck.remove((Byte) nextDeck.get(i).byteValue());
                    deck.add(0, nextDeck.get(i).byteValue());
                }
                nextDeck = null;
            }
            for (Seat s : t.taken()) {
                s.round = new Hand(lineCount);
            }
            deal(t, r, deck);
        }

        @Override
        public void command(String command, Table t, Seat seat, Request req, OutboundMessage reply) throws Exception {
            List<Byte> cards = list(req.readBytes());
            State st = seat == null ? null : stateFor(t, seat.player);
            if (st == null || !st.commands().contains(command)) {
                throw new Refused(seat == null ? "Take a seat first." : "It is not your turn.");
            }
            act(t, round(t), seat, command, cards);
        }

        @Override
        public State stateFor(Table t, Account viewer) {
            Round r = round(t);
            Seat s = t.seatOf(viewer.id);
            return r == null || r.over || !t.playing || s == null || s != r.turn ? t.state : turnState(t, r, s);
        }

        @Override
        public void writeBoard(Table t, Account viewer, OutboundMessage out, boolean matchStarted) {
            Round r = round(t);
            List<Seat> seats = r == null ? List.of() : dealt(t);
            out.writeByte((byte) (r == null ? 0 : seats.size() + 1));
            for (Seat s : seats) {
                out.writeByte(s.id);
                writeLines(r, s, hand(s).lines, viewer, out);
            }
            if (r != null) {
                out.writeByte(CENTRE);
                writeLines(r, null, r.centre, viewer, out);
            }
        }

        private void writeLines(Round r, Seat owner, List<List<Byte>> lines, Account viewer, OutboundMessage out) {
            out.writeByte((byte) lines.size());
            for (int i = 0; i < lines.size(); i++) {
                out.writeByte((byte) (i + 1));
                out.writeByte((byte) -1);
                byte[] cards = bytes(lines.get(i));
                for (int k = 0; k < cards.length; k++) {
                    cards[k] = visible(r, owner, i, cards[k], viewer) ? cards[k] : CLOSED;
                }
                out.writeBytes(cards);
            }
        }

        /** Whether the viewer sees the card: every card once the round is over, else open cards off the hands and his own hand. */
        boolean visible(Round r, Seat owner, int line, byte card, Account viewer) {
            return r.over || !r.faceDown.contains(card) && (owner == null || line > 0 || owner.player.id == viewer.id);
        }

        /**
         * Moves the card from a seat's line to a seat's line (a null seat: the centre) and pushes
         * MOVE: only the known seat (null: everyone) is told the card, shown open when open.
         */
        void move(Table t, byte card, Seat from, int fromLine, Seat to, int toLine, boolean open, Seat known) {
            Round r = round(t);
            lines(r, from).get(fromLine).remove((Byte) card);
            List<List<Byte>> dst = lines(r, to);
            while (dst.size() <= toLine) {
                dst.add(new ArrayList<>());
            }
            dst.get(toLine).add(card);
            if (open) {
                r.faceDown.remove(card);
            } else {
                r.faceDown.add(card);
            }
            t.push(viewer -> {
                byte c = known == null || known.player.id == viewer.id ? card : CLOSED;
                return Tables.msg("MOVE", c, from == null ? CENTRE : from.id, fromLine + 1, open ? c : CLOSED,
                        to == null ? CENTRE : to.id, toLine + 1);
            });
        }

        @Override
        public void timeout(Table t, Seat s) throws Exception {
            if (round(t).turn == s) {
                botTurn(t, s);
            }
        }

        /** Gives the seat the turn in this phase: each viewer's state and the turn's timer. */
        void give(Table t, Seat s, String phase) {
            Round r = round(t);
            r.turn = s;
            r.phase = phase;
            t.setState(State.of("wait", s.player.fullName + " is playing"));
            t.turn(s.id, turnMs, 0);
        }

        /** The next dealt seat after s, round the table. */
        Seat next(Table t, Seat s) {
            List<Seat> seats = dealt(t);
            return seats.get((seats.indexOf(s) + 1) % seats.size());
        }

        void end(Table t, Round r, Map<Seat, Long> earned) {
            end(t, r, earned, null);
        }

        /**
         * Shows every seat's hand, pays the results (losses capped by the loser's chips, the
         * winners sharing them) and ends the match a little later. Grades (null: 1 for a gain, 0
         * even, 2 a loss) go with the results.
         */
        void end(Table t, Round r, Map<Seat, Long> earned, Map<Seat, Integer> grades) {
            r.over = true;
            r.turn = null;
            t.turn(-1, 0, 0);
            for (Seat s : dealt(t)) {
                if (!hand(s).cards().isEmpty()) {
                    OutboundMessage m = Tables.msg("SHOW_PLAYER_CARD", s.id);
                    m.writeBytes(bytes(hand(s).cards()));
                    t.push(m);
                }
            }
            long won = 0;
            for (Map.Entry<Seat, Long> e : earned.entrySet()) {
                if (e.getValue() < 0) {
                    e.setValue(-Math.min(-e.getValue(), Math.max(0, e.getKey().player.chip)));
                    won -= e.getValue();
                }
            }
            List<Result> results = new ArrayList<>();
            for (Map.Entry<Seat, Long> e : earned.entrySet()) {
                long v = e.getValue() > 0 ? won * e.getValue() / positive(earned) : e.getValue();
                t.pay(e.getKey(), v);
                results.add(new Result(e.getKey().id, v, grades != null ? grades.get(e.getKey()) : v > 0 ? 1 : v == 0 ? 0 : 2, ""));
            }
            t.setState(State.of("end", "The round is over"));
            t.later(1500, () -> t.finish(results));
        }

        private static long positive(Map<Seat, Long> earned) {
            long sum = 0;
            for (long v : earned.values()) {
                sum += Math.max(0, v);
            }
            return Math.max(1, sum);
        }
    }

    static Round round(Table t) {
        return t.round instanceof Round r ? r : null;
    }

    static Hand hand(Seat s) {
        return s.round instanceof Hand h ? h : null;
    }

    /** The seats dealt in this round, in seat order. */
    static List<Seat> dealt(Table t) {
        List<Seat> list = new ArrayList<>();
        for (Seat s : t.taken()) {
            if (hand(s) != null) {
                list.add(s);
            }
        }
        return list;
    }

    static List<List<Byte>> lines(Round r, Seat s) {
        return s == null ? r.centre : hand(s).lines;
    }

    static List<Byte> list(byte[] cards) {
        List<Byte> list = new ArrayList<>();
        for (byte c : cards) {
            list.add(c);
        }
        return list;
    }

    static byte[] bytes(List<Byte> cards) {
        byte[] b = new byte[cards.size()];
        for (int i = 0; i < b.length; i++) {
            b[i] = cards.get(i);
        }
        return b;
    }

    static void refuseUnlessHeld(List<Byte> held, List<Byte> cards, int count, String error) throws Refused {
        if (cards.isEmpty() || count > 0 && cards.size() != count || !held.containsAll(cards) || new HashSet<>(cards).size() != cards.size()) {
            throw new Refused(error);
        }
    }

    /**
     * Tien len (and sam, its zone played the same way with 10 cards): the holder of the lowest
     * card leads; each player in turn beats the last combination with one of the same kind and
     * size (a four of a kind also cuts a single 2) or passes until the trick ends, when the last
     * player leads again. When a single 2 is played, a player holding a four of a kind may GRAB
     * (cut it out of turn) or IGNORE. The first to empty the hand wins: each other seat pays the
     * bet. Combinations land on new centre lines; a finished trick goes to the centre's pile.
     */
    public static class Tienlen extends CardGame {
        final int handSize;

        public Tienlen(String code, int handSize) {
            super(code, 4, 1);
            this.handSize = handSize;
        }

        /** 0 for a 3 .. 12 for a 2. */
        static int rank(byte c) {
            return (c / 4 + 12) % 13;
        }

        static int strength(byte c) {
            return rank(c) * 4 + c % 4;
        }

        static List<Byte> sorted(List<Byte> cards) {
            List<Byte> list = new ArrayList<>(cards);
            list.sort(Comparator.comparingInt(Tienlen::strength));
            return list;
        }

        /** 'n' n of a kind, 's' a straight of three or more ranks without a 2, 0 none. */
        static char kind(List<Byte> cards) {
            List<Byte> c = sorted(cards);
            boolean set = true, straight = c.size() >= 3 && rank(c.get(c.size() - 1)) < 12;
            for (int i = 1; i < c.size(); i++) {
                set &= rank(c.get(i)) == rank(c.get(0));
                straight &= rank(c.get(i)) == rank(c.get(0)) + i;
            }
            return c.isEmpty() ? 0 : set ? 'n' : straight ? 's' : 0;
        }

        static boolean beats(List<Byte> play, List<Byte> last) {
            char k = kind(play);
            if (k == 0 || last == null) {
                return k != 0;
            }
            if (last.size() == 1 && rank(last.get(0)) == 12 && play.size() == 4 && k == 'n') {
                return true;
            }
            return k == kind(last) && play.size() == last.size()
                    && strength(sorted(play).get(play.size() - 1)) > strength(sorted(last).get(last.size() - 1));
        }

        static boolean fourOfAKind(List<Byte> hand) {
            for (byte c : hand) {
                int n = 0;
                for (byte o : hand) {
                    n += rank(o) == rank(c) ? 1 : 0;
                }
                if (n == 4) {
                    return true;
                }
            }
            return false;
        }

        @Override
        void deal(Table t, Round r, List<Byte> deck) {
            for (Seat s : t.taken()) {
                hand(s).cards().addAll(deck.subList(0, handSize));
                deck.subList(0, handSize).clear();
            }
        }

        @Override
        public void play(Table t) {
            Seat first = null;
            for (Seat s : dealt(t)) {
                if (first == null || strength(sorted(hand(s).cards()).get(0)) < strength(sorted(hand(first).cards()).get(0))) {
                    first = s;
                }
            }
            give(t, first, "turn");
        }

        @Override
        State turnState(Table t, Round r, Seat s) {
            if (r.phase.equals("grab")) {
                return State.of("grab", "Cut the 2?", "GRAB", "IGNORE");
            }
            return r.last == null ? State.of("turn", "Your turn: lead", "FIRE_CARD") : State.of("turn", "Your turn", "FIRE_CARD", "PASS_TURN");
        }

        @Override
        void act(Table t, Round r, Seat s, String command, List<Byte> cards) throws Exception {
            switch (command) {
                case "FIRE_CARD", "GRAB" -> {
                    refuseUnlessHeld(hand(s).cards(), cards, 0, "Select the cards to play.");
                    if (command.equals("GRAB") ? !fourOfAKind(cards) : !beats(cards, r.last)) {
                        throw new Refused(kind(cards) == 0 ? "These cards are not a combination." : "These cards do not beat the last play.");
                    }
                    int line = r.centre.size();
                    for (byte c : sorted(cards)) {
                        move(t, c, s, 0, null, line, true, null);
                    }
                    r.last = cards;
                    r.lead = s;
                    r.turn = s;
                    if (hand(s).cards().isEmpty()) {
                        Map<Seat, Long> earned = new LinkedHashMap<>();
                        for (Seat o : dealt(t)) {
                            earned.put(o, o == s ? 1 : -t.bet());
                        }
                        end(t, r, earned);
                        return;
                    }
                    for (Seat o : dealt(t)) {
                        if (o != s && !t.isBot(o) && cards.size() == 1 && rank(cards.get(0)) == 12 && fourOfAKind(hand(o).cards())) {
                            give(t, o, "grab");
                            return;
                        }
                    }
                    nextTurn(t, r);
                }
                case "PASS_TURN" -> {
                    r.passed.add(s);
                    nextTurn(t, r);
                }
                default -> {
                    r.turn = r.lead;
                    nextTurn(t, r);
                }
            }
        }

        /** The next seat that has not passed; when the turn comes back to the last player, his new trick. */
        void nextTurn(Table t, Round r) {
            Seat s = r.turn;
            do {
                s = next(t, s);
            } while (s != r.lead && r.passed.contains(s));
            if (s == r.lead) {
                for (int line = 1; line < r.centre.size(); line++) {
                    for (byte c : new ArrayList<>(r.centre.get(line))) {
                        move(t, c, null, line, null, 0, true, null);
                    }
                }
                r.last = null;
                r.passed.clear();
            }
            give(t, s, "turn");
        }

        /** Leads the lowest card; else beats a single with the lowest single that does, or passes. */
        @Override
        public void botTurn(Table t, Seat s) throws Exception {
            Round r = round(t);
            if (r.phase.equals("grab")) {
                act(t, r, s, "IGNORE", List.of());
                return;
            }
            for (byte c : sorted(hand(s).cards())) {
                if (beats(List.of(c), r.last)) {
                    act(t, r, s, "FIRE_CARD", List.of(c));
                    return;
                }
            }
            act(t, r, s, "PASS_TURN", List.of());
        }
    }

    /**
     * Phom: 9 cards each and one more to the seat dealt the lowest card, the rest the deck at the
     * centre. That seat starts by discarding (REMOVE); then each seat in turn EATs the last discard
     * when it makes a band with its hand (or IGNOREs it), else TAKEs from the deck, and discards.
     * At a seat's fourth take it drops its bands (DROP_BAND the raised ones, DROP_AVAILABLE_BAND
     * those found), may SEND_CARD cards that fit others' bands, and discards for the last time (a
     * hand emptied by then has finished). The lowest sum of the hand's points (A 1 .. K 13; no band
     * counts worst) wins; the seats are graded 1, 2... in that order and each pays the bet times
     * its grade less one. Seat lines: 0 hand, 1 bands, 2 eaten cards, 3 discards. The latest
     * discard is highlighted (HIGHLIGHT card 0, 1 when taken away from it) and a seat's discards
     * grey out when it has finished (HIGHLIGHT slot 2).
     */
    public static class Phom extends CardGame {
        public Phom() {
            super("0", 4, 4);
        }

        static int value(byte c) {
            return c / 4 == 12 ? 1 : c / 4 + 2;
        }

        static boolean isBand(List<Byte> cards) {
            List<Byte> c = new ArrayList<>(cards);
            c.sort(Comparator.comparingInt(Phom::value));
            boolean set = true, run = c.size() >= 3;
            for (int i = 1; i < c.size(); i++) {
                set &= c.get(i) / 4 == c.get(0) / 4;
                run &= c.get(i) % 4 == c.get(0) % 4 && value(c.get(i)) == value(c.get(0)) + i;
            }
            return c.size() >= 3 && (set || run);
        }

        /** Bands in these cards: sets of one rank first, then runs of one suit. */
        static List<List<Byte>> findBands(List<Byte> cards) {
            List<List<Byte>> bands = new ArrayList<>();
            List<Byte> left = new ArrayList<>(cards);
            for (int rank = 0; rank < 13; rank++) {
                List<Byte> set = new ArrayList<>();
                for (byte c : left) {
                    if (c / 4 == rank) {
                        set.add(c);
                    }
                }
                if (set.size() >= 3) {
                    bands.add(set);
                    left.removeAll(set);
                }
            }
            left.sort(Comparator.comparingInt((Byte c) -> c % 4).thenComparingInt(Phom::value));
            List<Byte> run = new ArrayList<>();
            for (byte c : left) {
                if (!run.isEmpty() && !isRunStep(run.get(run.size() - 1), c)) {
                    if (run.size() >= 3) {
                        bands.add(run);
                    }
                    run = new ArrayList<>();
                }
                run.add(c);
            }
            if (run.size() >= 3) {
                bands.add(run);
            }
            return bands;
        }

        private static boolean isRunStep(byte a, byte b) {
            return a % 4 == b % 4 && value(b) == value(a) + 1;
        }

        static boolean canEat(Hand h, byte card) {
            List<Byte> cards = new ArrayList<>(h.cards());
            cards.addAll(h.lines.get(2));
            cards.add(card);
            for (List<Byte> band : findBands(cards)) {
                if (band.contains(card)) {
                    return true;
                }
            }
            return false;
        }

        void highlight(Table t, byte cardOrSlot, int trend) {
            t.push(Tables.msg("HIGHLIGHT", cardOrSlot, trend));
        }

        @Override
        void deal(Table t, Round r, List<Byte> deck) {
            for (Seat s : t.taken()) {
                hand(s).cards().addAll(deck.subList(0, 9));
                deck.subList(0, 9).clear();
                if (r.lead == null || Collections.min(hand(s).cards()) < Collections.min(hand(r.lead).cards())) {
                    r.lead = s;
                }
            }
            hand(r.lead).cards().add(deck.remove(0));
            r.centre.get(0).addAll(deck);
            r.faceDown.addAll(deck);
        }

        @Override
        public void play(Table t) {
            give(t, round(t).lead, "remove");
        }

        @Override
        State turnState(Table t, Round r, Seat s) {
            return switch (r.phase) {
                case "eat" -> State.of("eat", "Eat the card?", "EAT", "IGNORE");
                case "take" -> State.of("take", "Take a card", "TAKE");
                case "drop" -> State.of("drop", "Drop your bands", "DROP_BAND", "DROP_AVAILABLE_BAND");
                case "send" -> State.of("send", "Send cards, then discard", "SEND_CARD", "REMOVE");
                default -> State.of("remove", "Discard a card", "REMOVE");
            };
        }

        @Override
        void act(Table t, Round r, Seat s, String command, List<Byte> cards) throws Exception {
            Hand h = hand(s);
            switch (command) {
                case "TAKE" -> {
                    if (r.discard >= 0) {
                        highlight(t, r.discard, 1);
                        r.discard = -1;
                    }
                    move(t, r.centre.get(0).get(0), null, 0, s, 0, true, s);
                    give(t, s, h.discards == 3 ? "drop" : "remove");
                }
                case "EAT" -> {
                    highlight(t, r.discard, 1);
                    move(t, r.discard, r.discarder, 3, s, 2, true, null);
                    t.attr(s.id, "eat_card", "");
                    r.discard = -1;
                    give(t, s, h.discards == 3 ? "drop" : "remove");
                }
                case "IGNORE" -> give(t, s, "take");
                case "DROP_BAND" -> {
                    refuseUnlessHeld(h.cards(), cards, 0, "Select the cards of a band.");
                    if (!isBand(cards)) {
                        throw new Refused("These cards are not a band.");
                    }
                    drop(t, s, cards);
                    give(t, s, "drop");
                }
                case "DROP_AVAILABLE_BAND" -> {
                    List<Byte> held = new ArrayList<>(h.cards());
                    held.addAll(h.lines.get(2));
                    for (List<Byte> band : findBands(held)) {
                        drop(t, s, band);
                    }
                    sendOrFinish(t, r, s);
                }
                case "SEND_CARD" -> {
                    refuseUnlessHeld(h.cards(), cards, 0, "Select the cards to send.");
                    for (byte c : cards) {
                        send(t, s, c);
                    }
                    sendOrFinish(t, r, s);
                }
                default -> {
                    refuseUnlessHeld(h.cards(), cards, 1, "Select one card to discard.");
                    byte c = cards.get(0);
                    move(t, c, s, 0, s, 3, true, null);
                    highlight(t, c, 0);
                    r.discard = c;
                    r.discarder = s;
                    h.discards++;
                    passOn(t, r, s, r.phase.equals("send"));
                }
            }
        }

        /** Sending goes on while the hand has cards; an emptied hand finishes the seat without a discard. */
        private void sendOrFinish(Table t, Round r, Seat s) {
            if (hand(s).cards().isEmpty()) {
                passOn(t, r, s, true);
            } else {
                give(t, s, "send");
            }
        }

        /** The turn passes to the next seat (which may eat what s discarded), or the round ends when that seat has finished. */
        private void passOn(Table t, Round r, Seat s, boolean finished) {
            if (finished) {
                hand(s).done = true;
                highlight(t, s.id, 2);
            }
            Seat n = next(t, s);
            if (hand(n).done) {
                end(t, r);
            } else {
                give(t, n, r.discard >= 0 && r.discarder == s && canEat(hand(n), r.discard) ? "eat" : "take");
            }
        }

        private void drop(Table t, Seat s, List<Byte> band) {
            Hand h = hand(s);
            for (byte c : band) {
                move(t, c, s, h.cards().contains(c) ? 0 : 2, s, 1, true, null);
            }
            h.bands.add(new ArrayList<>(band));
        }

        private void send(Table t, Seat s, byte card) throws Refused {
            for (Seat o : dealt(t)) {
                for (List<Byte> band : o == s ? List.<List<Byte>>of() : hand(o).bands) {
                    List<Byte> longer = new ArrayList<>(band);
                    longer.add(card);
                    if (isBand(longer)) {
                        move(t, card, s, 0, o, 1, true, null);
                        band.add(card);
                        return;
                    }
                }
            }
            throw new Refused("This card fits no band.");
        }

        private void end(Table t, Round r) {
            List<Seat> seats = dealt(t);
            Map<Seat, Integer> points = new LinkedHashMap<>();
            for (Seat s : seats) {
                int p = hand(s).bands.isEmpty() ? 1000 : 0;
                for (byte c : hand(s).cards()) {
                    p += value(c);
                }
                points.put(s, p);
            }
            seats.sort(Comparator.comparingInt(points::get));
            Map<Seat, Long> earned = new LinkedHashMap<>();
            Map<Seat, Integer> grades = new LinkedHashMap<>();
            for (int i = 0; i < seats.size(); i++) {
                earned.put(seats.get(i), i == 0 ? 1 : -t.bet() * i);
                grades.put(seats.get(i), i + 1);
            }
            end(t, r, earned, grades);
        }

        /** Eats what it can, else takes; drops what bands it has; discards its highest card outside a band. */
        @Override
        public void botTurn(Table t, Seat s) throws Exception {
            Round r = round(t);
            Hand h = hand(s);
            switch (r.phase) {
                case "eat" -> act(t, r, s, "EAT", List.of());
                case "take" -> act(t, r, s, "TAKE", List.of());
                case "drop" -> act(t, r, s, "DROP_AVAILABLE_BAND", List.of());
                default -> {
                    List<Byte> held = new ArrayList<>(h.cards());
                    held.addAll(h.lines.get(2));
                    List<Byte> free = new ArrayList<>(h.cards());
                    for (List<Byte> band : findBands(held)) {
                        free.removeAll(band);
                    }
                    List<Byte> from = free.isEmpty() ? h.cards() : free;
                    act(t, r, s, "REMOVE", List.of(Collections.max(from, Comparator.comparingInt(Phom::value))));
                }
            }
        }
    }

    /**
     * Mau binh: 13 cards each, dealt 3, 5 and 5 into the seat's three rows. Every seated player
     * arranges them while the table's turn runs and SUBMITs the rows (bots at once); when all have
     * submitted or the time is up, every row opens and each row is compared with the same row of
     * every other seat (more cards of a rank beat fewer, then the higher ranks): a seat earns the
     * bet for each row it wins and pays it for each it loses.
     */
    public static class Maubinh extends CardGame {
        public int arrangeMs = 60000;

        public Maubinh() {
            super("maubinh", 4, 3);
        }

        @Override
        void deal(Table t, Round r, List<Byte> deck) {
            for (Seat s : t.taken()) {
                for (int line = 0; line < 3; line++) {
                    int n = line == 0 ? 3 : 5;
                    hand(s).lines.get(line).addAll(deck.subList(0, n));
                    deck.subList(0, n).clear();
                }
            }
        }

        @Override
        public void play(Table t) {
            t.setState(State.of("arrange", "Arrange your cards"));
            t.turn(-1, arrangeMs, 0);
            for (Seat s : dealt(t)) {
                if (t.isBot(s)) {
                    t.later(botMs, () -> act(t, round(t), s, "SUBMIT", rows(s)));
                }
            }
            t.later(arrangeMs, () -> showdown(t, round(t)));
        }

        @Override
        public State stateFor(Table t, Account viewer) {
            Round r = round(t);
            Seat s = t.seatOf(viewer.id);
            if (r == null || r.over || !t.playing || s == null || hand(s) == null) {
                return t.state;
            }
            return hand(s).done ? State.of("wait", "Waiting for the others") : State.of("arrange", "Arrange your cards", "SUBMIT");
        }

        @Override
        State turnState(Table t, Round r, Seat s) {
            return t.state;
        }

        @Override
        boolean visible(Round r, Seat owner, int line, byte card, Account viewer) {
            return r.over || owner == null || owner.player.id == viewer.id;
        }

        static List<Byte> rows(Seat s) {
            List<Byte> cards = new ArrayList<>();
            hand(s).lines.forEach(cards::addAll);
            return cards;
        }

        @Override
        void act(Table t, Round r, Seat s, String command, List<Byte> cards) throws Exception {
            if (cards.size() != 13 || !new HashSet<>(cards).equals(new HashSet<>(rows(s)))) {
                throw new Refused("Submit the cards you were dealt.");
            }
            for (int line = 0, from = 0; line < 3; from += hand(s).lines.get(line++).size()) {
                List<Byte> row = hand(s).lines.get(line);
                int n = row.size();
                row.clear();
                row.addAll(cards.subList(from, from + n));
            }
            hand(s).done = true;
            t.pushState();
            for (Seat o : dealt(t)) {
                if (!hand(o).done) {
                    return;
                }
            }
            showdown(t, r);
        }

        /** Opens every row to everyone, then pays the rows' results. */
        void showdown(Table t, Round r) {
            if (r.over) {
                return;
            }
            r.over = true;
            List<Seat> seats = dealt(t);
            for (Connection c : t.viewers()) {
                for (Seat s : seats) {
                    for (int line = 0; line < 3 && s.player.id != c.player.id; line++) {
                        for (byte card : hand(s).lines.get(line)) {
                            c.send(Tables.msg("MOVE", card, s.id, line + 1, card, s.id, line + 1));
                        }
                    }
                }
            }
            Map<Seat, Long> earned = new LinkedHashMap<>();
            for (Seat s : seats) {
                long net = 0;
                for (Seat o : seats) {
                    for (int line = 0; line < 3 && o != s; line++) {
                        net += Integer.signum(Arrays.compare(key(hand(s).lines.get(line)), key(hand(o).lines.get(line))));
                    }
                }
                earned.put(s, net * t.bet());
            }
            t.setState(State.of("show", "Showdown"));
            t.later(2000, () -> end(t, r, earned));
        }

        /** A row's strength: the counts of its ranks, most first, then those ranks. */
        static int[] key(List<Byte> row) {
            int[] count = new int[13];
            for (byte c : row) {
                count[c / 4]++;
            }
            List<Integer> ranks = new ArrayList<>();
            for (int rank = 12; rank >= 0; rank--) {
                if (count[rank] > 0) {
                    ranks.add(rank);
                }
            }
            ranks.sort(Comparator.comparingInt((Integer rank) -> -count[rank]));
            int[] key = new int[ranks.size() * 2];
            for (int i = 0; i < ranks.size(); i++) {
                key[i] = count[ranks.get(i)];
                key[ranks.size() + i] = ranks.get(i);
            }
            return key;
        }
    }

    /**
     * Catte: 6 cards each, six tricks. The leader plays any card (FIRE_CARD); each other seat in
     * turn plays a higher card of the led suit, or discards one face down (REMOVE). The highest card
     * wins the trick, goes to its seat's line 1 and its seat leads next; the winner of the sixth
     * trick wins the round and the bet of every other seat. Seat lines: 0 hand, 1 tricks won, 2
     * cards played. The finished match is recorded for GET_MATCH_REPLAY: moves 'f' played, 'r'
     * discarded, 'e' a trick won.
     */
    public static class Catte extends CardGame {
        public Catte() {
            super("catte", 6, 3);
        }

        @Override
        void deal(Table t, Round r, List<Byte> deck) {
            for (Seat s : t.taken()) {
                hand(s).cards().addAll(deck.subList(0, 6));
                deck.subList(0, 6).clear();
                r.dealt.put(s, new ArrayList<>(hand(s).cards()));
            }
        }

        @Override
        public void play(Table t) {
            give(t, dealt(t).get(0), "turn");
        }

        @Override
        State turnState(Table t, Round r, Seat s) {
            return r.played == 0 ? State.of("turn", "Your turn: lead", "FIRE_CARD") : State.of("turn", "Your turn", "FIRE_CARD", "REMOVE");
        }

        static boolean beats(byte card, byte best) {
            return card % 4 == best % 4 && card / 4 > best / 4;
        }

        @Override
        void act(Table t, Round r, Seat s, String command, List<Byte> cards) throws Exception {
            refuseUnlessHeld(hand(s).cards(), cards, 1, "Select one card.");
            byte c = cards.get(0);
            boolean fire = command.equals("FIRE_CARD");
            if (fire && r.played > 0 && !beats(c, r.bestCard)) {
                throw new Refused("Play a higher card of the same suit, or discard one.");
            }
            move(t, c, s, 0, s, 2, fire, fire ? null : s);
            r.moves.add(new byte[] { (byte) (fire ? 'f' : 'r'), s.id, c });
            if (fire) {
                r.best = s;
                r.bestCard = c;
            }
            if (++r.played < dealt(t).size()) {
                give(t, next(t, s), "turn");
                return;
            }
            move(t, r.bestCard, r.best, 2, r.best, 1, true, null);
            r.moves.add(new byte[] { 'e', r.best.id, r.bestCard });
            r.played = 0;
            if (++r.tricks < 6) {
                give(t, r.best, "turn");
                return;
            }
            Map<Seat, Long> earned = new LinkedHashMap<>();
            Map<Byte, Account> players = new LinkedHashMap<>();
            Map<Byte, List<Byte>> hands = new LinkedHashMap<>();
            for (Seat o : dealt(t)) {
                earned.put(o, o == r.best ? 1 : -t.bet());
                players.put(o.id, o.player);
                hands.put(o.id, r.dealt.get(o));
            }
            t.history.add(new Replay(t.name + ": won by " + r.best.player.fullName, players, hands, r.moves));
            end(t, r, earned);
        }

        /** Leads its highest card; follows with the lowest card that beats the best, else discards its lowest. */
        @Override
        public void botTurn(Table t, Seat s) throws Exception {
            Round r = round(t);
            List<Byte> hand = new ArrayList<>(hand(s).cards());
            hand.sort(Comparator.comparingInt((Byte c) -> c / 4));
            if (r.played == 0) {
                act(t, r, s, "FIRE_CARD", List.of(hand.get(hand.size() - 1)));
                return;
            }
            for (byte c : hand) {
                if (beats(c, r.bestCard)) {
                    act(t, r, s, "FIRE_CARD", List.of(c));
                    return;
                }
            }
            act(t, r, s, "REMOVE", List.of(hand.get(0)));
        }
    }
}
