/*
 * Plays dice tables end to end through the TablePlay helpers, one round each for klaklouk and
 * sesku. Each round goes through the countdown, the bowl animation, the bets, the opening and the
 * payout, and each test checks the client's balance against the server table's recorded history.
 * Other tests check that bets go through only in the betting state, that the server's refusal is
 * shown, and that a player seated between bots sees every seat. chips reads the chip buttons'
 * values, and botBets sums every bet on the board except the player's own.
 */
package com.velvolor.game.tables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.game.core.CircleDigitalCountdown;
import com.velvolor.game.core.MatchStartCountdown;
import com.velvolor.game.core.klaklouk.GameTable;
import com.velvolor.server.Tables;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** Klaklouk and sesku played through a round: the bowl shakes, bets go on the slots, the bowl opens and the chips are paid out. */
public class DiceGameTest extends TablePlay {

    @Test
    public void klakloukRoundShakesTakesBetsOpensAndPaysOut() {
        quickRounds();
        sitAt("KLAKLOUK", "1,000");
        GameTable kk = (GameTable) table();
        Tables.Table t = serverTable();
        assertTrue(Phone.screen(), Phone.until(() -> find(kk.ui, a -> a instanceof MatchStartCountdown) != null
                && Phone.screen().contains("The match starts in"), 5000));
        // Track 0 of the bowl's animation switches to "upBat" once the shaking begins.
        assertTrue(Phone.until(() -> "upBat".equals(kk.bowl.getAnimationState().getCurrent(0).getAnimation().getName()), 10000));

        // the table's bet gives the chips; the table's timer runs while bets are taken
        assertTrue(Phone.screen(), shows("Place your bets"));
        // The chips shown for a 1,000 table are 1×, 2×, 5× and 10× its bet.
        assertEquals("[1000, 2000, 5000, 10000]", chips(kk).toString());
        assertTrue(find(kk.ui, a -> a instanceof CircleDigitalCountdown) != null);
        // The board shows slot payouts as ratios such as 1:1 and 1:5.
        assertTrue(Phone.screen(), Phone.screen().contains("[1:1]") && Phone.screen().contains("[1:5]"));
        Phone.tap(kk.board.getBetSlot((byte) 1));
        // One 1,000 chip on slot 1 leaves 10,000 − 1,000 = 9,000.
        assertTrue(Phone.until(() -> GU.getCPlayer().getChipBalance() == 9000 && Phone.screen().contains("9,000"), 5000));
        // The BET request carries the slot number and the amount.
        assertEquals("[1, 1000]", server.received("BET").get(0).fields.toString());
        // The fourth chip, 10,000, is disabled because the balance is now 9,000.
        assertTrue(((Button) kk.chipButtonPanel.getChildren().get(3)).isDisabled());
        // the bot's chips fly in
        assertTrue(Phone.until(() -> botBets(kk, t) > 0, 10000));

        // the bowl opens, the dice join the history and the chips are paid out
        assertTrue(Phone.until(() -> kk.historyPanel.getChildren().size == 1, 10000));
        // The opening plays "moBat".
        assertEquals("moBat", kk.bowl.getAnimationState().getCurrent(0).getAnimation().getName());
        assertTrue(Phone.until(() -> !kk.isPlaying(), 10000));
        byte[] dice = (byte[]) t.history.get(0);
        int ones = 0;
        for (byte d : dice) ones += d == 1 ? 1 : 0;
        // The bet of 1,000 on slot 1 pays 1,000 per die showing 1, plus the stake back. For
        // example, two ones give 9,000 + 1,000 + 2,000 = 12,000, and no ones leave 9,000.
        assertEquals(9000 + (ones == 0 ? 0 : 1000 + 1000 * ones), me().chip);
        assertTrue(Phone.until(() -> GU.getCPlayer().getChipBalance() == me().chip, 5000));
    }

    @Test
    public void betsGoOnlyInTheBetStateAndOneTheServerRefusesSaysWhy() {
        quickRounds();
        // Before sitAt, the zone's countdown is set to 4,000 ms.
        Tables.of(server).zones.get("klaklouk").game.countdownMs = 4000;
        sitAt("KLAKLOUK", "100");
        GameTable kk = (GameTable) table();
        settle();
        Phone.tap(kk.board.getBetSlot((byte) 2));
        Phone.play(500);
        // Before betting opens, a tap shows no chips and sends no BET.
        assertTrue(kk.chipButtonPanel.getChildren().isEmpty() && server.received("BET").isEmpty());

        assertTrue(Phone.screen(), shows("Place your bets"));
        synchronized (server) {
            // The balance is lowered under the server's monitor, and the server then refuses the
            // 1,000 bet.
            me().chip = 50;
        }
        Phone.tap(kk.board.getBetSlot((byte) 2));
        assertTrue(Phone.screen(), shows("Not enough chips."));
        assertEquals("[2, 1000]", server.received("BET").get(0).fields.toString());
        // The refused bet leaves the balance at 50.
        assertEquals(50, me().chip);
    }

