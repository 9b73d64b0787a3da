package com.velvolor.game.betting;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.game.LobbyTestBase;
import com.velvolor.game.core.pc.PCCard;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCTable;
import com.velvolor.server.CardGames;
import com.velvolor.server.GameServer;
import com.velvolor.server.Tables;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** A player at a betting card table: taps captions, icons and cards, and what the server's table then holds. */
abstract class BettingTestBase extends LobbyTestBase {

    /** The game with short waits, the next deal starting with these cards (seat by seat in seat order, then the rest). */
    @SuppressWarnings("unchecked")
    <G extends CardGames.CardGame> G game(String code, Integer... deck) {
        G g = (G) Tables.of(server).zones.get(code).game;
        g.countdownMs = 1500;
        g.botMs = 300;
        g.nextDeck = List.of(deck);
        return g;
    }

    /** From the lobby tile by a bet level's row to a table. */
    void enter(String tile, String bet) {
        tapText(tile);
        assertTrue(Phone.screen(), shows("Minimum"));
        tapText(bet);
        assertTrue(Phone.screen(), Phone.until(() -> table() != null, 15000));
    }

    /** Waits until the current player is seated at a match that has started. */
    void playing() {
        assertTrue(Phone.screen(), Phone.until(() -> table() != null && table().getCPlayerSlotId() >= 0 && table().isPlaying(), 20000));
    }

    static PCTable table() {
        return GU.currentPlace instanceof PCTable ? (PCTable) GU.currentPlace : null;
    }

    Tables.Table serverTable() {
        for (GameServer.Connection c : server.connections) {
            if (c.isOpen() && c.player != null && Tables.of(server).find(c.path) != null) return Tables.of(server).find(c.path);
        }
        return null;
    }

    /** The first seat of the server's table that a bot holds. */
    byte bot() {
        for (Tables.Seat s : serverTable().taken()) {
            if (serverTable().isBot(s)) return s.id;
        }
        return -1;
    }

    GameServer.Account me() {
        return server.accountsById.get(GU.getCPlayer().getId());
    }

    /** The fields of the n-th request of this command, as the server read them (once its handler, under the server's lock, is done). */
    String fields(String command, int n) {
        assertTrue(command + " not received: " + server.received(command) + "\n" + Phone.screen(), Phone.until(() -> server.received(command).size() > n, 10000));
        synchronized (server) {
            return server.received(command).get(n).fields.toString();
        }
    }

    static boolean shows(String text) {
        return Phone.until(() -> Phone.screen().contains(text), 15000);
    }

    /** Whether the state's buttons with these captions show, and no other of theirs. */
    static boolean showsButtons(String... captions) {
        return Phone.until(() -> {
            String screen = Phone.screen();
            for (String c : new String[] { "Fold", "Check", "Call", "Raise", "Open", "Show" }) {
                if (screen.contains("[" + c + "]") != java.util.Arrays.asList(captions).contains(c)) return false;
            }
            return true;
        }, 15000);
    }

    /** Taps the visible text (a label on a button) where a finger would, once nothing blocks the screen. */
    static void tapText(String text) {
        Actor label = waitFor(a -> a instanceof Label && ((Label) a).getText().toString().trim().equals(text));
        assertNotNull("no '" + text + "' on the screen:\n" + Phone.screen(), label);
        Phone.tap(label);
    }

    /** Taps the visible image button showing the skin's icon of this name. */
    static void tapIcon(String icon) {
        Actor b = waitFor(a -> a instanceof VisImageButton && ((VisImageButton) a).getStyle().imageUp == GU.getDrawable(icon));
        assertNotNull("no icon " + icon + " on the screen:\n" + Phone.screen(), b);
        Phone.tap(b);
    }

    /** Whether an image of the skin's drawable of this name shows. */
    static boolean showsImage(String drawable) {
        return waitFor(a -> a instanceof Image && ((Image) a).getDrawable() == GU.getDrawable(drawable)) != null;
    }

    static Actor waitFor(Predicate<Actor> match) {
        Phone.until(() -> GU.getStage().getRoot().findActor("blocker") == null && find(GU.getStage().getRoot(), match) != null, 15000);
        return find(GU.getStage().getRoot(), match);
    }

    /** The card ids of a seat's first line (the centre's line when the seat is -1... as the table gives it). */
    static List<Byte> ids(PCCardLine line) {
        List<Byte> ids = new ArrayList<>();
        for (PCCard c : line.getCards()) ids.add(c.getId());
        return ids;
    }

    /** Taps a card of the current player's hand where a finger would: on the left strip the next card leaves uncovered. */
    static void tapCard(int id) {
        assertTrue(Phone.until(() -> hand(table().getCPlayerSlotId()).findCard((byte) id) != null && !hand(table().getCPlayerSlotId()).findCard((byte) id).flying, 5000));
        PCCard card = hand(table().getCPlayerSlotId()).findCard((byte) id);
        com.badlogic.gdx.math.Vector2 p = card.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(card.getWidth() * .2f, card.getHeight() / 2));
        GU.getStage().stageToScreenCoordinates(p);
        GU.getStage().touchDown((int) p.x, (int) p.y, 0, 0);
        GU.getStage().touchUp((int) p.x, (int) p.y, 0, 0);
        Phone.frames(1);
    }

    static PCCardLine hand(int slotId) {
        return table().getSlot((byte) slotId).getCardSlot().getLines().getFirst();
    }
}
