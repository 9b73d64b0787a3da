/*
 * Logs alice in with 10,000 chips, opens the shop from the header's shop icon, and walks down its
 * tabs: Withdraw brings its own tab row, and Bank opens the form for withdrawing to a bank
 * account. Bracketed text on the screen stands for button captions.
 */
package com.velvolor.game.wallet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.kotcrab.vis.ui.widget.VisImageButton;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import org.junit.Test;

/** The shop from the header: the market config's tabs, nested. */
public class MarketTest extends WalletTestBase {

    @Test
    public void shopButtonOpensTheMarketWithItsNestedTabs() {
        login(10000);
        // The shop button has no caption, so it is found by the identity of its icon drawable.
        VisImageButton shop = find(VisImageButton.class, b -> b.getStyle().imageUp == GU.getDrawable("btn_shop"));
        assertNotNull(Phone.screen(), shop);
        Phone.tap(shop);
        assertTrue(Phone.screen(), shows("[Shop] Shop [Recharge] [Withdraw] [Transfer] [Scratch card] [Google Play] [E-wallet] [Gift code] "
                + GU.getString("GUIDE.RECHARGE_BY_SC")));
        tap(GU.getString("WITHDRAW"));
        assertTrue(Phone.screen(), shows("[Withdraw] [Transfer] [Scratch card] [Bank] [Phone] [History] [Card $10 11,000]"));
        tap(GU.getString("BANK"));
        assertTrue(Phone.screen(), shows(GU.getString("WITHDRAW_TO_BANK.ACCOUNT_NUMBER")));
    }
}
