package com.velvolor.game.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import java.util.List;
import org.junit.Test;

/** Phom through a round against the table's bot: eating, taking, discarding, dropping and sending, and the grade. */
public class PhomTest extends CardsTestBase {

    @Test
    public void aRoundIsPlayedThroughToTheGrade() throws Exception {
        // mine: 5s, 7-8-9 of hearts, K s/c, J c; the bot's (it holds the lowest card and starts): 2s, 10s, K d...; then the deck
        game("0", 12, 13, 14, 23, 27, 31, 44, 45, 37, 0, 32, 33, 34, 46, 5, 10, 17, 28, 1, 3, 43, 50, 6, 15, 35);
        sitAt("Lobby.0", "100");
        // the bot discards its K of diamonds, highlighted; it makes a band with mine
        myTurn("Eat the card?");
        assertTrue(Phone.screen().contains("[Eat]") && Phone.screen().contains("[Skip]"));
        assertEquals(List.of((byte) 46), ids(botLine(3)));
        assertTrue(botLine(3).findCard((byte) 46).getColor().b < 1);
        press("Eat", "EAT");
        assertTrue(Phone.until(() -> ids(line(2)).equals(List.of((byte) 46)), 5000));
        myTurn("Discard a card");
        tapCards(37);
        press("Discard", "REMOVE");
        for (int taken : new int[] { 43, 6 }) {
            myTurn("Take a card");
            press("Take", "TAKE");
            tapCards(taken);
            press("Discard", "REMOVE");
        }
        // the bot has dropped its bands and discards a 5, which I leave
        myTurn("Eat the card?");
        assertEquals(List.of((byte) 0, (byte) 1, (byte) 3, (byte) 32, (byte) 33, (byte) 34), ids(botLine(1)));
        press("Skip", "IGNORE");
        myTurn("Take a card");
        press("Take", "TAKE");
        myTurn("Drop your bands");
        tapCards(12, 23);
        press("Drop band", "DROP_BAND");
        assertTrue(Phone.screen(), shows("These cards are not a band."));
        tapCards(12, 23, 23, 27, 31);
        press("Drop band", "DROP_BAND");
        assertEquals(List.of((byte) 23, (byte) 27, (byte) 31), ids(line(1)));
        press("Drop bands", "DROP_AVAILABLE_BAND");
        myTurn("Send cards, then discard");
        tapCards(35);
        press("Send", "SEND_CARD");
        // the 10 joins the bot's 10s; my hand is empty and the round ends with my grade
        assertTrue(debug(), shows("+100"));
        assertTrue(ids(botLine(1)).contains((byte) 35));
        boolean grade = false;
        for (Actor a : table().getCenterCardSlot().getChildren()) {
            grade |= a instanceof Image && ((Image) a).getDrawable() == GU.getDrawable("grade1_big");
        }
        assertTrue(grade);
        assertTrue(Phone.until(() -> table().isPlaying() && hand().size() >= 9, 15000));
    }
}
