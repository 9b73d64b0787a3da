/*
 * Spins the lucky wheel against the fake server, where each nextWheel entry is a slice index and a
 * rate index and wheelSpins holds the turns an account has left. spin taps the dialog's spin
 * button, waits for one more SPIN_LUCKY_WHEEL request, then waits for the result message. turn
 * reads where a slice ended up so that it can be checked against the prize the server gave.
 */
package com.velvolor.game.minigames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.game.place.LuckyWheelDialog;
import com.velvolor.server.GameServer.Account;
import org.junit.Test;

public class LuckyWheelTest extends MiniGameTestBase {

    LuckyWheelDialog dialog;

    void spin(String message) {
        int spins = server.received("SPIN_LUCKY_WHEEL").size();
        // The spin button is found as the dialog's one button not drawn with ic_close.
        Phone.tap(find(VisImageButton.class, b -> b.isDescendantOf(dialog) && b.getStyle().imageUp != GU.getDrawable("ic_close")));
        assertTrue(Phone.until(() -> server.received("SPIN_LUCKY_WHEEL").size() > spins, 5000));
        assertTrue(shows(message, 30000));
    }

    /** The wheel's turn (0 to 360) that the slice with this label shows under the pointer. */
    float turn(String label) {
        // The label's grandparent is the rotating wheel it sits on; % 360 drops whole turns.
        return find(Label.class, l -> label.contentEquals(l.getText()) && l.isDescendantOf(dialog)).getParent().getParent().getRotation() % 360;
    }

    @Test
    public void aSpinLandsOnThePrizeTheServerGave() {
        Account me = me();
        games.wheelSpins.put(me.id, 2);
        // {6, 3} is slice 6 (10,000) and rate 3 (x5), so the spin wins 50,000 and takes the
        // balance from 10,000 to 60,000.
        games.nextWheel.add(new int[] { 6, 3 });
        // Slice 1 is ONE MORE TURN, which keeps the count at 1; slice 3 below is LOSE A TURN,
        // which uses the last turn.
        games.nextWheel.add(new int[] { 1, 0 });
        games.nextWheel.add(new int[] { 3, 0 });
        Phone.tap("Lucky wheel");
        dialog = find(LuckyWheelDialog.class, d -> true);
        assertTrue(shows("[LuckyWheelDialog] x1 x2 x3 x5 x1 x2 1,000 ONE MORE TURN 2,000 LOSE A TURN 5,000 ONE MORE TURN 10,000 LOSE A TURN 2", 5000));

        // 10,000 chips (the 7th of 8 slices) times 5 (the 4th of 6 rates)
        spin("You won 50,000 chips!");
        // Eight slices cover 45° each, so slice 6 sits between 270° and 315°; six rates cover 60°
        // each, so rate 3 sits between 180° and 240°.
        assertTrue(turn("10,000") >= 6 * 45 && turn("10,000") <= 7 * 45);
        assertTrue(turn("x5") >= 3 * 60 && turn("x5") <= 4 * 60);
        assertEquals(60000, me.chip);
        assertTrue(Phone.until(() -> GU.getCPlayer().getChipBalance() == 60000, 5000));
        spin("One more turn!");
        assertTrue(shows("LOSE A TURN 1 ", 5000));
        spin("Better luck next time!");
        assertTrue(shows("LOSE A TURN 0 ", 5000));
        VisImageButton spinButton = find(VisImageButton.class, b -> b.isDescendantOf(dialog) && b.getStyle().imageUp != GU.getDrawable("ic_close"));
        // With no turns left, the tap is refused without a request, so the server still counts
        // three spins.
        assertTrue(Phone.until(spinButton::isTouchable, 5000));
        Phone.tap(spinButton);
        assertTrue(shows("You have no turns left", 5000));
        assertEquals(3, server.received("SPIN_LUCKY_WHEEL").size());
        assertEquals(0, (int) games.wheelSpins.get(me.id));
    }

    @Test
    public void aPlayerWithTurnsIsShownTheWheelAfterLogin() {
        assertEquals(null, find(GU.getStage().getRoot(), LuckyWheelDialog.class, d -> true));
        // One turn left is enough for the wheel to open by itself after login, after a single
        // GET_LUCKY_WHEEL.
        games.wheelSpins.put(server.addAccount("ann", "secret").id, 1);
        login("ann");
        dialog = find(LuckyWheelDialog.class, d -> true);
        assertTrue(shows("LOSE A TURN 1", 5000));
        assertEquals(1, server.received("GET_LUCKY_WHEEL").size());
    }
}