    @Test
    public void seskuRoundWithFourCoinsSixSlotsAndTheEvenOddTally() {
        quickRounds();
        sitAt("SESKU", "1,000");
        GameTable sk = (GameTable) table();
        Tables.Table t = serverTable();
        assertTrue(Phone.screen(), shows("Place your bets"));
        String screen = Phone.screen();
        // Sesku slots pay 1:0.95, 1:3 and 1:12.
        assertTrue(screen, screen.contains("[1:0.95]") && screen.contains("[1:3]") && screen.contains("[1:12]"));
        Phone.tap(sk.board.getBetSlot((byte) 0));
        assertTrue(Phone.until(() -> GU.getCPlayer().getChipBalance() == 9000, 5000));
        assertEquals("[0, 1000]", server.received("BET").get(0).fields.toString());

        assertTrue(Phone.until(() -> sk.historyPanel.getChildren().size == 1, 15000));
        byte[] coins = (byte[]) t.history.get(0);
        int reds = 0;
        // A coin value of 3 is counted into reds, and the parity of that count decides the
        // EVEN/ODD tally.
        for (byte c : coins) reds += c == 3 ? 1 : 0;
        assertEquals(4, coins.length);
        assertTrue(Phone.screen(), Phone.screen().contains(reds % 2 == 0 ? "[EVEN] 1 [ODD] 0" : "[EVEN] 0 [ODD] 1"));
        assertTrue(Phone.until(() -> !sk.isPlaying(), 10000));
        // 1,000 on slot 0 pays 950 when the count is even: 9,000 + 1,000 + 950 = 10,950. Otherwise
        // the balance stays at 9,000.
        assertEquals(reds % 2 == 0 ? 10950 : 9000, me().chip);
    }

    @Test
    public void aPlayerSeatedBetweenOthersSeesEverySeat() {
        // A ten-minute countdown keeps the round from starting while the seats are rearranged.
        Tables.of(server).zones.get("klaklouk").game.countdownMs = 600000;
        Tables.Table t = Tables.of(server).zones.get("klaklouk").rooms.get(0).tables.get((short) 1);
        synchronized (server) {
            // bots in seats 0 and 5 (the second from the next table), so I sit in seat 1
            Tables.Table next = Tables.of(server).zones.get("klaklouk").rooms.get(0).tables.get((short) 2);
            // Seat 1's bot moves to seat 0, and the second seat of table 2 fills seat 5. That
            // leaves seat 1 free for the player.
            t.seats[0].player = t.seats[1].player;
            t.seats[5].player = next.seats[1].player;
            t.seats[1].player = next.seats[1].player = null;
            t.seats[0].mode = t.seats[5].mode = 1;
        }
        sitAt("KLAKLOUK", "100");
        assertEquals(1, table().getCPlayerSlotId());
        assertTrue(Phone.screen(), shows(t.seats[0].player.fullName) && shows(t.seats[5].player.fullName));
    }

    /**
     * Each chip button's user object holds its value as a Long.
     */
    private static List<Long> chips(GameTable kk) {
        List<Long> values = new ArrayList<>();
        for (Actor chip : kk.chipButtonPanel.getChildren()) values.add((Long) chip.getUserObject());
        return values;
    }

    /** The chips on the board that are not the current player's. */
    private static long botBets(GameTable kk, Tables.Table t) {
        long sum = 0;
        // Slots 1 to 0x56 are checked. Numbers without a slot return null and are skipped.
        for (byte slot = 1; slot <= 0x56; slot++) {
            if (kk.board.getBetSlot(slot) != null) sum += kk.board.getBetSlot(slot).betAmount;
        }
        // Any chips on slot 1 are treated as the player's 1,000 from the test above, and that
        // amount is left out of the sum.
        return sum - (kk.board.getBetSlot((byte) 1).betAmount > 0 ? 1000 : 0);
    }
}
