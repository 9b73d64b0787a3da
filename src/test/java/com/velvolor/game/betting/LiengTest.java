package com.velvolor.game.betting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvolor.device.Phone;
import com.velvolor.server.Tables;
import org.junit.Test;

/** Lieng against two or three bots: the ante, betting, showing the cards and the pot split between equal hands. */
public class LiengTest extends BettingTestBase {

    @Test
    public void aRoundIsPlayedToTheSplitBetweenTheWinners() throws Exception {
        // mine: 4 spades, 5 hearts, Q clubs (9 points); the first bot's: 9 spades, K diamonds, J clubs (9 points);
        // the second's: 2 clubs, 3 diamonds, 5 spades (0 points)
        game("lieng", 8, 15, 41, 28, 46, 37, 1, 6, 12);
        enter("LIENG", "100");
        playing();
        // the bots check; I raise the bet, which they call
        assertTrue(Phone.screen(), Phone.until(() -> table().isCPlayerTurn(), 10000));
        assertTrue(Phone.screen(), showsButtons("Fold", "Check", "Raise"));
        tapText("Raise");
        assertTrue(Phone.screen(), shows("[PokerBetDialog] 100 [OK]"));
        tapText("OK");
        assertEquals("[100]", fields("RAISE_REQ", 0));
        // everyone shows the cards
        assertTrue(Phone.screen(), shows("Show your cards"));
        assertTrue(Phone.screen(), showsButtons("Fold", "Open"));
        tapText("Open");
        assertTrue(Phone.screen(), shows("0 points"));
        assertTrue(Phone.screen(), Phone.screen().contains("9 points"));
        // the two nines share the pot: 100 each from the loser's 200
        assertTrue(Phone.screen(), shows("-200"));
        assertEquals(2, Phone.screen().split("\\+100", -1).length - 1);
        assertEquals(10100, me().chip);
        assertEquals(1, server.received("OPEN_REQ").size());
    }

    @Test
    public void twoLosersEachPayTheirOwnBetToTheTwoWinners() throws Exception {
        // mine and the first bot's as above (9 points); the second's and the third's: 2, 3, 5 (0 points)
        game("lieng", 8, 15, 41, 28, 46, 37, 1, 6, 12, 0, 4, 13).bots = 3;
        synchronized (server) {
            Tables.of(server).newTable(Tables.of(server).zones.get("lieng").rooms.get(0), (byte) 2);
        }
        enter("LIENG", "1,000");
        playing();
        assertTrue(Phone.screen(), Phone.until(() -> table().isCPlayerTurn(), 10000));
        tapText("Check");
        assertTrue(Phone.screen(), shows("Show your cards"));
        tapText("Open");
        // each winner takes 500 of each loser's 1,000 ante
        assertTrue(Phone.screen(), Phone.until(() -> table().getSlot((byte) 1).betSlot.betAmount == 2000, 15000));
        assertEquals(2000, table().getSlot((byte) 0).betSlot.betAmount);
        assertEquals(0, table().getSlot((byte) 2).betSlot.betAmount);
        assertEquals(0, table().getSlot((byte) 3).betSlot.betAmount);
    }
}
