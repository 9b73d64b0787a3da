/*
 * Plays the High Low dice game against the fake server's MiniGames. Tests step the server's round
 * with hlAdvance, queue dice with nextDice, and bet either through the dialog or, for other
 * accounts, straight on the server with hlBet. openFresh must run before bet or showsPoint, since
 * it sets the dialog field they read. It also makes sure the dialog shows a new session rather
 * than one left from an earlier step.
 */
package com.velvolor.game.minigames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.velvolor.device.Phone;
import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.place.HighLowBetDialog;
import com.velvolor.game.place.SelectLoginMethodDialog;
import com.velvolor.game.ui.NakedDialog;
import com.velvolor.server.GameServer.Account;
import com.velvolor.server.MiniGames;
import java.util.List;
import org.junit.Test;

public class HighLowBetTest extends MiniGameTestBase {

    /**
     * Set only by openFresh's wait, so it is null until then.
     */
    HighLowBetDialog dialog;

    /** Opens the dialog from the lobby zone at the start of a fresh session. */
    void openFresh() throws Exception {
        // An open dialog is closed first, so the one found below is the one opened for the new
        // session.
        if (NakedDialog.instanceByClass.containsKey(HighLowBetDialog.class)) {
            Phone.tap(button("close"));
            assertTrue(Phone.until(() -> !NakedDialog.instanceByClass.containsKey(HighLowBetDialog.class), 5000));
        }
        // The do-while advances at least once, so a round already in its bet phase is still
        // replaced by a new one.
        do games.hlAdvance(); while (games.hl.phase != MiniGames.PHASE_BET);
        // A dialog open before the client handled the skipped phases' pushes would play their dice
        // and hide the new countdown; a reply comes after them.
        repliesHandled();
        tapZone("HIGH LOW");
        // Each poll reassigns the field, and "#" plus the session id must be on screen, so the
        // dialog found shows the current session.
        assertTrue(Phone.screen(), Phone.until(() -> (dialog = (HighLowBetDialog) NakedDialog.instanceByClass.get(HighLowBetDialog.class)) != null
                && Phone.screen().contains("#" + games.hl.id), 10000));
    }

    /** The dialog shows this dice total. */
    boolean showsPoint(String total) {
        // The label must equal the total exactly, so a total of "6" is not matched by a label
        // reading "16".
        return Phone.until(() -> find(dialog, Label.class, l -> total.contentEquals(l.getText())) != null, 20000);
    }

    void bet(byte side, String chip) {
        Phone.tap(dialog.getRecord(side).betButton);
        Phone.tap(chip);
        Phone.tap("OK");
    }

    @Test
    public void aRoundIsBetPlayedAndPaid() throws Exception {
        Account ann = login("ann");
        // Bob bets on the server side only, so his bet shows in the dialog without the client
        // placing it.
        Account bob = server.addAccount("bob", "x");
        bob.chip = 100000;
        openFresh();
        games.hlBet(bob, MiniGames.HIGH, 20000);
        bet(HighLowBetDialog.LOW, "5K");
        assertTrue(shows("Your bet is placed", 5000));
        assertEquals(List.of((byte) 0, (byte) 0, HighLowBetDialog.LOW, 5000L), last("HL_BET.BET"));
        assertTrue(Phone.screen().contains("(1) 20,000 [Bet]"));
        assertEquals(5000, ann.chip);

        // Betting ends: HIGH is cut to 5,000 and bob refunded; LOW wins on 1+2+3.
        games.nextDice.add(new byte[] { 1, 2, 3 });
        // The first advance ends betting: HIGH's 20,000 is cut to LOW's 5,000, and bob gets 15,000
        // back, 100,000 − 20,000 + 15,000 = 95,000.
        games.hlAdvance();
        assertTrue(shows("5,000 [Bet] 5,000", 5000));
        assertEquals(95000, bob.chip);
        // The second advance rolls the queued 1+2+3 = 6, so LOW wins and ann is paid 9,750 on her
        // 5,000, which takes her from 5,000 to 14,750.
        games.hlAdvance();
        assertTrue(shows("+9,750", 20000));
        assertTrue(showsPoint("6"));
        games.hlAdvance();
        assertTrue(Phone.until(() -> GU.getCPlayer().getChipBalance() == 14750, 5000));
        games.hlAdvance();
        assertTrue(shows("[MiniGameContainer] 4", 5000));
    }

