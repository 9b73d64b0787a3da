package com.velvolor.game.betting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** Xi to against the table's bot: showing a card, the streets of open cards, betting, the showdown and the pot. */
public class XitoTest extends BettingTestBase {

    /** Waits for my turn with this many cards in my hand. */
    static void myTurn(int cards) {
        assertTrue(Phone.screen(), Phone.until(() -> hand(table().getCPlayerSlotId()).getCards().size() == cards && table().isCPlayerTurn(), 10000));
    }

    @Test
    public void aRoundIsPlayedFromTheShownCardToTheShowdown() throws Exception {
        // mine: K spades, 3 clubs, then A spades, A hearts, K hearts; the bot's: 2 diamonds, 9 hearts, then 2 hearts, 9 clubs, 4 clubs
        game("xito", 44, 5, 2, 31, 48, 3, 51, 29, 47, 9);
        enter("XI TO", "100");
        playing();
        assertTrue(Phone.screen(), shows("Choose a card to show"));
        assertTrue(Phone.screen(), showsButtons("Open"));
        tapCard(44);
        tapText("Open");
        assertTrue(Phone.until(() -> server.received("OPEN_REQ").size() == 1, 5000));
        synchronized (server) {
            assertEquals("[44]", Arrays.toString((byte[]) server.received("OPEN_REQ").get(0).fields.get(0)));
        }
        // the board line: every seat's shown card open, the other closed
        byte bot = bot(), me = table().getCPlayerSlotId();
        assertTrue(Phone.until(() -> ids(hand(bot)).equals(List.of((byte) 52, (byte) 2)) && ids(hand(me)).equals(List.of((byte) 5, (byte) 44)), 10000));
        // my king shows highest: I start, we both check
        myTurn(2);
        assertTrue(Phone.screen(), showsButtons("Fold", "Check", "Raise"));
        tapText("Check");
        // the bot's pair of twos starts the next street with a raise, which I call
        myTurn(3);
        assertTrue(Phone.screen(), showsButtons("Fold", "Call", "Raise"));
        tapText("Call");
        // my aces start: I raise the bet, the least the dialog allows
        myTurn(4);
        tapText("Raise");
        assertTrue(Phone.screen(), shows("[PokerBetDialog] 100 [OK]"));
        tapIcon("ic_down");
        tapText("OK");
        assertEquals("[100]", fields("RAISE_REQ", 0));
        myTurn(5);
        assertEquals(List.of((byte) 52, (byte) 2, (byte) 3, (byte) 29, (byte) 9), ids(hand(bot)));
        tapText("Check");
        // the showdown: every card shows, my two pairs named, and the pot comes to me
        assertTrue(Phone.until(() -> ids(hand(bot)).equals(List.of((byte) 31, (byte) 2, (byte) 3, (byte) 29, (byte) 9)), 10000));
        assertTrue(showsImage("poker_band@3"));
        assertTrue(Phone.screen(), shows("+300"));
        assertEquals(10300, me().chip);
        assertTrue(Phone.screen(), Phone.until(() -> table().isPlaying() && hand(me).getCards().size() == 2, 15000));
    }
}
