package com.velvolor.game.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.game.core.playingcard.catte.GameTable;
import com.velvolor.server.Tables;
import java.util.List;
import org.junit.Test;

/** Catte: six tricks against the table's bot, then the finished match replayed. */
public class CatteTest extends CardsTestBase {

    @Test
    public void sixTricksArePlayedAndTheMatchIsReplayed() throws Exception {
        // mine: A s, 2 h, A d, K s, Q c, 3 c; the bot's: 2 s, 5 h, 7 d, 4 d, 6 s, 2 c
        Tables.Game g = game("catte", 48, 3, 50, 44, 41, 5, 0, 15, 22, 10, 16, 1);
        sitAt("CATTE", "100");
        g.countdownMs = 600000;
        myTurn("Your turn: lead");
        tapCards(48);
        press("Play", "FIRE_CARD");
        // the bot discards face down; my ace wins the trick
        assertTrue(Phone.until(() -> ids(line(1)).equals(List.of((byte) 48)) && botLine(2).getCards().size() == 1, 5000));
        assertEquals(52, botLine(2).getCards().getFirst().getId());
        myTurn("Your turn: lead");
        tapCards(3);
        press("Play", "FIRE_CARD");
        // the bot's 5 of hearts wins; it leads its 7 of diamonds, which my Q of clubs cannot follow
        myTurn("Your turn");
        assertEquals(List.of((byte) 15), ids(botLine(1)));
        tapCards(41);
        press("Play", "FIRE_CARD");
        assertTrue(Phone.screen(), shows("Play a higher card of the same suit, or discard one."));
        tapCards(41, 5);
        press("Discard", "REMOVE");
        for (int card : new int[] { 44, 41, 50 }) {
            myTurn(card == 44 ? "Your turn" : "Your turn: lead");
            tapCards(card);
            press("Play", "FIRE_CARD");
        }
        assertTrue(debug(), shows("+100"));
        assertEquals(List.of((byte) 48, (byte) 44, (byte) 41, (byte) 50), ids(line(1)));

        // the finished match, replayed move by move (no screen opens a replaying table: every table builder makes live ones)
        Tables.Table t = serverTable();
        GameTable replay = new GameTable(String.valueOf(t.id), true, GU.currentPlace.getParent());
        replay.open("left", null, false);
        assertTrue(Phone.until(() -> GU.currentPlace == replay && replay.getSlot((byte) 0) != null && line(0).getCards().size() == 6
                && replay.getUI().getX() == 0 && !replay.getUI().hasActions(), 10000));
        assertEquals("[" + t.id + "]", server.received("GET_MATCH_REPLAY").get(0).fields.toString());
        tap("buttonFW");
        assertTrue(Phone.until(() -> ids(line(2)).equals(List.of((byte) 48)) && line(2).getCards().getFirst().isOpen(), 3000));
        tap("buttonBW");
        assertTrue(Phone.until(() -> line(2).getCards().isEmpty() && line(0).getCards().size() == 6, 3000));
        tap("buttonFFW");
        assertTrue(Phone.until(() -> ids(line(1)).equals(List.of((byte) 48, (byte) 44, (byte) 41, (byte) 50))
                && ids(botLine(1)).equals(List.of((byte) 15, (byte) 22)), 3000));
        tap("buttonFBW");
        assertTrue(Phone.until(() -> line(1).getCards().isEmpty() && line(0).getCards().size() == 6, 3000));
        tap("buttonPlay");
        assertTrue(Phone.until(() -> line(2).getCards().size() == 1 && botLine(2).getCards().size() == 1, 5000));
        tap("buttonPlay");
        assertFalse(replay.isContinuousReplaying());
        int shown = line(1).getCards().size() + botLine(1).getCards().size() + line(2).getCards().size() + botLine(2).getCards().size();
        Phone.play(2000);
        assertEquals(shown, line(1).getCards().size() + botLine(1).getCards().size() + line(2).getCards().size() + botLine(2).getCards().size());
    }

    static void tap(String button) {
        Phone.tap((Actor) table().data.get(button));
    }
}
