/* Part of the stand-in game server (see GameServer): recharge, withdraw, transfer, merchants and scratch cards. */
package com.velvolor.server;

import static com.velvolor.server.GameServer.table;

import com.velvolor.game.network.OutboundMessage;
import com.velvolor.server.GameServer.Account;
import com.velvolor.server.GameServer.Column;
import com.velvolor.server.GameServer.Connection;
import com.velvolor.server.GameServer.Refused;
import com.velvolor.server.GameServer.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The wallet: recharge by scratch card, gift code, Google Play purchase and payment-page packages;
 * withdraw as scratch cards, to a bank account or to a phone, and the withdrawal history; transfer
 * to another player; the merchant list. Every change of a balance is pushed to its owner as
 * BALANCE_CHANGED. Lists go out in the client's paged table format: each row's first value is its
 * id (a hidden long column), and a page goes on after the row whose id the request names (-1: the
 * first page, which also carries the columns).
 */
public final class Wallet {
    /** A phone scratch card: the one withdrawn, or one the server takes for a recharge. */
    public record Card(long id, long time, String name, String serial, String pin, long value) {
    }

    /** A package of a payment page channel: its id, its price as shown, and the chips it gives. */
    public record Package(String id, String price, long value) {
    }

    /** A scratch card on offer for withdrawal: its code, name and price in chips. */
    public record Offer(String code, String name, long price) {
    }

    /** A withdrawal of an account: its channel (SCRATCH_CARD, BANK, PHONE), where to, and its state. */
    public record Withdrawal(long id, long owner, long time, String channel, String to, long amount, String state) {
    }

    /** A merchant: an account that trades chips, and the phone it answers. */
    public record Merchant(Account account, String phone) {
    }

    private static final byte ASCII = 5, STRING = 6, DATE = 7, MONEY = 8, HIDDEN = 51;
    private static final Map<GameServer, Wallet> BY_SERVER = new WeakHashMap<>();

    /** The scratch cards a recharge may use, by serial; a used card is removed. */
    public final Map<String, Card> cards = new ConcurrentHashMap<>();
    /** Gift codes and the chips they give; each account redeems a code once. */
    public final Map<String, Long> giftCodes = new ConcurrentHashMap<>(Map.of("WELCOME", 5000L));
    /** "code:accountId" of each redeemed gift code. */
    public final Set<String> redeemed = ConcurrentHashMap.newKeySet();
    /** The Google Play order ids already credited. */
    public final Set<String> orders = ConcurrentHashMap.newKeySet();
    /** Payment page packages by channel code. */
    public final Map<String, List<Package>> packages = new ConcurrentHashMap<>(Map.of("E_WALLET", List.of(
            new Package("P1", "$1", 10000), new Package("P5", "$5", 55000), new Package("P10", "$10", 120000))));
    public final List<Offer> offers = new CopyOnWriteArrayList<>(List.of(new Offer("SC10", "Card $10", 11000),
            new Offer("SC20", "Card $20", 22000), new Offer("SC50", "Card $50", 55000)));
    /** The scratch cards each account withdrew, newest first. */
    public final Map<Long, List<Card>> withdrawnCards = new ConcurrentHashMap<>();
    /** Every withdrawal, newest first. */
    public final List<Withdrawal> withdrawals = new CopyOnWriteArrayList<>();
    public final List<Merchant> merchants = new CopyOnWriteArrayList<>();
    private final GameServer server;
    private final Random random = new Random();
    private long lastId;

    private Wallet(GameServer server) {
        this.server = server;
        // Merchant accounts have ids below the players' (which start at 1001).
        merchants.add(new Merchant(merchant(901, "dara_shop", "Dara Shop"), "012345678"));
        merchants.add(new Merchant(merchant(902, "chip_house", "Chip House"), "098765432"));
    }

    public static synchronized Wallet of(GameServer server) {
        return BY_SERVER.get(server);
    }

