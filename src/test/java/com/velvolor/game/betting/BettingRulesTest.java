package com.velvolor.game.betting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvolor.device.Phone;
import com.velvolor.server.BettingGames;
import org.junit.Test;

/** The rules the rounds rest on: who sits at poker, refused and out-of-turn moves, and a player holding chuong's bank. */
public class BettingRulesTest extends BettingTestBase {

    @Test
    public void pokerSeatsOnlyThoseWhoBuyInAndTakesNoBuyInDuringAHand() throws Exception {
        game("poker");
        enter("POKER", "100");
        // a cancelled buy-in leaves me watching; an empty seat asks again
        assertTrue(Phone.screen(), shows("Buy in"));
        tapText("Cancel");
        Phone.play(1000);
        assertTrue(table().getCPlayerSlotId() < 0 && serverTable().seatOf(me().id) == null && !serverTable().playing);
        tapIcon("ic_sit_down");
        assertTrue(Phone.screen(), shows("Buy in"));
        tapText("Buy in again automatically");
        tapText("OK");
        assertEquals("[5000, 1]", fields("SET_BUY_IN_AMOUNT", 0));
        playing();
        // folding my big blind leaves the pot to the bot
        assertTrue(Phone.screen(), Phone.until(() -> table().isCPlayerTurn(), 10000));
        tapText("Fold");
        assertTrue(Phone.screen(), shows("-100"));
        assertEquals(4900, me().chipHold);
        // the buy-in button is refused while I am in a hand
        assertTrue(Phone.until(() -> table().isPlaying(), 10000));
        tapIcon("ic_buy_in");
        tapText("OK");
        assertTrue(Phone.screen(), shows("Buy in when the round is over."));
        assertEquals(4900 - 50, me().chipHold);
    }

    @Test
    public void xitoOpensOnlyAChosenCardAndAFoldLosesTheAnte() throws Exception {
        // mine: K spades, 3 clubs; the bot's: 2 diamonds, 9 hearts
        game("xito", 44, 5, 2, 31);
        enter("XI TO", "100");
        playing();
        assertTrue(Phone.screen(), showsButtons("Open"));
        tapText("Open");
        assertTrue(Phone.screen(), shows("Choose one of your cards."));
        assertTrue(Phone.screen(), showsButtons("Open"));
        tapCard(44);
        tapText("Open");
        assertTrue(Phone.screen(), Phone.until(() -> table().isCPlayerTurn(), 10000));
        tapText("Fold");
        assertTrue(Phone.screen(), shows("-100"));
        assertEquals(9900, me().chip);
        assertEquals(2, server.received("OPEN_REQ").size());
    }

    @Test
    public void liengFoldsOutOfTurnAndTheOthersPlayOn() throws Exception {
        BettingGames.Lieng lieng = game("lieng");
        lieng.botMs = 3000;
        enter("LIENG", "100");
        playing();
        // the first bot has the turn; my own fold button works meanwhile, then hides
        assertTrue(Phone.screen(), shows("is playing"));
        assertFalse(table().isCPlayerTurn());
        tapText("Fold");
        assertEquals("[]", fields("FOLD_REQ", 0));
        assertTrue(Phone.screen(), Phone.until(() -> !Phone.screen().contains("[Fold]"), 5000));
        assertTrue(Phone.screen(), shows("-100"));
        assertEquals(9900, me().chip);
    }

    @Test
    public void aPlayerHoldingChuongsBankTakesOrPaysEveryBet() throws Exception {
        // mine: 4 spades, 5 hearts, Q clubs (9 points), better than every bot's
        BettingGames.Chuong chuong = game("chuong", 8, 15, 41, 1, 6, 32, 17, 26, 44, 48, 2, 7);
        chuong.countdownMs = 6000;
        enter("CHUONG", "100");
        tapText("Take the bank");
        assertTrue(Phone.until(() -> table().getOwnerSlotId() == 0, 5000));
        playing();
        // the bots bet against me; I have nothing to bet
        assertTrue(Phone.screen(), shows("The players are betting"));
        assertFalse(Phone.screen().contains("ChuongBetDialog"));
        assertTrue(Phone.screen(), shows("Look at your cards, then open them"));
        tapText("Open");
        assertTrue(Phone.screen(), shows("+300"));
        assertEquals(10300, me().chip);
        assertTrue(server.received("BET").isEmpty());
    }
}
