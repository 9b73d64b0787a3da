package com.velvolor.game.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvolor.device.Phone;
import com.velvolor.game.core.pc.PCCard;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Tien len through a round against the table's bot: sorting, the suggestion, playing, passing and cutting a 2. */
public class TienlenTest extends CardsTestBase {

    String cards(String command, int i) {
        return Arrays.toString((byte[]) server.received(command).get(i).fields.get(0));
    }

    @Test
    public void aRoundIsPlayedThroughToItsResultAndTheNextRound() throws Exception {
        // mine: 2h, then A..3 of spades; the bot's: 3c, 3d and low clubs and diamonds
        game("1", 3, 48, 44, 40, 36, 32, 28, 24, 20, 16, 12, 8, 4, 5, 6, 9, 10, 13, 14, 17, 18, 21, 22, 25, 26, 29);
        sitAt("TIEN LEN", "100");
        // the holder of the 3 of spades leads; the advisor marks it
        assertTrue(Phone.screen(), shows("Your turn: lead"));
        assertTrue(Phone.screen().contains("[Play]") && !Phone.screen().contains("[Pass]"));
        assertTrue(card(4).getColor().r < 1);
        tapText("Sort");
        assertEquals(List.of((byte) 4, (byte) 8, (byte) 12, (byte) 16, (byte) 20, (byte) 24, (byte) 28, (byte) 32, (byte) 36, (byte) 40,
                (byte) 44, (byte) 48, (byte) 3), hand());
        tapCards(8, 12);
        assertEquals(PCCard.STATE_UP, card(12).getState());
        tapText("Reset");
        assertTrue(card(8).getState() == 0 && card(12).getState() == 0);

        tapCards(4);
        press("Play", "FIRE_CARD");
        assertEquals("[4]", cards("FIRE_CARD", 0));
        // the bot beats it with the 3 of clubs, shown on a new line at the centre
        assertTrue(Phone.screen(), Phone.until(() -> ids(table().getCenterCardSlot().getLines().getLast()).equals(List.of((byte) 5)), 10000));
        press("Pass", "PASS_TURN");
        // the bot leads its 3 of diamonds; the 2 of hearts beats it and the bot passes
        assertTrue(Phone.until(() -> ids(table().getCenterCardSlot().getLines().getLast()).equals(List.of((byte) 6)), 10000));
        tapCards(3);
        press("Play", "FIRE_CARD");
        assertTrue(Phone.screen(), shows("Your turn: lead"));
        tapCards(8, 12, 16, 20, 24, 28, 32, 36, 40, 44, 48);
        press("Play", "FIRE_CARD");
        assertTrue(debug(), shows("+100"));
        assertTrue(Phone.screen(), Phone.screen().contains("-100") && Phone.screen().contains("10,100"));
        assertEquals(10100, server.accountsById.get(com.velvolor.game.GU.getCPlayer().getId()).chip);
        // the next round is dealt
        assertTrue(Phone.until(() -> table().isPlaying() && hand().size() == 13, 15000));
    }

    @Test
    public void refusedPlaysStayRaisedAndATwoCanBeCutOrLeft() throws Exception {
        // mine: four 3s, four 4s, A h/d/c, K h/d; the bot's: 2s and c, and low clubs and diamonds
        game("1", 4, 5, 6, 7, 8, 9, 10, 11, 51, 50, 49, 47, 46, 0, 1, 13, 14, 17, 18, 21, 22, 25, 26, 29, 30, 33);
        sitAt("TIEN LEN", "100");
        assertTrue(Phone.screen(), shows("Your turn: lead"));
        tapCards(4, 8);
        press("Play", "FIRE_CARD");
        assertTrue(Phone.screen(), shows("These cards are not a combination."));
        assertTrue(card(4).getState() == PCCard.STATE_UP && card(8).getState() == PCCard.STATE_UP && hand().size() == 13);
        tapCards(4, 8, 51);
        press("Play", "FIRE_CARD");
        // the bot's 2 of spades: a four of a kind may cut it
        press("Skip", "IGNORE");
        press("Pass", "PASS_TURN");
        assertTrue(Phone.until(() -> ids(table().getCenterCardSlot().getLines().getLast()).equals(List.of((byte) 13)), 10000));
        tapCards(8);
        press("Play", "FIRE_CARD");
        assertTrue(Phone.screen(), shows("These cards do not beat the last play."));
        tapCards(8, 50);
        press("Play", "FIRE_CARD");
        assertTrue(Phone.screen(), shows("Cut the 2?"));
        // the advisor suggests the cut
        assertTrue(card(4).getColor().r < 1 && card(7).getColor().r < 1);
        tapCards(4, 5, 6, 7);
        press("Grab", "GRAB");
        assertTrue(debug(), shows("Your turn: lead"));
        assertEquals("[4, 5, 6, 7]", cards("GRAB", 0));
        assertFalse(hand().contains((byte) 4));
        assertEquals(1, server.received("PASS_TURN").size());
    }

    @Test
    public void samIsPlayedThroughItsZone() throws Exception {
        // mine: 3..Q of spades, a straight of ten
        game("sam", 4, 8, 12, 16, 20, 24, 28, 32, 36, 40);
        sitAt("Lobby.sam", "100");
        assertTrue(table() instanceof com.velvolor.game.core.playingcard.sam.GameTable);
        myTurn("Your turn: lead");
        assertEquals(10, hand().size());
        tapCards(4, 8, 12, 16, 20, 24, 28, 32, 36, 40);
        press("Play", "FIRE_CARD");
        assertTrue(debug(), shows("+100"));
        assertTrue(Phone.until(() -> table().isPlaying() && hand().size() == 10, 15000));
    }
}
