/* Part of the stand-in game server (see GameServer): accounts, passwords and phones. */
package com.velvolor.server;

import com.velvolor.game.network.OutboundMessage;
import com.velvolor.server.GameServer.Account;
import com.velvolor.server.GameServer.Connection;
import com.velvolor.server.GameServer.Refused;
import com.velvolor.server.GameServer.Request;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Register, create account, change and reset password, phone activation and change, refine
 * profile. A phone proof is "FIREBASE|&lt;ID token&gt;" (the Firebase stand-in's token is the verified
 * number) or "SmsMo": the player has texted "VH &lt;login name&gt;" from the phone to
 * {@link #SHORT_CODE} (a test does that with {@link #smsFrom}); without such a text the request is
 * refused with what to send. The texts the server sends (a reset's new password) are kept in
 * {@link #smsSent}.
 */
public final class Accounts {
    public static final String SHORT_CODE = "8079";
    private static final Map<GameServer, Accounts> BY_SERVER = new WeakHashMap<>();

    /** Texts sent to phones, "&lt;phone&gt;: &lt;text&gt;", in order. */
    public final List<String> smsSent = new CopyOnWriteArrayList<>();
    /** Senders of the "VH &lt;login name&gt;" texts not yet used, by login name. */
    private final Map<String, String> smsByName = new ConcurrentHashMap<>();
    private final GameServer server;
    private final Random random = new Random();

    private Accounts(GameServer server) {
        this.server = server;
    }

    static void register(GameServer server) {
        Accounts a = new Accounts(server);
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, a);
        }
        server.handlers.put("REGISTER", a::register);
        server.handlers.put("CREATE_ACCOUNT", a::createAccount);
        server.handlers.put("CHANGE_PASSWORD", a::changePassword);
        server.handlers.put("RESET_PASSWORD", a::resetPassword);
        server.handlers.put("ACTIVATE_PHONE", a::activatePhone);
        server.handlers.put("CHANGE_PHONE", a::changePhone);
        server.handlers.put("REFINE_PROFILE", a::refineProfile);
    }

    public static Accounts of(GameServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    /** A text from phone to the short code. */
    public void smsFrom(String phone, String text) {
        if (text.startsWith("VH ")) {
            smsByName.put(text.substring(3).trim(), phone);
        }
    }

    /** REGISTER: ascii login name, string password: a new password account. */
    private void register(Connection c, Request req, OutboundMessage reply) throws Refused {
        String name = req.readAscii(), password = req.readString();
        checkFree(name);
        server.addAccount(name, password);
    }

    /** CREATE_ACCOUNT: ascii login name, string password: the player's account gets them. */
    private void createAccount(Connection c, Request req, OutboundMessage reply) throws Refused {
        String name = req.readAscii(), password = req.readString();
        Account a = player(c);
        if (a.password != null) {
            throw new Refused("This account already has a login name.");
        }
        checkFree(name);
        a.nickName = name;
        a.password = password;
        server.accounts.put("nick:" + name, a);
    }

    /** CHANGE_PASSWORD: string old password, string new password. */
    private void changePassword(Connection c, Request req, OutboundMessage reply) throws Refused {
        String old = req.readString(), password = req.readString();
        Account a = player(c);
        if (a.password == null || !a.password.equals(old)) {
            throw new Refused("The old password is wrong.");
        }
        a.password = password;
    }

    /**
     * RESET_PASSWORD: 1, ascii login name; reply: the account's phone. 2, ascii login name, longAscii
     * proof of that phone: a new password is texted to it.
     */
    private void resetPassword(Connection c, Request req, OutboundMessage reply) throws Refused {
        byte step = req.readByte();
        Account a = server.accounts.get("nick:" + req.readAscii());
        if (a == null) {
            throw new Refused("No such login name.");
        }
        if (!a.verified) {
            throw new Refused("This account has no activated phone.");
        }
        if (step == 1) {
            reply.writeAscii(a.phone);
            return;
        }
        if (!proof(a, req.readLongAscii()).equals(a.phone)) {
            throw new Refused("This is not the account's phone.");
        }
        a.password = Long.toString(100000000L + random.nextInt(900000000), 36);
        smsSent.add(a.phone + ": Your new password is " + a.password);
    }

    /** ACTIVATE_PHONE: longAscii proof: the proven number becomes the player's verified phone. */
    private void activatePhone(Connection c, Request req, OutboundMessage reply) throws Refused {
        Account a = player(c);
        a.phone = proof(a, req.readLongAscii());
        a.verified = true;
    }

    /** CHANGE_PHONE: longAscii proof of the verified phone, which is then released. */
    private void changePhone(Connection c, Request req, OutboundMessage reply) throws Refused {
        Account a = player(c);
        if (!a.verified || !proof(a, req.readLongAscii()).equals(a.phone)) {
            throw new Refused("This is not your activated phone.");
        }
        a.verified = false;
        a.phone = "";
    }

    /** REFINE_PROFILE: string full name, byte male (1). */
    private void refineProfile(Connection c, Request req, OutboundMessage reply) throws Refused {
        Account a = player(c);
        a.fullName = req.readString();
        a.male = req.readByte() == 1;
        a.refineProfile = false;
    }

    /** The number a proof stands for. */
    String proof(Account a, String proof) throws Refused {
        if (proof.startsWith("FIREBASE|")) {
            return proof.substring(9);
        }
        if (proof.equals("SmsMo")) {
            String phone = smsByName.remove(a.nickName);
            if (phone == null) {
                throw new Refused("Text VH " + a.nickName + " to " + SHORT_CODE + " from your phone, then try again.");
            }
            return phone;
        }
        throw new Refused("The verification failed.");
    }

    private void checkFree(String name) throws Refused {
        if (server.accounts.containsKey("nick:" + name)) {
            throw new Refused("The login name " + name + " is taken.");
        }
    }

    private static Account player(Connection c) throws Refused {
        if (c.player == null) {
            throw new Refused("Log in first.");
        }
        return c.player;
    }
}