    static synchronized void register(GameServer server) {
        Wallet w = new Wallet(server);
        BY_SERVER.put(server, w);
        Map<String, GameServer.Handler> h = server.handlers;
        h.put("RECHARGE_BY_SC", w::rechargeBySC);
        h.put("RECHARGE_BY_GIFT_CODE", w::rechargeByGiftCode);
        h.put("RECHARGE_BY_GOOGLE", w::rechargeByGoogle);
        h.put("LIST_RECHARGE_PACKAGE", (c, req, reply) -> {
            List<Package> list = w.packages.getOrDefault(req.readAscii(), List.of());
            reply.writeByte((byte) list.size());
            for (Package p : list) {
                reply.writeAscii(p.id());
                reply.writeString(p.price());
                reply.writeLong(p.value());
            }
        });
        h.put("LIST_WITHDRAW_SC", (c, req, reply) -> {
            reply.writeByte((byte) w.offers.size());
            for (Offer o : w.offers) {
                reply.writeAscii(o.code());
                reply.writeString(o.name());
                reply.writeLong(o.price());
            }
        });
        h.put("WITHDRAW_BY_SC", w::withdrawBySC);
        h.put("WITHDRAW_TO_BANK", (c, req, reply) -> {
            String channel = req.readAscii(), number = req.readAscii(), name = req.readString();
            w.withdraw(c.player, channel, number + " " + name, req.readLong());
        });
        h.put("WITHDRAW_TO_PHONE", (c, req, reply) -> {
            String channel = req.readAscii(), phone = req.readAscii();
            w.withdraw(c.player, channel, phone, req.readLong());
        });
        h.put("LIST_WITHDRAW_HISTORY", w::withdrawHistory);
        h.put("LIST_SCRATCH_CARD", (c, req, reply) -> {
            List<Object[]> rows = new ArrayList<>();
            for (Card card : w.withdrawnCards.getOrDefault(c.player.id, List.of())) {
                rows.add(new Object[] { card.id(), card.time(), card.name(), card.serial(), card.pin(), card.value() });
            }
            table(req, reply, 0, "", List.of(new Column(HIDDEN, "ID", ""), new Column(DATE, "TIME", "Time"), new Column(STRING, "NAME", "Card"),
                    new Column(ASCII, "SERIAL", "Serial"), new Column(ASCII, "PIN", "PIN"), new Column(MONEY, "VALUE", "Value")), rows);
        });
        h.put("TRANSFER", w::transfer);
        h.put("LIST_MERCHANT", (c, req, reply) -> {
            List<Object[]> rows = new ArrayList<>();
            for (Merchant m : w.merchants) {
                rows.add(new Object[] { m.account().id, m.account().nickName, m.account().fullName, m.phone() });
            }
            table(req, reply, 0, "", List.of(new Column(HIDDEN, "ID", ""), new Column(ASCII, "NICK_NAME", "Nick name"),
                    new Column(STRING, "FULL_NAME", "Name"), new Column(ASCII, "PHONE", "Phone")), rows);
        });
    }

    private Account merchant(long id, String nickName, String fullName) {
        Account a = new Account(id);
        a.nickName = nickName;
        a.fullName = fullName;
        a.chip = 100_000_000;
        server.accountsById.put(id, a);
        return a;
    }

    /** Adds a scratch card a recharge may use. */
    public Card addCard(String serial, String pin, long value) {
        Card card = new Card(++lastId, System.currentTimeMillis(), "Card", serial, pin, value);
        cards.put(serial, card);
        return card;
    }

    /** RECHARGE_BY_SC: ascii serial, ascii pin; a known unused card credits its value. Reply: long value. */
    private void rechargeBySC(Connection c, Request req, OutboundMessage reply) throws Refused {
        String serial = req.readAscii(), pin = req.readAscii();
        Card card = cards.get(serial);
        if (card == null || !card.pin().equals(pin)) {
            throw new Refused("Wrong serial or PIN.");
        }
        cards.remove(serial);
        credit(c.player, card.value(), reply);
    }

