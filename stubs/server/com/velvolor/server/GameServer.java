/*
 * Stand-in: not the game's server, which is not rebuilt here. A plain stand-in on localhost that
 * lets the client run; it answers from each request and the little state below.
 */
package com.velvolor.server;

import static com.velvolor.game.ui.RemoteDataPanel.TYPE_ASCII;
import static com.velvolor.game.ui.RemoteDataPanel.TYPE_AVATAR_ID;
import static com.velvolor.game.ui.RemoteDataPanel.TYPE_BUTTON;
import static com.velvolor.game.ui.RemoteDataPanel.TYPE_BYTE;
import static com.velvolor.game.ui.RemoteDataPanel.TYPE_INT;
import static com.velvolor.game.ui.RemoteDataPanel.TYPE_SHORT;
import static com.velvolor.game.ui.RemoteDataPanel.TYPE_STRING;
import static com.velvolor.game.ui.RemoteDataPanel.TYPE_STRING_WRAP;

import com.velvolor.game.CommandTranslator;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The stand-in game server: one localhost port serving the client's HTTP GETs and the WebSocket
 * /ws/gameServer, whose frames it reads and writes with the client's own message classes and
 * CommandCode.txt. Each command has one handler in {@link #handlers}; the state is in plain public
 * fields that tests may read and change. Tests see what each connection sent in
 * {@link Connection#received} and send pushes with {@link #push}.
 */
public class GameServer {
    /** The client's assets, read at request time (the server runs in the project's folder). */
    public static final File ASSETS = new File("src/main/assets");

    /** Answers one request: reads its fields and writes the reply's fields, or throws Refused. */
    public interface Handler {
        void handle(Connection c, Request req, OutboundMessage reply) throws Exception;
    }

    /** A refused request: the reply carries the failure status and this text. */
    public static class Refused extends Exception {
        public Refused(String error) {
            super(error);
        }
    }

    public record HeadLine(String content, String url) {
    }

    public record Winner(String name, String gameCode, long amount, long time) {
    }

    /** An event banner; actions: the buttons of its event page, URI to caption. */
    public record Banner(String id, String image, String title, String content, long start, long end, String directLink,
            Map<String, String> actions) {
        public Banner(String id, String image, String title, String content, long start, long end, String directLink) {
            this(id, image, title, content, start, end, directLink, Map.of());
        }
    }

    public record Product(String id, String name, long value) {
    }

    /** A column of a RemoteData table: type (RemoteDataPanel.TYPE_*), code and title. */
    public record Column(int type, String code, String name) {
    }

    /**
     * Writes a page of a RemoteData table (RemoteDataPanel.loadData): on the first page (maxId &lt; 0)
     * the layout, then the rows after the one whose id column holds maxId, then whether more follow.
     * With idColumn -1 the whole list is one page.
     */
    public static void table(Request req, OutboundMessage reply, int idColumn, String indexName, List<Column> cols, List<Object[]> rows) {
        long maxId = req.readLong();
        int pageSize = req.readByte();
        int from = 0;
        if (maxId < 0) {
            reply.writeByte((byte) idColumn);
            reply.writeString(indexName);
            reply.writeByte((byte) cols.size());
            for (Column col : cols) {
                reply.writeByte((byte) col.type());
                reply.writeAscii(col.code());
                reply.writeString(col.name());
            }
        } else if (idColumn >= 0) {
            while (from < rows.size() && ((Number) rows.get(from++)[idColumn]).longValue() != maxId) {
            }
        }
        int to = Math.min(rows.size(), from + (idColumn >= 0 ? pageSize : 127));
        reply.writeByte((byte) (to - from));
        for (Object[] row : rows.subList(from, to)) {
            for (int i = 0; i < cols.size(); i++) {
                Object v = row[i];
                switch (cols.get(i).type()) {
                    case TYPE_BYTE, TYPE_AVATAR_ID -> reply.writeByte(((Number) v).byteValue());
                    case TYPE_SHORT -> reply.writeShort(((Number) v).shortValue());
                    case TYPE_INT -> reply.writeInt(((Number) v).intValue());
                    case TYPE_ASCII, TYPE_BUTTON -> reply.writeAscii((String) v);
                    case TYPE_STRING, TYPE_STRING_WRAP -> reply.writeString((String) v);
                    default -> reply.writeLong(((Number) v).longValue());
                }
            }
        }
        reply.writeByte((byte) (idColumn >= 0 && to < rows.size() ? 1 : 0));
    }

    /** A player's account and balances. */
    public static class Account {
        public final long id;
        public String nickName, password, fullName, vipLevelCode = "VIP0", phone = "";
        public short avatarId;
        public byte vipLevelId;
        public boolean male = true, verified, refineProfile, local;
        public long chip, star, chipHold, starHold, vipPoint;
        public final long created = System.currentTimeMillis();

        Account(long id) {
            this.id = id;
        }
    }

    public final CommandTranslator translator;
    public final Map<String, Handler> handlers = new HashMap<>();
    public final List<Connection> connections = new CopyOnWriteArrayList<>();
    public final List<String> httpRequests = new CopyOnWriteArrayList<>();
    /** The referrers /log_install.jsp was given. */
    public final List<String> installReferrers = new CopyOnWriteArrayList<>();

    /** Accounts by login key: nick:, fb:, google:, device: followed by the name, token or id. */
    public final Map<String, Account> accounts = new HashMap<>();
    public final Map<Long, Account> accountsById = new HashMap<>();
    public final Set<Long> devices = new HashSet<>();
    /** The phones (by imei) whose activation as a new device is refused. */
    public final Set<String> blockedDevices = new HashSet<>();
    public final Map<String, String> captchas = new HashMap<>();
    public long newAccountChip = 10000;
    public final List<String> visibleGames = new ArrayList<>(List.of("klaklouk", "sesku", "1", "0", "sam", "maubinh",
            "poker", "xito", "lieng", "catte", "chuong", "monkey_slot", "jewel_slot", "highlow", "mini_poker", "hl_card"));
    public final List<String> visibleProfileTabs = new ArrayList<>(List.of("PROFILE", "SECURITY", "SAFE_BOX", "HISTORY"));
    public String appData = """
            AllowAnonymousPlay=true
            AllowLoginByDevice=false
            PhoneVerificationRequired=false
            UseSmsMoVerification=false
            EmulatorPlayAllowed=true
            ActivationBonus=5K
            FacebookLoginBonus=10K
            GoogleLoginBonus=10K
            UpdateInterval.JackpotAmount=30
            UpdateInterval.JackpotWinner=30
            """;
    public String lobbyConfig = """
            ShowBanner=true
            ShowMiniGameContainer=true
            ShowEventContainer=true
            ShowJackpotContainer=true
            AllowTableSelection=false
            HighlightGame=klaklouk
            HighlightGame.Caption=HOT
            FooterButton.EVENT=vh://showEvent
            FooterButton.EVENT.Icon=ic_event
            FooterButton.NOTIFICATION=vh://showNotification
            FooterButton.NOTIFICATION.Icon=ic_chat
            FooterButton.LUCKY_WHEEL=vh://showLuckyWheel
            FooterButton.LUCKY_WHEEL.Icon=ic_lucky_wheel
            FooterButton.FB_SUPPORT=vh://feedBack
            FooterButton.FB_SUPPORT.Icon=ic_fb
            MiniGameButton.highlow=vh://showHighLowBet
            MiniGameButton.highlow.Icon=ic_highlow
            MiniGameButton.mini_poker=vh://showMiniPoker
            MiniGameButton.mini_poker.Icon=ic_mini_poker
            MiniGameButton.hl_card=vh://showHLCard
            MiniGameButton.hl_card.Icon=ic_hl_card
            MiniGameButton.jewel_slot=vh://showJewelSlot
            MiniGameButton.jewel_slot.Icon=ic_jewel_slot
            """;
    public String marketConfig = """
            Type=Tabbed
            Name=MARKET
            Children.RECHARGE.Type=Tabbed
            Children.RECHARGE.Name=RECHARGE
            Children.RECHARGE.Children.SCRATCH_CARD.Type=RechargeBySC
            Children.RECHARGE.Children.SCRATCH_CARD.Name=SCRATCH_CARD
            Children.RECHARGE.Children.GOOGLE_PLAY.Type=RechargeByGoogle
            Children.RECHARGE.Children.GOOGLE_PLAY.Name=GOOGLE_PLAY
            Children.RECHARGE.Children.E_WALLET.Type=RechargeByUrl
            Children.RECHARGE.Children.E_WALLET.Name=E_WALLET
            Children.RECHARGE.Children.E_WALLET.ChannelCode=E_WALLET
            Children.RECHARGE.Children.E_WALLET.PackageTemplate=vh://openWebView/https://client.game.example/recharge.jsp?channel=$channelCode$&package=$packageId$&player=$playerId$
            Children.RECHARGE.Children.GIFT_CODE.Type=GiftCodeRecharge
            Children.RECHARGE.Children.GIFT_CODE.Name=GIFT_CODE
            Children.WITHDRAW.Type=Tabbed
            Children.WITHDRAW.Name=WITHDRAW
            Children.WITHDRAW.Children.SCRATCH_CARD.Type=WithdrawBySC
            Children.WITHDRAW.Children.SCRATCH_CARD.Name=SCRATCH_CARD
            Children.WITHDRAW.Children.BANK.Type=WithdrawToBank
            Children.WITHDRAW.Children.BANK.Name=BANK
            Children.WITHDRAW.Children.BANK.ChannelCode=BANK
            Children.WITHDRAW.Children.PHONE.Type=WithdrawToPhone
            Children.WITHDRAW.Children.PHONE.Name=PHONE
            Children.WITHDRAW.Children.PHONE.ChannelCode=PHONE
            Children.WITHDRAW.Children.HISTORY.Type=WithdrawHistory
            Children.WITHDRAW.Children.HISTORY.Name=HISTORY
            Children.WITHDRAW.Children.HISTORY.Currency=CHIP
            Children.TRANSFER.Type=Transfer
            Children.TRANSFER.Name=TRANSFER
            """;
    public final List<String> quickMessages = new ArrayList<>(List.of("Hello!", "Good luck!", "Hurry up, please.", "Well played!", "Bye!"));
    public final List<String> blackListedWords = new ArrayList<>(List.of("idiot", "stupid"));
    public final List<HeadLine> headLines = new ArrayList<>(List.of(new HeadLine("Welcome! New events every week.", "vh://showEvent")));
    /** Jackpot pots: game code to (bet amount to pot). */
    public final Map<String, Map<Integer, Long>> pots = new LinkedHashMap<>();
    /** Promotion rates shown on the zones, by game code ("x2"). */
    public final Map<String, String> promotions = new LinkedHashMap<>();
    public final List<Winner> jackpotWinners = new ArrayList<>();
    public final List<Banner> banners = new ArrayList<>();
    public final List<Product> googleProducts = new ArrayList<>(List.of(new Product("chip_1", "10K chips", 10000), new Product("chip_2", "50K chips", 50000)));
    /** Files of /assets.zip, by path. */
    public final Map<String, byte[]> assetFiles = new LinkedHashMap<>();
    /** The high-low bet session length; MiniGames runs sessions back to back from the server's start. */
    public int hlSessionSeconds = 60;

    private final Random random = new Random();
    private long lastId = 1000;
    private final NanoWSD http;

    private GameServer(int port) throws IOException {
        translator = new CommandTranslator(new FileReader(new File(ASSETS, "CommandCode.txt"), StandardCharsets.UTF_8));
        for (String game : List.of("monkey_slot", "mini_poker", "hl_card", "jewel_slot")) {
            Map<Integer, Long> pot = new LinkedHashMap<>();
            for (int bet : new int[] { 100, 1000, 10000 }) {
                pot.put(bet, bet * 500L);
            }
            pots.put(game, pot);
        }
        handlers.put("PING", (c, req, reply) -> c.send(new OutboundMessage("PONG")));
        handlers.put("LOGIN_EX", this::login);
        handlers.put("PLAYER_PROFILE", this::profile);
        handlers.put("ACTIVATE", this::activate);
        handlers.put("CHANGE_LOCALE", (c, req, reply) -> c.locale = req.readAscii());
        handlers.put("GET_LAST_PATH", (c, req, reply) -> {
            reply.writeAscii(c.path);
            reply.writeString("");
        });
        handlers.put("GET_AVAILABLE_POT", this::pots);
        handlers.put("GET_AVAILABLE_PROMOTION", (c, req, reply) -> {
            reply.writeByte((byte) promotions.size());
            promotions.forEach((game, rate) -> {
                reply.writeAscii(game);
                reply.writeAscii(rate);
            });
        });
        handlers.put("LIST_JACKPOT_WINNER", (c, req, reply) -> {
            reply.writeInt(jackpotWinners.size());
            for (Winner w : jackpotWinners) {
                reply.writeString(w.name());
                reply.writeString(w.gameCode());
                reply.writeLong(w.amount());
                reply.writeLong(w.time());
            }
        });
        handlers.put("GET_SIDE_BANNER", this::banners);
        handlers.put("LIST_GOOGLE_PRODUCT", (c, req, reply) -> {
            reply.writeByte((byte) googleProducts.size());
            for (Product p : googleProducts) {
                reply.writeAscii(p.id());
                reply.writeString(p.name());
                reply.writeLong(p.value());
            }
        });
        http = new NanoWSD("localhost", port) {
            @Override
            public Response serve(IHTTPSession s) {
                if (isWebsocketRequested(s) && !s.getUri().equals("/ws/gameServer")) {
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
                }
                return super.serve(s);
            }

            @Override
            protected Response serveHttp(IHTTPSession s) {
                return GameServer.this.serveHttp(s);
            }

            @Override
            protected WebSocket openWebSocket(IHTTPSession s) {
                return new Connection(s);
            }
        };
        Accounts.register(this);
        Profile.register(this);
        MiniGames.register(this);
        Tables.register(this);
        CardGames.register(this);
        BettingGames.register(this);
        Wallet.register(this);
    }

    /** Starts a server on localhost at port (0: a free port). */
    public static GameServer start(int port) throws IOException {
        GameServer server = new GameServer(port);
        server.http.start(0, true);
        return server;
    }

    public int getPort() {
        return http.getListeningPort();
    }

    /** Stops listening and closes every connection. */
    public void stop() {
        http.stop();
    }

    /** Sends a push (seq 0), or a server request (seq set), to every logged-in connection. */
    public synchronized void push(OutboundMessage msg) {
        for (Connection c : connections) {
            if (c.isOpen() && c.player != null) {
                c.send(msg);
            }
        }
    }

    public synchronized void push(long playerId, OutboundMessage msg) {
        for (Connection c : connections) {
            if (c.isOpen() && c.player != null && c.player.id == playerId) {
                c.send(msg);
            }
        }
    }

    /** Every request of this command received so far, over all connections. */
    public List<Request> received(String command) {
        List<Request> list = new ArrayList<>();
        for (Connection c : connections) {
            for (Request r : c.received) {
                if (r.command.equals(command)) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    /** Registers a password account (LOGIN_EX type 0). */
    public synchronized Account addAccount(String nickName, String password) {
        Account a = newAccount(nickName);
        a.password = password;
        accounts.put("nick:" + nickName, a);
        return a;
    }

    private Account newAccount(String nickName) {
        Account a = new Account(++lastId);
        a.nickName = a.fullName = nickName != null ? nickName : "player" + a.id;
        a.chip = newAccountChip;
        accountsById.put(a.id, a);
        return a;
    }

    private synchronized void received(Connection c, byte[] frame) {
        Request req = new Request(new InboundMessage(frame, translator));
        c.received.add(req);
        // A reply answers a server request; a request with seq 0 (PING) gets no reply.
        if (req.in.isReply()) {
            return;
        }
        OutboundMessage reply = new OutboundMessage(req.in);
        reply.writeByte((byte) 0);
        try {
            Handler h = handlers.get(req.command);
            if (h == null) {
                throw new Refused("Not available.");
            }
            h.handle(c, req, reply);
        } catch (Exception ex) {
            if (!(ex instanceof Refused)) {
                ex.printStackTrace();
            }
            reply = new OutboundMessage(req.in);
            reply.writeByte((byte) 1);
            reply.writeString(ex.getMessage());
        }
        if (req.seq != 0) {
            c.send(reply);
        }
    }

    /**
     * LOGIN_EX: release code, locale, type, the type's fields, then (all but anonymous) 1, and
     * provider, imei, build, carrier, inviter. Type 0 needs a registered nickname and its password;
     * Facebook, Google and device-id logins create their account the first time; anonymous (-1)
     * logins get a new guest.
     */
    private void login(Connection c, Request req, OutboundMessage reply) throws Refused {
        req.readAscii();
        c.locale = req.readAscii();
        byte type = req.readByte();
        String key = null, name = null, password = null;
        switch (type) {
            case 0 -> {
                key = "nick:" + req.readAscii();
                password = req.readString();
            }
            case 12 -> key = "fb:" + req.readLongAscii();
            case 11 -> {
                key = "google:" + req.readAscii();
                req.readString();
                name = req.readString();
                for (int i = 0; i < 3; i++) {
                    req.readAscii();
                }
                req.readString();
                req.readAscii();
                req.readAscii();
                req.readLongAscii();
            }
            case 21, -1 -> {
            }
            default -> throw new Refused("Unknown login type " + type + ".");
        }
        if (type != -1) {
            req.readByte();
        }
        req.readAscii();
        String imei = req.readAscii();
        for (int i = 0; i < 3; i++) {
            req.readAscii();
        }
        Account a;
        if (type == -1) {
            a = newAccount(null);
            a.nickName = a.fullName = "guest" + a.id;
        } else if (type == 0) {
            a = accounts.get(key);
            if (a == null || !a.password.equals(password)) {
                throw new Refused("Wrong login name or password.");
            }
        } else {
            a = accounts.computeIfAbsent(type == 21 ? "device:" + imei : key, k -> newAccount(null));
            if (name != null && !name.isEmpty()) {
                a.fullName = name;
            }
        }
        c.player = a;
        c.path = "Lobby";
        reply.writeLong(a.id);
        reply.writeAscii("");
        reply.writeString("");
        reply.writeString("");
        reply.writeByte(b(a.refineProfile));
        reply.writeByte(b(a.verified));
        reply.writeAsciiArray(visibleGames.toArray(new String[0]));
        reply.writeAsciiArray(visibleProfileTabs.toArray(new String[0]));
        reply.writeString(marketConfig);
        reply.writeString(lobbyConfig);
    }

    /** PLAYER_PROFILE: player id, mode, ""; mode 0 is the profile and balances, -3 the phone and whether it is verified; the other modes are Profile's. */
    private void profile(Connection c, Request req, OutboundMessage reply) throws Refused {
        Account a = accountsById.get(req.readLong());
        byte mode = req.readByte();
        req.readAscii();
        if (a != null && mode == -3) {
            reply.writeAscii(a.phone);
            reply.writeByte(b(a.verified));
            return;
        }
        if (a != null && mode != 0) {
            Profile.of(this).profile(a, mode, reply);
            return;
        }
        if (a == null) {
            throw new Refused("No such player.");
        }
        reply.writeAscii(a.nickName);
        reply.writeString(a.fullName);
        reply.writeShort(a.avatarId);
        reply.writeByte(b(a.male));
        reply.writeLong(a.chip);
        reply.writeLong(a.star);
        reply.writeLong(a.chipHold);
        reply.writeLong(a.starHold);
        reply.writeLong(a.vipPoint);
        reply.writeAscii(a.vipLevelCode);
        reply.writeByte(a.vipLevelId);
        reply.writeByte(b(a.password != null));
        reply.writeByte(b(a.local));
        reply.writeByte((byte) 0);
    }

    /** ACTIVATE: 1 and a stored device id (refused when unknown), or 0, provider, imei, token: a new id (refused when blocked). */
    private void activate(Connection c, Request req, OutboundMessage reply) throws Refused {
        if (req.readByte() == 1) {
            if (!devices.contains(req.readLong())) {
                throw new Refused("Unknown device.");
            }
            return;
        }
        req.readAscii();
        if (blockedDevices.contains(req.readAscii())) {
            throw new Refused("This device is blocked.");
        }
        req.readAscii();
        long id = 1 + devices.size();
        devices.add(id);
        reply.writeLong(id);
    }

    /** GET_AVAILABLE_POT: currency. Reply: per game its code and (bet amount, pot) pairs. */
    private void pots(Connection c, Request req, OutboundMessage reply) {
        req.readByte();
        reply.writeByte((byte) pots.size());
        pots.forEach((game, byBet) -> {
            reply.writeAscii(game);
            reply.writeByte((byte) byBet.size());
            byBet.forEach((bet, pot) -> {
                reply.writeInt(bet);
                reply.writeLong(pot);
            });
        });
    }

    private void banners(Connection c, Request req, OutboundMessage reply) {
        reply.writeByte((byte) banners.size());
        for (Banner bn : banners) {
            reply.writeAscii(bn.id());
            reply.writeLongAscii(bn.image());
            reply.writeString(bn.title());
            reply.writeString(bn.content());
            reply.writeLong(bn.start());
            reply.writeLong(bn.end());
            reply.writeByte((byte) bn.actions().size());
            bn.actions().forEach((uri, caption) -> {
                reply.writeAscii(uri);
                reply.writeString(caption);
            });
            reply.writeString(bn.directLink());
            reply.writeLong(bn.start());
            reply.writeLong(bn.end());
        }
    }

    private synchronized NanoHTTPD.Response serveHttp(NanoHTTPD.IHTTPSession s) {
        String uri = s.getUri();
        httpRequests.add(uri);
        try {
            switch (uri) {
                case "/status.jsp":
                    return text("ALIVE");
                case "/get_app_data.jsp":
                    return text(appData);
                case "/list_quick_messages.jsp":
                    return text(String.join("\n", quickMessages));
                case "/list_black_listed_words.jsp":
                    return text(String.join("\n", blackListedWords));
                case "/list_head_lines.jsp":
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < headLines.size(); i++) {
                        sb.append(i).append(".content=").append(dicValue(headLines.get(i).content())).append('\n');
                        sb.append(i).append(".url=").append(dicValue(headLines.get(i).url())).append('\n');
                    }
                    return text(sb.toString());
                case "/log_install.jsp":
                    installReferrers.add(s.getParameters().getOrDefault("referrer", List.of("")).get(0));
                    return text("OK");
                case "/captcha.jsp":
                    return bytes("image/png", captcha(s.getParameters().getOrDefault("id", List.of("")).get(0)));
                case "/assets.zip":
                    return bytes("application/zip", zip());
                case "/image.png":
                    return bytes("image/png", LobbyData.image(Integer.parseInt(s.getParameters().get("w").get(0)), Integer.parseInt(s.getParameters().get("h").get(0))));
                default:
                    File locale = new File(ASSETS, uri.substring(1));
                    if (uri.matches("/locales/\\w+\\.txt") && locale.isFile()) {
                        return bytes("text/plain; charset=UTF-8", Files.readAllBytes(locale.toPath()));
                    }
                    return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not found");
            }
        } catch (IOException ex) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, ex.toString());
        }
    }

    private static NanoHTTPD.Response text(String body) {
        return bytes("text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static NanoHTTPD.Response bytes(String mime, byte[] body) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mime, new ByteArrayInputStream(body), body.length);
    }

    private static String dicValue(String s) {
        return s.replace("\\", "\\\\").replace("\n", "\\n");
    }

    private static byte b(boolean v) {
        return (byte) (v ? 1 : 0);
    }

    /** Seven-segment bits (top, upper right, lower right, bottom, lower left, upper left, middle) of 0-9. */
    private static final int[] DIGITS = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
    private static final int[][] SEGMENTS = { { 0, 0, 14, 3 }, { 12, 0, 3, 15 }, { 12, 13, 3, 15 }, { 0, 25, 14, 3 },
            { 0, 13, 3, 15 }, { 0, 0, 3, 15 }, { 0, 12, 14, 3 } };

    /** A new 4-digit text for the captcha id, drawn as a 96x40 PNG (segments: no fonts needed). */
    private byte[] captcha(String id) throws IOException {
        String text = String.format("%04d", random.nextInt(10000));
        captchas.put(id, text);
        BufferedImage img = new BufferedImage(96, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 96, 40);
        g.setColor(Color.BLACK);
        for (int i = 0; i < text.length(); i++) {
            for (int seg = 0; seg < 7; seg++) {
                if ((DIGITS[text.charAt(i) - '0'] >> seg & 1) != 0) {
                    int[] r = SEGMENTS[seg];
                    g.fillRect(10 + i * 20 + r[0], 6 + r[1], r[2], r[3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private byte[] zip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : assetFiles.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
            }
        }
        return out.toByteArray();
    }

    /** One client's WebSocket: its player once logged in, its place and what it sent. */
    public class Connection extends NanoWSD.WebSocket {
        public Account player;
        public String locale = "", path = "";
        public final List<Request> received = new CopyOnWriteArrayList<>();

        Connection(NanoHTTPD.IHTTPSession s) {
            super(s);
        }

        public void send(OutboundMessage msg) {
            try {
                send(msg.toByteArray(translator));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onOpen() {
            connections.add(this);
        }

        @Override
        protected void onMessage(NanoWSD.WebSocketFrame frame) {
            received(this, frame.getBinaryPayload());
        }

        @Override
        protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean remote) {
        }

        @Override
        protected void onPong(NanoWSD.WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException ex) {
        }
    }

    /** A received message and the fields its handler read from it, in order. */
    public static class Request {
        public final InboundMessage in;
        public final String command;
        public final int seq;
        public final List<Object> fields = new ArrayList<>();

        Request(InboundMessage in) {
            this.in = in;
            command = in.getCommand();
            seq = in.getSeq();
        }

        public byte readByte() {
            return add(in.readByte());
        }

        public short readShort() {
            return add(in.readShort());
        }

        public int readInt() {
            return add(in.readInt());
        }

        public long readLong() {
            return add(in.readLong());
        }

        public String readAscii() {
            return add(in.readAscii());
        }

        public String readLongAscii() {
            return add(in.readLongAscii());
        }

        public String readString() {
            return add(in.readString());
        }

        public byte[] readBytes() {
            return add(in.readBytes());
        }

        private <T> T add(T value) {
            fields.add(value);
            return value;
        }

        @Override
        public String toString() {
            return command + " " + fields;
        }
    }
}
