/*
 * Tests the logged-in player's own profile dialog and its Security, Safe box and History tabs.
 * Chips are locked into and unlocked from the safe box, and unlocking also requires an SMS code
 * that PhoneAuthProvider.testCode supplies. The second test opens the safe box through a NAVIGATE
 * URI. It checks that a guest gets no profile and that bad amounts are refused before any
 * LOCK_CHIP_BAL request is sent.
 */
package com.velvolor.game.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.google.firebase.auth.PhoneAuthProvider;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.server.GameServer.Account;
import org.junit.After;
import org.junit.Test;

/** The player's own profile: its tabs, the safe box and the account history. */
public class CPlayerProfileTest extends ProfileTestBase {

    /**
     * testCode is static, so it is reset after each test to keep one test's SMS code from leaking
     * into the next.
     */
    @After
    public void noSms() {
        PhoneAuthProvider.testCode = null;
    }

    @Test
    public void profileTabsShowThePlayerAndTheSafeBoxMovesChips() {
        Account a = login("alice");
        a.phone = "+85512345678";
        a.verified = true;
        // The code the phone verification will accept in the unlock step below.
        PhoneAuthProvider.testCode = "246810";

        Phone.tap(GU.getStage().getRoot().<Actor>findActor("cplayerAvatar"));
        assertShows("[My profile]", "Login name: alice", "VIP3", "VIP points: 500 / 1000", "[Change password]");
        Phone.tap("Security");
        // Only the last four digits of the number are shown.
        assertShows("Your phone number: ********5678");

        Phone.tap("Safe box");
        assertShows("Chips: 10,000", "Chips in the safe box: 0");
        type(field("Amount"), "4000");
        Phone.tap("Execute");
        // 10,000 − 4,000 = 6,000 stay as chips, and 4,000 go into the safe box.
        assertShows("4,000 chips were locked.", "Chips: 6,000", "Chips in the safe box: 4,000");
        dismissNotice();
        assertEquals(4000, a.chipHold);

        Phone.tap("Unlock");
        type(field("Amount"), "1500");
        Phone.tap("Execute");
        // Unlocking, unlike locking, asks for the SMS code before the chips move.
        type(field(GU.getString("SMS_PHONE_VERIFY.ENTER_OTP")), "246810");
        Phone.tap(GU.getString("SMS_PHONE_VERIFY.VERIFY"));
        assertTrue(Phone.until(() -> window("Unlock 1,500 chips?") == null, 5000));
        // 6,000 + 1,500 = 7,500 chips, and 4,000 − 1,500 = 2,500 left in the box.
        assertShows("Chips: 7,500", "Chips in the safe box: 2,500");

        Phone.tap("History");
        // History lists the newest entry first, each with its signed amount and the chip balance
        // after it.
        assertShows("Unlocked from the safe box 1,500 7,500", "Locked in the safe box -4,000 6,000");
    }

    @Test
    public void safeBoxFormRefusesBadAmounts() {
        // a guest has no profile
        navigate("vh://showCPlayerProfile/SAFE_BOX");
        // Before login the URI opens nothing.
        Phone.play(500);
        assertTrue(window("My profile") == null);
        Account a = login("alice");
        a.phone = "+85512345678";
        a.verified = true;
        navigate("vh://showCPlayerProfile/SAFE_BOX");
        assertShows("[My profile]", "Chips in the safe box: 0");
        for (String amount : new String[] { "", "12ab", "0" }) {
            type(field("Amount"), amount);
            Phone.tap("Execute");
        }
        type(field("Amount"), "20000");
        Phone.tap("Execute");
        // 20,000 is more than the 10,000 chips the player holds.
        assertShows("The amount must not exceed 10,000");
        dismissNotice();
        assertTrue(server.received("LOCK_CHIP_BAL").isEmpty());
    }
}
