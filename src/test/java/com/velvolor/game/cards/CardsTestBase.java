package com.velvolor.game.cards;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.game.LobbyTestBase;
import com.velvolor.game.core.pc.PCCard;
import com.velvolor.game.core.pc.PCCardLine;
import com.velvolor.game.core.pc.PCTable;
import com.velvolor.game.core.pc.PCTableSlot;
import com.velvolor.server.CardGames;
import com.velvolor.server.GameServer;
import com.velvolor.server.Tables;
import java.util.ArrayList;
import java.util.List;

/** A player at a card table: taps captions and cards, and what the server's table then holds. */
abstract class CardsTestBase extends LobbyTestBase {

    /** The game with short waits, the next deal starting with these cards (seat by seat in seat order). */
    CardGames.CardGame game(String code, Integer... deck) {
        CardGames.CardGame g = (CardGames.CardGame) Tables.of(server).zones.get(code).game;
        g.countdownMs = 1000;
        g.botMs = 300;
        g.nextDeck = List.of(deck);
        return g;
    }

    /** From the game's zone (its lobby tile, or its path when the lobby has none) by a bet level's row to a table, seated, the match started. */
    void sitAt(String tileOrPath, String bet) throws Exception {
        // the first lobby opens the settings for the player to choose a language: closed
        assertTrue(Phone.until(() -> Gdx.app.getPreferences("setting").contains("locale"), 10000));
        Phone.frames(2);
        for (Actor a : GU.getStage().getActors()) {
            if (a instanceof Window) {
                GU.getStage().keyDown(Input.Keys.BACK);
                GU.getStage().keyUp(Input.Keys.BACK);
            }
        }
        assertTrue(Phone.until(() -> !Phone.screen().contains("[Settings]"), 5000));
        if (tileOrPath.startsWith("Lobby.")) {
            GU.navigate(tileOrPath, "", GU.MODE_VIEW, null);
        } else {
            tapText(tileOrPath);
        }
        assertTrue(Phone.screen(), Phone.until(() -> Phone.screen().contains("Minimum"), 15000));
        tapText(bet);
        assertTrue(Phone.screen(), Phone.until(() -> table() != null && table().getCPlayerSlotId() >= 0 && table().isPlaying()
                && hand().size() > 0, 20000));
    }

    /** What the screen shows, the raised cards and what the server received, for a failure's message. */
    String debug() {
        StringBuilder sb = new StringBuilder(Phone.screen());
        for (PCCard c : table().getSelectedCards()) sb.append(" up:").append(c.getId());
        for (GameServer.Connection c : server.connections) {
            for (GameServer.Request r : c.received) {
                sb.append('\n').append(r.command);
                for (Object f : r.fields) sb.append(' ').append(f instanceof byte[] ? java.util.Arrays.toString((byte[]) f) : f);
            }
        }
        return sb.toString();
    }

    /** Waits until it is the current player's turn and his state shows this text. */
    static void myTurn(String text) {
        assertTrue(Phone.screen(), Phone.until(() -> table().isCPlayerTurn() && table().getState() != null && table().getState().text.equals(text), 15000));
    }

    static PCTable table() {
        return GU.currentPlace instanceof PCTable ? (PCTable) GU.currentPlace : null;
    }

    /** The current player's card line. */
    static PCCardLine line(int index) {
        return table().getSlot(table().getCPlayerSlotId()).getCardSlot().getLines().get(index);
    }

    /** A line of the other player's seat (the table's bot). */
    static PCCardLine botLine(int index) {
        for (PCTableSlot slot : table().getSlots()) {
            if (slot.getPlayer() != null && slot.getId() != table().getCPlayerSlotId()) return slot.getCardSlot().getLines().get(index);
        }
        return null;
    }

    static List<Byte> ids(PCCardLine line) {
        List<Byte> ids = new ArrayList<>();
        for (PCCard c : line.getCards()) ids.add(c.getId());
        return ids;
    }

    static List<Byte> hand() {
        return ids(line(0));
    }

    Tables.Table serverTable() {
        for (GameServer.Connection c : server.connections) {
            if (c.isOpen() && c.player != null && Tables.of(server).find(c.path) != null) return Tables.of(server).find(c.path);
        }
        return null;
    }

    /** Taps the visible text (a label on a button or a tile) where a finger would, once nothing blocks the screen. */
    static void tapText(String text) {
        Phone.until(() -> GU.getStage().getRoot().findActor("blocker") == null, 10000);
        Actor label = find(GU.getStage().getRoot(), text);
        assertNotNull("no '" + text + "' on the screen:\n" + Phone.screen(), label);
        Phone.tap(label);
    }

    /** Taps a state button and waits until the server has its command and the client its reply (a command is not sent twice at once). */
    void press(String caption, String command) {
        int n = server.received(command).size();
        assertTrue(Phone.screen(), Phone.until(() -> find(GU.getStage().getRoot(), caption) != null, 15000));
        tapText(caption);
        assertTrue(debug(), Phone.until(() -> server.received(command).size() > n, 5000));
        repliesHandled();
    }

    /** Taps cards of the current player's lines where a finger would: on the left strip the next card leaves uncovered. */
    static void tapCards(int... ids) {
        for (int id : ids) {
            Phone.until(() -> card(id) != null && !card(id).flying, 5000);
            PCCard card = card(id);
            assertNotNull("no card " + id + " in " + hand(), card);
            Vector2 p = card.localToStageCoordinates(new Vector2(card.getWidth() * .2f, card.getHeight() / 2));
            GU.getStage().stageToScreenCoordinates(p);
            GU.getStage().touchDown((int) p.x, (int) p.y, 0, 0);
            GU.getStage().touchUp((int) p.x, (int) p.y, 0, 0);
            Phone.frames(1);
        }
    }

    static PCCard card(int id) {
        for (PCCardLine line : table().getSlot(table().getCPlayerSlotId()).getCardSlot().getLines()) {
            if (line.findCard((byte) id) != null) return line.findCard((byte) id);
        }
        return null;
    }

    static boolean shows(String text) {
        return Phone.until(() -> Phone.screen().contains(text), 15000);
    }

    private static Label find(Actor a, String text) {
        return find(a, Label.class, l -> l.getText().toString().trim().equals(text));
    }
}
