package com.velvolor.game.tables;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.game.LobbyTestBase;
import com.velvolor.game.core.AbstractGameTable;
import com.velvolor.server.GameServer;
import com.velvolor.server.Tables;
import java.util.function.Predicate;

/** What a player does on the way to a table and at it: taps captions and icons, and what the server's tables then hold. */
abstract class TablePlay extends LobbyTestBase {

    /** Short rounds for the dice games. */
    void quickRounds() {
        for (String code : new String[] { "klaklouk", "sesku" }) {
            Tables.DiceGame g = (Tables.DiceGame) Tables.of(server).zones.get(code).game;
            g.countdownMs = 1500;
            g.shakeMs = 1000;
            g.betMs = 5000;
            g.openMs = 1200;
            g.payMs = 1000;
        }
    }

    /** From the lobby, into the game's zone and by its bet level's row to a table, seated. */
    void sitAt(String game, String bet) {
        tapText(game);
        assertTrue(Phone.screen(), shows("Minimum"));
        tapText(bet);
        assertTrue(Phone.screen(), Phone.until(() -> table() != null && table().getCPlayerSlotId() >= 0, 15000));
    }

    static AbstractGameTable<?> table() {
        return GU.currentPlace instanceof AbstractGameTable ? (AbstractGameTable<?>) GU.currentPlace : null;
    }

    /** The server's table this client is at. */
    Tables.Table serverTable() {
        for (GameServer.Connection c : server.connections) {
            if (c.isOpen() && c.player != null && Tables.of(server).find(c.path) != null) return Tables.of(server).find(c.path);
        }
        return null;
    }

    GameServer.Account me() {
        return server.accountsById.get(GU.getCPlayer().getId());
    }

    static boolean shows(String text) {
        return Phone.until(() -> Phone.screen().contains(text), 15000);
    }

    static boolean hides(String text) {
        return Phone.until(() -> !Phone.screen().contains(text), 15000);
    }

    /** Taps the actor where a finger would, once the screen has settled. */
    static void tap(Actor actor) {
        settle();
        Phone.tap(actor);
    }

    /** Taps the visible text (a label on a button or a card) once a finger can reach it. */
    static void tapText(String text) {
        tapFirst(a -> a instanceof Label && ((Label) a).getText().toString().trim().equals(text), "'" + text + "'");
    }

    /** Taps the visible image button showing the skin's icon of this name, once a finger can reach it. */
    static void tapIcon(String icon) {
        tapFirst(a -> a instanceof VisImageButton && ((VisImageButton) a).getStyle().imageUp == GU.getDrawable(icon), "icon " + icon);
    }

    private static void tapFirst(Predicate<Actor> match, String what) {
        settle();
        Actor[] found = new Actor[1];
        Phone.until(() -> (found[0] = find(GU.getStage().getRoot(), a -> match.test(a) && reachable(a))) != null, 5000);
        assertNotNull("no " + what + " on the screen:\n" + Phone.screen(), found[0]);
        Phone.tap(found[0]);
    }

    /** Focuses the field (a VisTextField is no TextField) and types the text into it, key by key. */
    static void type(Actor field, String text) {
        GU.getStage().setKeyboardFocus(field);
        for (char c : text.toCharArray()) GU.getStage().keyTyped(c);
        Phone.frames(1);
    }
}
