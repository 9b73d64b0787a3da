/*
 * Drives the withdraw screens through deep links, taps and typing, then checks both the screen
 * text and the server's records. Each test logs in with a starting balance and follows it as each
 * withdrawal takes its price off, so the header must show the running balance.
 */
package com.velvolor.game.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.server.Wallet;
import org.junit.Test;

/** Withdraw: scratch cards (and their list), bank and phone, the history; each shows the new balance in the header. */
public class WithdrawTest extends WalletTestBase {

    @Test
    public void scratchCardIsBoughtAndListedWithItsSerialAndPin() throws Exception {
        login(30000);
        open("vh://showWithdraw");
        tap("Card $20 22,000");
        // Buying first asks for confirmation; nothing is charged until YES is tapped.
        assertTrue(Phone.screen(), shows("Buy Card $20 for 22,000 chips?"));
        tap(GU.getString("YES"));
        assertTrue(Phone.screen(), shows("Card $20: serial "));
        // The serial and PIN are read back from the server's wallet record for this player, so the
        // notice is checked against what was actually issued.
        Wallet.Card card = wallet().withdrawnCards.get(alice.id).get(0);
        noticed("Card $20: serial " + card.serial() + ", PIN " + card.pin() + ".");
        // 30,000 − 22,000 = 8,000.
        assertTrue(Phone.screen(), headerShows(8000));

        // a card dearer than the balance is refused
        tap("Card $10 11,000");
        // 11,000 is more than the 8,000 left.
        tap(GU.getString("YES"));
        noticed("Not enough chips.");
        // The refusal leaves the balance as it was.
        assertEquals(8000, alice.chip);

        open("vh://listScratchCard");
        // Each listed card row joins the card name, serial, PIN and the chips it cost.
        assertTrue(Phone.screen(), shows("Card $20 " + card.serial() + " " + card.pin() + " 22,000"));
    }

    @Test
    public void bankAndPhoneWithdrawalsShowInTheHistory() throws Exception {
        login(50000);
        open("vh://showWithdraw/BANK");
        type(GU.getString("WITHDRAW_TO_BANK.ACCOUNT_NUMBER"), "001122");
        type(GU.getString("WITHDRAW_TO_BANK.ACCOUNT_NAME"), "Alice Lim");
        // the form takes a whole number of chips only
        type(GU.getString("WITHDRAW.AMOUNT"), "1.5");
        tap(GU.getString("WITHDRAW.SUBMIT"));
        // Lets 300 ms of phone time pass, so any request would have reached the server before the
        // check that none arrived.
        Phone.play(300);
        assertTrue(server.received("WITHDRAW_TO_BANK").isEmpty());
        // 60,000 is more than the 50,000 balance.
        type(GU.getString("WITHDRAW.AMOUNT"), "60000");
        tap(GU.getString("WITHDRAW.SUBMIT"));
        noticed("Not enough chips.");
        type(GU.getString("WITHDRAW.AMOUNT"), "20000");
        tap(GU.getString("WITHDRAW.SUBMIT"));
        noticed(GU.getString("WITHDRAW.SUCCESS"));
        // 50,000 − 20,000 = 30,000.
        assertTrue(Phone.screen(), headerShows(30000));

        tap(GU.getString("PHONE"));
        type(GU.getString("WITHDRAW_TO_PHONE.PHONE_NUMBER"), "012999888");
        type(GU.getString("WITHDRAW.AMOUNT"), "5000");
        tap(GU.getString("WITHDRAW.SUBMIT"));
        noticed(GU.getString("WITHDRAW.SUCCESS"));
        // 30,000 − 5,000 = 25,000.
        assertTrue(Phone.screen(), headerShows(25000));

        tap(GU.getString("HISTORY"));
        // Both withdrawals are still Pending in the history, each row with its destination details
        // and amount.
        assertTrue(Phone.screen(), shows("PHONE 012999888 5,000 Pending"));
        assertTrue(Phone.screen(), shows("BANK 001122 Alice Lim 20,000 Pending"));
    }
}
