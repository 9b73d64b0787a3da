package com.velvolor.game.minigames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.game.core.pc.PCCard;
import com.velvolor.server.GameServer.Account;
import java.util.List;
import org.junit.Test;

public class HLCardTest extends MiniGameTestBase {

    /** Opens the game from its lobby zone with these cards to come, and starts a round at the first bet. */
    void newGame(Byte... cards) {
        games.nextCards.addAll(List.of(cards));
        tapZone("HIGH LOW CARD");
        assertTrue(shows("[HLCardDialog] [New game] [100] [1K] [10K] 50,000", 10000));
        Phone.tap("New game");
        assertTrue(shows("[Take the win]", 5000));
        assertEquals(List.of("hl_card", (byte) 0, 100), last("SLOT_GAME.OPEN_CHEST"));
    }

    /** Guesses with the guess button and waits for the card drawn. */
    void guess(String direction) {
        int cards = cards(GU.getStage().getRoot());
        Phone.tap(button("hl_card_guess_" + direction));
        assertTrue(Phone.until(() -> cards(GU.getStage().getRoot()) > cards, 10000));
    }

    /** The cards the screen shows. */
    static int cards(Actor a) {
        int n = a instanceof PCCard ? 1 : 0;
        if (a instanceof Group) {
            for (Actor child : ((Group) a).getChildren()) n += cards(child);
        }
        return n;
    }

    @Test
    public void aRoundIsGuessedAndTheWinTaken() {
        Account me = me();
        // A 6 first: a right "high" pays 100 x 12 / 8, a right "low" 100 x 12 / 4; then a king.
        newGame((byte) 16, (byte) 44);
        assertTrue(shows("50,000 150 300 0", 5000));
        guess("high");
        assertEquals(List.of("hl_card", (byte) 1), last("SLOT_GAME.SPIN"));
        assertTrue(shows("50,001 1,800 163 150", 5000));
        assertEquals(9900, me.chip);
        // opened again while open, the dialog is laid out from the server's round: both cards stay
        int shown = cards(GU.getStage().getRoot()), asked = server.received("SLOT_GAME.GET_SLOT_DATA").size();
        open("vh://showHLCard");
        assertTrue(Phone.until(() -> server.received("SLOT_GAME.GET_SLOT_DATA").size() > asked, 5000));
        repliesHandled();
        assertEquals(shown, cards(GU.getStage().getRoot()));
        Phone.tap("Take the win");
        assertTrue(shows("+150", 5000));
        assertTrue(shows("[New game]", 5000));
        assertEquals(10050, me.chip);
    }

    @Test
    public void threeAcesWinThePotAndTheListsShowIt() {
        Account me = me();
        newGame((byte) 0, (byte) 48, (byte) 5, (byte) 49, (byte) 1, (byte) 50);
        guess("high");
        guess("low");
        guess("high");
        guess("low");
        guess("high");
        assertTrue(shows("+50,001", 5000));
        Phone.tap("Take the win");
        assertTrue(shows("+109", 5000));

        Phone.tap(named("function_hl_card_rank"));
        assertTrue(shows("[Jackpots] Jackpots Time Player Bet Cards Win ", 5000));
        assertTrue(Phone.screen().contains(me.fullName + " 100 50,001"));
        back();
        Phone.tap(named("function_hl_card_history"));
        assertTrue(shows("[History] History Time Stake Bet Cards Win ", 5000));
        assertTrue(Phone.screen().contains(" 100 100 109"));
        back();
        Phone.tap(named("function_hl_card_help"));
        assertTrue(shows("[Instructions] Instructions ", 5000));
        assertEquals(List.of("hl_card"), last("GET_GAME_GUIDE"));
    }
}
