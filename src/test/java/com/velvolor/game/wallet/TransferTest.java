package com.velvolor.game.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.server.GameServer.Account;
import org.junit.Test;

/** Transfer: from the merchant list, and by the vh://showTransfer link; both sides' balances change. */
public class TransferTest extends WalletTestBase {

    @Test
    public void merchantPickedFromTheListReceivesTheTransfer() throws Exception {
        login(50000);
        open("vh://showListMerchant");
        assertTrue(Phone.screen(), shows("dara_shop Dara Shop 012345678"));
        tapLabel("dara_shop");
        type(GU.getString("TRANSFER.AMOUNT"), "12000");
        tap(GU.getString("TRANSFER.SUBMIT"));
        assertTrue(Phone.screen(), shows("Transfer 12,000 chips to dara_shop?"));
        tap(GU.getString("YES"));
        noticed(GU.getString("TRANSFER.SUCCESS"));
        // 50,000 - 12,000 = 38,000.
        assertTrue(Phone.screen(), headerShows(38000));
        // The account with id 901 ends at 100,012,000, exactly 12,000 above 100,000,000.
        assertEquals(100_012_000, server.accountsById.get(901L).chip);
    }

    @Test
    public void transferLinkNamesTheRecipientByIdAndBadTransfersAreRefused() throws Exception {
        Account bob = server.addAccount("bob", "pw");
        login(20000);
        open("vh://showTransfer/" + bob.id);
        // 30,000 is more than alice's 20,000, so this transfer is refused.
        transfer(null, "30000");
        noticed("Not enough chips.");
        transfer(null, "5000");
        noticed(GU.getString("TRANSFER.SUCCESS"));
        // 20,000 - 5,000 = 15,000.
        assertTrue(Phone.screen(), headerShows(15000));
        assertEquals(15000, bob.chip);

        transfer("nobody", "100");
        noticed("No such player.");
        transfer("alice", "100");
        noticed("You cannot transfer to yourself.");
        // Both refusals leave alice at 15,000.
        assertEquals(15000, alice.chip);
    }

    private static void transfer(String recipient, String amount) {
        // A null recipient leaves the field as the link filled it. Every call ends by confirming
        // with Yes.
        if (recipient != null) type(GU.getString("TRANSFER.RECIPIENT"), recipient);
        type(GU.getString("TRANSFER.AMOUNT"), amount);
        tap(GU.getString("TRANSFER.SUBMIT"));
        tap(GU.getString("YES"));
    }
}
