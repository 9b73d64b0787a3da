package com.velvolor.game.betting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvolor.device.Phone;
import com.velvolor.game.core.playingcard.chuong.ChuongCardSlot;
import com.velvolor.server.BettingGames;
import java.util.List;
import org.junit.Test;

/** Chuong with three bots, one of them holding the bank: the bet dialog, the pot, side bets, the cards, and taking the bank. */
public class ChuongTest extends BettingTestBase {

    static ChuongCardSlot cardSlot(int seat) {
        return (ChuongCardSlot) table().getSlot((byte) seat).getCardSlot();
    }

    @Test
    public void aRoundIsPlayedAgainstTheBankAndTheBankChangesHands() throws Exception {
        // mine: 4 spades, 5 hearts, Q clubs (9 points); the bank's: 2 clubs, 3 diamonds, 10 spades (5);
        // the other bots': 6 clubs, 8 diamonds, K spades (4) and A spades, 2 diamonds, 3 hearts (6)
        BettingGames.Chuong chuong = game("chuong", 8, 15, 41, 1, 6, 32, 17, 26, 44, 48, 2, 7);
        enter("CHUONG", "100");
        playing();
        chuong.countdownMs = 10000;
        // a bot takes the bank; I bet 200 against it in the dialog, and 100 in the pot (its button at the centre)
        assertTrue(Phone.screen(), shows("The bank has a new owner"));
        assertTrue(Phone.screen(), shows("[ChuongBetDialog] 100 [OK]"));
        tapIcon("ic_up");
        assertTrue(Phone.screen(), shows("[ChuongBetDialog] 200 [OK]"));
        tapText("OK");
        assertEquals("[0, 0, 200]", fields("BET", 0));
        assertTrue(Phone.until(() -> !Phone.screen().contains("ChuongBetDialog"), 5000));
        Phone.tap("100");
        assertEquals("[0, -1, 100]", fields("BET", 1));
        // the next bot offers me a side bet of 100, which accepting all takes; side bets of 200 with all the others
        assertTrue(Phone.until(() -> cardSlot(2).sideBetButton.getActions().size > 0, 10000));
        tapText("Accept all side bets");
        assertEquals("[1, 100, 1, 2]", fields("BET", 2));
        // (the client sends no second BET while one waits for its reply)
        assertTrue(Phone.until(() -> cardSlot(2).sideBetSlot.betAmount == 200, 5000));
        repliesHandled();
        tapText("Side bet all\n200");
        assertEquals("[1, 200, 1, 3]", fields("BET", 3));
        assertTrue(Phone.until(() -> cardSlot(3).sideBetSlot.betAmount == 400, 10000));
        // the cards are dealt, mine shown to me; I open them
        assertTrue(Phone.screen(), shows("Look at your cards, then open them"));
        assertTrue(Phone.until(() -> ids(hand(0)).equals(List.of((byte) 8, (byte) 15, (byte) 41)), 5000));
        tapText("Open");
        // 9 points beat the bank's 5 and both side bets; the pot is mine alone
        assertTrue(Phone.screen(), shows("9 points"));
        assertTrue(Phone.screen(), shows("+500"));
        assertEquals(10500, me().chip);
        // the bot leaves the bank; I take it, then leave it
        assertTrue(Phone.screen(), shows("Nobody holds the bank"));
        tapText("Take the bank");
        assertTrue(Phone.until(() -> table().getOwnerSlotId() == 0, 5000));
        tapText("Leave the bank");
        assertTrue(Phone.until(() -> table().getOwnerSlotId() < 0 && serverTable().ownerSlot < 0, 5000));
        assertEquals(1, server.received("GRAB").size());
        assertEquals(1, server.received("REMOVE").size());
    }
}