    @Test
    public void itsScreensShowTheSessions() throws Exception {
        openFresh();
        Account me = me();
        // Both bets go in on the server, 3,000 each side, so neither side is cut when betting
        // ends.
        games.hlBet(me, MiniGames.HIGH, 3000);
        games.hlBet(server.addAccount("bob", "x"), MiniGames.LOW, 3000);
        String session = games.hl.id;
        // the lid hides the dice until it fades, 8 s later
        Phone.tap(button("btn_open_manually"));
        games.nextDice.add(new byte[] { 6, 5, 4 });
        games.hlAdvance();
        games.hlAdvance();
        Image lid = find(Image.class, i -> i.getDrawable() == GU.getDrawable("hl_bet_lid"));
        Phone.play(3000);
        assertEquals(1, lid.getColor().a, 0);
        assertTrue(Phone.until(() -> lid.getColor().a == 0, 30000));
        assertTrue(showsPoint("15"));
        games.hlAdvance();

        Phone.tap(button("hl_bet_history"));
        assertTrue(shows("[History] History Session Time Side Bet Refund Won " + session, 5000));
        // The 6+5+4 = 15 roll is High, and 3,000 pays 5,850 with no refund, the same 1.95 times
        // the stake seen in the test above.
        assertTrue(Phone.screen().contains("High 3,000 0 5,850"));
        back();
        Phone.tap(button("hl_bet_rank"));
        assertTrue(shows("[Ranking] Ranking # Player Won 1 " + me.fullName + " 5,850", 5000));
        back();
        Phone.tap(button("hl_bet_stats"));
        assertTrue(shows("[Statistics] Statistics Session Dice Total Result " + session + " 6-5-4 15 High", 5000));
        back();
        Phone.tap(button("hl_bet_event"));
        assertTrue(shows("[Events] Events # Time Player Won 1 ", 5000));
        back();
        Phone.tap(button("hl_bet_help"));
        assertTrue(shows("[Instructions] Instructions ", 5000));
        assertEquals(List.of("hl_bet"), last("GET_GAME_GUIDE"));
        back();
        // The statistics list shows the session as an Image named by its id, and tapping it opens
        // that session's bets.
        Phone.tap(find(Image.class, i -> session.equals(i.getName())));
        assertTrue(shows("[Session #" + session + "] Session #" + session + " Time Player Side Bet Refund ", 5000));
        assertTrue(Phone.screen().contains(me.fullName + " High 3,000 0"));

        back();
        Phone.tap(button("hl_bet_chat"));
        Phone.tap("Hello!");
        assertTrue(shows(me.fullName, 5000));
        assertEquals(List.of((byte) 101, "Hello!"), last("CHAT.MSG"));
    }

    @Test
    public void betsAreRefusedWhereTheRulesSay() throws Exception {
        // Without anonymous play (app data AllowAnonymousPlay=false) a guest gets the login instead.
        App.allowAnonymousPlay = false;
        tapZone("HIGH LOW");
        find(SelectLoginMethodDialog.class, d -> true);
        assertFalse(NakedDialog.instanceByClass.containsKey(HighLowBetDialog.class));
        back();
        App.allowAnonymousPlay = true;
        // With it, the guest may watch, but a bet still asks for the login.
        openFresh();
        Phone.tap(dialog.getRecord(HighLowBetDialog.HIGH).betButton);
        find(SelectLoginMethodDialog.class, d -> true);
        back();

        login("ann");
        openFresh();
        bet(HighLowBetDialog.LOW, "50K");
        assertTrue(shows("The bet must not exceed 10,000 chips", 5000));
        // Each refusal message must clear before the next tap, so the next message that shows is
        // known to come from that tap.
        assertTrue(Phone.until(() -> !Phone.screen().contains("must not exceed"), 30000));
        bet(HighLowBetDialog.LOW, "5K");
        assertTrue(shows("Your bet is placed", 5000));
        assertTrue(Phone.until(() -> !Phone.screen().contains("bet is placed"), 30000));
        // Ann already holds a LOW bet, so a tap on HIGH is refused.
        Phone.tap(dialog.getRecord(HighLowBetDialog.HIGH).betButton);
        assertTrue(shows("You can bet on one side only", 5000));
        assertTrue(Phone.until(() -> !Phone.screen().contains("one side only"), 30000));
        // Once the dice roll, betting is over.
        games.nextDice.add(new byte[] { 6, 6, 5 });
        // Two advances end betting and then roll 6+6+5 = 17, after which the bet buttons only
        // refuse.
        games.hlAdvance();
        games.hlAdvance();
        assertTrue(showsPoint("17"));
        Phone.tap(dialog.getRecord(HighLowBetDialog.LOW).betButton);
        assertTrue(shows("Betting time is over", 5000));
        // Only the 5K bet reached the server, because each refusal above happened without a
        // request.
        assertEquals(1, server.received("HL_BET.BET").size());
    }
}
