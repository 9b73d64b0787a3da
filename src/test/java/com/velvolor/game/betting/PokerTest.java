package com.velvolor.game.betting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.server.BettingGames;
import java.util.List;
import org.junit.Test;

/** Poker against the table's bot: the buy-in, the blinds and the dealer, betting, the board, the showdown and the hold balance. */
public class PokerTest extends BettingTestBase {

    static List<Byte> board() {
        return ids(table().getCenterCardSlot().getCardLine((byte) 1));
    }

    /** Of the two seats, the one the dealer cursor stands nearer. */
    static byte dealerSeat(byte a, byte b) {
        Actor cursor = waitFor(x -> x instanceof Image && ((Image) x).getDrawable() == GU.getDrawable("deal_cursor"));
        Vector2 c = cursor.localToStageCoordinates(new Vector2(cursor.getWidth() / 2, cursor.getHeight() / 2));
        return c.dst(table().getSlot(a).getX(), table().getSlot(a).getY()) < c.dst(table().getSlot(b).getX(), table().getSlot(b).getY()) ? a : b;
    }

    @Test
    public void aRoundIsPlayedFromTheBuyInToTheShowdown() throws Exception {
        // mine: A spades, A hearts; the bot's: 2 clubs, 7 diamonds; the board: A diamonds, K spades, K hearts, 5 clubs, 9 diamonds
        game("poker", 48, 51, 1, 22, 50, 44, 47, 13, 30);
        enter("POKER", "100");
        // sitting down asks for the buy-in, 50 times the bet at most
        assertTrue(Phone.screen(), shows("Balance: 10,000 chips 5,000 chips"));
        tapText("OK");
        assertEquals("[5000, 0]", fields("SET_BUY_IN_AMOUNT", 0));
        playing();
        // I deal and post the big blind, the bot the small one and calls; my seat shows what I hold at the table
        assertTrue(Phone.screen(), Phone.until(() -> table().isCPlayerTurn() && Phone.screen().contains("guest" + GU.getCPlayer().getId() + " 4,900 100"), 10000));
        assertEquals(table().getCPlayerSlotId(), dealerSeat(bot(), table().getCPlayerSlotId()));
        assertTrue(Phone.screen(), showsButtons("Fold", "Check", "Raise"));
        // the raise dialog starts at the bet; its minimum is half the bet
        tapText("Raise");
        assertTrue(Phone.screen(), shows("[PokerBetDialog] 100 [OK]"));
        tapIcon("ic_down");
        tapIcon("ic_down");
        assertTrue(Phone.screen(), shows("[PokerBetDialog] 50 [OK]"));
        tapText("OK");
        assertEquals("[50]", fields("RAISE_REQ", 0));
        // the bot calls; on the flop it raises, I call; then both check the turn and the river
        assertTrue(Phone.screen(), Phone.until(() -> board().size() == 3 && table().isCPlayerTurn(), 10000));
        assertTrue(Phone.screen(), showsButtons("Fold", "Call", "Raise"));
        tapText("Call");
        for (int cards = 4; cards <= 5; cards++) {
            int n = cards;
            assertTrue(Phone.screen(), Phone.until(() -> board().size() == n && table().isCPlayerTurn(), 10000));
            assertTrue(Phone.screen(), showsButtons("Fold", "Check", "Raise"));
            tapText("Check");
        }
        assertEquals(List.of((byte) 50, (byte) 44, (byte) 47, (byte) 13, (byte) 30), board());
        // my full house shows as the best hand and wins the pot
        assertTrue(showsImage("poker_band@7"));
        assertTrue(Phone.screen(), shows("+200"));
        assertEquals(10200, me().chip);
        assertEquals(5200, me().chipHold);
        assertTrue(Phone.screen(), Phone.screen().contains("guest" + GU.getCPlayer().getId() + " 5,200"));
        // the next round is dealt by the bot
        byte bot = bot();
        assertTrue(Phone.screen(), Phone.until(() -> serverTable().playing && table().isPlaying() && dealerSeat(bot, table().getCPlayerSlotId()) == bot, 15000));
    }
}
