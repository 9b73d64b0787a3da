package com.velvolor.game.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvolor.device.Phone;
import com.velvolor.game.core.pc.PCCard;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Mau binh: the rows dealt, arranged by swapping cards, submitted and compared with the bot's. */
public class MaubinhTest extends CardsTestBase {

    @Test
    public void theRowsAreArrangedSubmittedAndCompared() throws Exception {
        // mine: 2-3-4 of spades | four aces, K | three Ks, two Qs; the bot's: high cards
        game("maubinh", 0, 4, 8, 48, 49, 50, 51, 44, 45, 46, 47, 40, 41, 13, 17, 21, 26, 30, 34, 38, 1, 5, 10, 14, 18, 22);
        sitAt("MAU BINH", "100");
        assertTrue(Phone.screen(), shows("Arrange your cards"));
        assertTrue(Phone.until(() -> line(2).getCards().stream().allMatch(PCCard::isOpen), 5000));
        assertEquals(List.of((byte) 0, (byte) 4, (byte) 8), ids(line(0)));
        // raising a card while another is raised swaps them: the ace of spades goes to the first row
        tapCards(0, 48);
        assertEquals(List.of((byte) 48, (byte) 4, (byte) 8), ids(line(0)));
        assertEquals(List.of((byte) 0, (byte) 49, (byte) 50, (byte) 51, (byte) 44), ids(line(1)));
        press("Done", "SUBMIT");
        assertEquals("[48, 4, 8, 0, 49, 50, 51, 44, 45, 46, 47, 40, 41]", Arrays.toString((byte[]) server.received("SUBMIT").get(0).fields.get(0)));
        // every row opens and all three of mine win
        assertTrue(debug(), shows("+300"));
        assertTrue(table().getSlot((byte) 3).getCardSlot().getLines().get(0).getCards().stream().allMatch(c -> c.isOpen() && c.getId() != 52));
        // the next round is dealt from a shuffled deck: only my first row as it stood tells the rounds apart
        List<Byte> row = ids(line(0));
        assertTrue(debug(), Phone.until(() -> table().isPlaying() && hand().size() == 3 && !ids(line(0)).equals(row), 15000));
    }
}
