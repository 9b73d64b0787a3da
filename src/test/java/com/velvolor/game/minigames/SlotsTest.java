/*
 * Checks slot panels against the fake server, whose nextReels queues the symbols for each spin and
 * whose holding gives an account's counts for a game and bet. open reaches a panel through its
 * lobby zone and sets the panel field that every other helper reads. shown rebuilds the visible
 * grid from the machine's images so it can be compared with what was queued. spin waits on the
 * server's total count of spin requests, and idle tells when a spin and whatever follows it have
 * finished.
 */
package com.velvolor.game.minigames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.velvolor.device.Phone;
import com.velvolor.game.core.slot.SlotMachine;
import com.velvolor.game.core.slot.SlotPanel;
import com.velvolor.game.place.MonkeySlotPanel;
import com.velvolor.server.GameServer.Account;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class SlotsTest extends MiniGameTestBase {

    SlotPanel panel;

    void open(String tab, String zone, Class<? extends SlotPanel> type) {
        tapZone(tab, zone);
        panel = find(type, p -> true);
        assertTrue(shows("[Spin]", 10000));
    }

    /** The symbols the machine shows, reel by reel, top row first. */
    byte[][] shown() {
        SlotMachine machine = panel.slotMachine;
        List<Image> cells = new ArrayList<>();
        for (Actor a : machine.getChildren()) {
            // Getting y with align 1 gives each image's centre, so only cells whose centre lies
            // inside the machine's height count; cells scrolled above or below are left out.
            if (a.getY(1) > 0 && a.getY(1) < machine.getHeight()) cells.add((Image) a);
        }
        // Reels are ordered left to right by x, and within a reel top first by descending y, so
        // the array reads reel by reel as queued.
        cells.sort((a, b) -> a.getX(1) != b.getX(1) ? Float.compare(a.getX(1), b.getX(1)) : Float.compare(b.getY(1), a.getY(1)));
        // Three visible rows per reel: five reels give 15 cells and a 5×3 array.
        byte[][] reels = new byte[cells.size() / 3][3];
        for (int i = 0; i < cells.size(); i++) {
            // A cell whose drawable matches no symbol@s stays 0.
            for (byte s = 0; s < panel.getNumOfSprite(); s++) {
                if (cells.get(i).getDrawable() == panel.getDrawable("symbol@" + s)) reels[i / 3][i % 3] = s;
            }
        }
        return reels;
    }

    /** Not spinning, and no result or auto spin waits on the panel's actions (its pot refresh is always there). */
    boolean idle() {
        // The pot refresh is the one action always on the panel, so a count of 1 means no result
        // or auto spin is pending.
        return panel.spinButton.isTouchable() && panel.getActions().size == 1;
    }

    void spin(int count) {
        Phone.tap(panel.spinButton);
        // count is the total number of spin requests so far, not the number made by this call.
        assertTrue(Phone.until(() -> server.received("SLOT_GAME.SPIN").size() == count, 5000));
    }

    @Test
    public void jewelSlotStopsOnTheServersSymbolsAndPays() {
        Account me = me();
        // The top line shows three 2s: five times the bet.
        byte[][] reels = { { 2, 2, 2 }, { 2, 1, 3 }, { 2, 4, 5 } };
        games.nextReels.add(reels);
        open("Mini games", "JEWEL SLOT", SlotPanel.class);
        Phone.tap("1K");
        spin(1);
        // Fields are the game name, a byte 0, the bet per line, and then the array of chosen
        // lines.
        assertEquals(List.of("jewel_slot", (byte) 0, 1000), last("SLOT_GAME.SPIN").subList(0, 3));
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, (byte[]) last("SLOT_GAME.SPIN").get(3));
        assertTrue(shows("+5,000", 10000));
        assertArrayEquals(reels, shown());
        assertEquals(10000, me.chip);

        // Quick spins show the reels at once; auto spin goes on until it is unchecked. No spin wins,
        // so the balance stays under what the last step needs.
        Phone.tap("100");
        Phone.tap("Quick");
        // Ten losing results are more than the auto run uses before it is unchecked.
        for (int i = 0; i < 10; i++) games.nextReels.add(new byte[][] { { 0, 1, 2 }, { 3, 4, 5 }, { 0, 1, 2 } });
        Phone.tap("Auto");
        assertTrue(Phone.until(() -> server.received("SLOT_GAME.SPIN").size() >= 5, 20000));
        Phone.tap("Auto");
        int spins = server.received("SLOT_GAME.SPIN").size();
        assertTrue(Phone.until(this::idle, 10000));
        // After Auto is unchecked, at most one spin already sent may still arrive.
        assertTrue(server.received("SLOT_GAME.SPIN").size() <= spins + 1);

        // Five lines at 10K need more than the balance: nothing is sent.
        Phone.tap("Quick");
        Phone.tap("10K");
        // Five lines at 10,000 need 50,000, more than the balance, so the panel refuses without a
        // request.
        Phone.tap(panel.spinButton);
        assertTrue(shows("You do not have enough chips", 5000));
        assertTrue(server.received("SLOT_GAME.SPIN").size() <= spins + 1);
    }

    @Test
    public void monkeySlotBetsOnChosenLinesAndOpensChests() {
        Account me = me();
        // Slot 1 of the holding for a bet of 100 starts at 2; the one chest symbol below raises
        // the count shown to 3.
        games.holding(me.id, "monkey_slot", 100)[1] = 2;
        // one chest symbol (7), no winning line
        games.nextReels.add(new byte[][] { { 7, 1, 2 }, { 3, 4, 5 }, { 1, 2, 3 }, { 4, 5, 6 }, { 2, 3, 4 } });
        open("Slots", "MONKEY SLOT", MonkeySlotPanel.class);
        Phone.tap(panel.selectBetLineButton);
        assertTrue(shows("[LINES]", 5000));
        Phone.tap("ODD");
        assertTrue(Phone.screen(), Phone.until(() -> !Phone.screen().contains("[LINES]"), 5000));
        spin(1);
        assertArrayEquals(new byte[] { 1, 3, 5, 7, 9 }, (byte[]) last("SLOT_GAME.SPIN").get(3));
        assertTrue(Phone.until(() -> me.chip == 9500, 5000));
        assertTrue(Phone.until(() -> panel.remainChestLabel.getValue() == 3, 10000));

        Phone.tap(panel.chestButton);
        assertTrue(shows("[OPEN 1] [OPEN 10]", 5000));
        Phone.tap("OPEN 1");
        assertTrue(shows("[OK]", 10000));
        assertEquals(List.of("monkey_slot", (byte) 0, 100, (byte) 1), last("SLOT_GAME.OPEN_CHEST"));
        // Opening one chest takes the 3 back to 2.
        assertEquals(2, games.holding(me.id, "monkey_slot", 100)[1]);
        Phone.tap("OK");
        // Ten chests are more than are left: nothing is sent.
        Phone.tap("OPEN 10");
        Phone.play(1000);
        assertEquals(1, server.received("SLOT_GAME.OPEN_CHEST").size());
    }

    @Test
    public void monkeySlotShowsTheChosenBetAndATapMovesItOn() {
        Account me = me();
        // With a holding at 10,000, tapping 100 and then 1K leaves only the third bet button
        // shown, and the spin goes out at 10,000.
        games.holding(me.id, "monkey_slot", 10000)[0] = 1;
        open("Slots", "MONKEY SLOT", MonkeySlotPanel.class);
        Phone.tap("100");
        Phone.tap("1K");
        Button[] bets = panel.betAmountButtons;
        assertTrue(Phone.screen(), bets[2].isVisible() && !bets[1].isVisible() && !bets[0].isVisible());
        spin(1);
        assertEquals(10000, last("SLOT_GAME.SPIN").get(2));
    }

    @Test
    public void miniPokerWinsThePotAndListsIt() {
        Account me = me();
        // symbol 0 all along the middle line
        games.nextReels.add(new byte[][] { { 1, 0, 2 }, { 3, 0, 4 }, { 5, 0, 6 }, { 7, 0, 1 }, { 2, 0, 3 } });
        open("Mini games", "MINI POKER", SlotPanel.class);
        spin(1);
        assertTrue(shows("+50,010", 10000));
        assertEquals(10000 - 1000 + 50010, me.chip);

        Phone.tap(named("function_rank"));
        assertTrue(shows("[JACKPOTS] JACKPOTS Time Player Bet Win ", 5000));
        assertTrue(Phone.screen().contains(me.fullName + " 100 50,010"));
        back();
        Phone.tap(named("function_history"));
        assertTrue(shows("[HISTORY] HISTORY Time Stake Bet Win ", 5000));
        assertTrue(Phone.screen().contains(" 1,000 100 50,010"));
        back();
        Phone.tap(named("function_help"));
        assertTrue(shows("[Instructions] Instructions ", 5000));
        assertEquals(List.of("mini_poker"), last("GET_GAME_GUIDE"));
    }
}