    /** RECHARGE_BY_GIFT_CODE: ascii code, ascii "", long 0. Reply: long value. */
    private void rechargeByGiftCode(Connection c, Request req, OutboundMessage reply) throws Refused {
        String code = req.readAscii();
        req.readAscii();
        req.readLong();
        Long value = giftCodes.get(code);
        if (value == null) {
            throw new Refused("Unknown gift code.");
        }
        if (!redeemed.add(code + ":" + c.player.id)) {
            throw new Refused("This gift code was used already.");
        }
        credit(c.player, value, reply);
    }

    /** RECHARGE_BY_GOOGLE: ascii productId, ascii orderId, longAscii data, longAscii signature; credits each order once. */
    private void rechargeByGoogle(Connection c, Request req, OutboundMessage reply) throws Refused {
        String productId = req.readAscii(), orderId = req.readAscii();
        req.readLongAscii();
        req.readLongAscii();
        GameServer.Product product = server.googleProducts.stream().filter(p -> p.id().equals(productId)).findFirst().orElse(null);
        if (product == null) {
            throw new Refused("Unknown product.");
        }
        if (orderId.isEmpty() || !orders.add(orderId)) {
            throw new Refused("This purchase was credited already.");
        }
        credit(c.player, product.value(), reply);
    }

    private void credit(Account a, long value, OutboundMessage reply) {
        a.chip += value;
        reply.writeLong(value);
        balanceChanged(a);
    }

    /** WITHDRAW_BY_SC: ascii code; buys a card of that offer. Reply: string message with its serial and PIN. */
    private void withdrawBySC(Connection c, Request req, OutboundMessage reply) throws Refused {
        String code = req.readAscii();
        Offer offer = offers.stream().filter(o -> o.code().equals(code)).findFirst().orElseThrow(() -> new Refused("Not available."));
        Card card = new Card(++lastId, System.currentTimeMillis(), offer.name(), digits(12), digits(10), offer.price());
        withdraw(c.player, "SCRATCH_CARD", card.serial(), offer.price());
        withdrawnCards.computeIfAbsent(c.player.id, k -> new CopyOnWriteArrayList<>()).add(0, card);
        reply.writeString(offer.name() + ": serial " + card.serial() + ", PIN " + card.pin() + ".");
    }

    private void withdraw(Account a, String channel, String to, long amount) throws Refused {
        if (amount <= 0 || amount > a.chip) {
            throw new Refused("Not enough chips.");
        }
        a.chip -= amount;
        withdrawals.add(0, new Withdrawal(++lastId, a.id, System.currentTimeMillis(), channel, to, amount, "Pending"));
        balanceChanged(a);
    }

    /** LIST_WITHDRAW_HISTORY: byte currency (withdrawals are all in chips, 0), then the page. */
    private void withdrawHistory(Connection c, Request req, OutboundMessage reply) {
        byte currency = req.readByte();
        List<Object[]> rows = new ArrayList<>();
        for (Withdrawal w : withdrawals) {
            if (w.owner() == c.player.id && currency == 0) {
                rows.add(new Object[] { w.id(), w.time(), w.channel(), w.to(), w.amount(), w.state() });
            }
        }
        table(req, reply, 0, "", List.of(new Column(HIDDEN, "ID", ""), new Column(DATE, "TIME", "Time"), new Column(ASCII, "CHANNEL", "Channel"),
                new Column(STRING, "TO", "To"), new Column(MONEY, "AMOUNT", "Amount"), new Column(STRING, "STATE", "State")), rows);
    }

    /** TRANSFER: string recipient (nick name or id), long amount, string note. */
    private void transfer(Connection c, Request req, OutboundMessage reply) throws Refused {
        String recipient = req.readString();
        long amount = req.readLong();
        req.readString();
        Account to = null;
        for (Account a : server.accountsById.values()) {
            if (a.nickName.equals(recipient) || String.valueOf(a.id).equals(recipient)) {
                to = a;
            }
        }
        if (to == null) {
            throw new Refused("No such player.");
        }
        if (to == c.player) {
            throw new Refused("You cannot transfer to yourself.");
        }
        if (amount <= 0 || amount > c.player.chip) {
            throw new Refused("Not enough chips.");
        }
        c.player.chip -= amount;
        to.chip += amount;
        balanceChanged(c.player);
        balanceChanged(to);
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

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

}
