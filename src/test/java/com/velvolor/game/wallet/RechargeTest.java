package com.velvolor.game.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.velvolor.device.Phone;
import com.velvolor.game.GU;
import com.velvolor.game.android.AndroidApp;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Recharge: scratch card, gift code, payment-page packages and Google Play; each credit shows in the header. */
public class RechargeTest extends WalletTestBase {

    @Test
    public void scratchCardFromTheHeaderBalanceIsCreditedOnce() {
        // The server wallet gets a card with this serial and PIN worth 20,000 chips.
        wallet().addCard("1234567890", "5555", 20000);
        login(10000);
        // Tapping the header balance opens the scratch-card form.
        tap("10,000");
        assertTrue(Phone.screen(), shows(GU.getString("RECHARGE_BY_SC.SERIAL")));
        // the form refuses empty fields
        tap(GU.getString("RECHARGE_BY_SC.SUBMIT"));
        Phone.play(300);
        // Submitting empty fields sends no RECHARGE_BY_SC within 300 ms.
        assertTrue(server.received("RECHARGE_BY_SC").isEmpty());

        type(GU.getString("RECHARGE_BY_SC.SERIAL"), "1234567890");
        type(GU.getString("RECHARGE_BY_SC.PIN"), "5555");
        tap(GU.getString("RECHARGE_BY_SC.SUBMIT"));
        noticed("You received 20,000 chips.");
        // 10,000 + 20,000 = 30,000.
        assertTrue(Phone.screen(), headerShows(30000));

        // a used card (or a wrong PIN) is refused
        type(GU.getString("RECHARGE_BY_SC.SERIAL"), "1234567890");
        type(GU.getString("RECHARGE_BY_SC.PIN"), "5555");
        tap(GU.getString("RECHARGE_BY_SC.SUBMIT"));
        noticed("Wrong serial or PIN.");
        // The refusal leaves the balance at 30,000.
        assertEquals(30000, alice.chip);
    }

    @Test
    public void giftCodeThroughTheRechargeLinkIsRedeemedOncePerPlayer() throws Exception {
        login(10000);
        // The link opens the recharge screen directly on its gift-code tab.
        open("vh://showRecharge/GIFT_CODE");
        type(GU.getString("RECHARGE_BY_GIFT_CODE.INPUT_GIFT_CODE"), "WELCOME");
        // The submit button's caption is this string upper-cased.
        tap(GU.getString("RECHARGE_BY_GIFT_CODE.SUBMIT").toUpperCase());
        noticed("You received 5,000 chips.");
        // 10,000 + 5,000 = 15,000.
        assertTrue(Phone.screen(), headerShows(15000));

        type(GU.getString("RECHARGE_BY_GIFT_CODE.INPUT_GIFT_CODE"), "WELCOME");
        tap(GU.getString("RECHARGE_BY_GIFT_CODE.SUBMIT").toUpperCase());
        noticed("This gift code was used already.");
        type(GU.getString("RECHARGE_BY_GIFT_CODE.INPUT_GIFT_CODE"), "NOSUCHCODE");
        tap(GU.getString("RECHARGE_BY_GIFT_CODE.SUBMIT").toUpperCase());
        noticed("Unknown gift code.");
        // Neither refusal changed the 15,000.
        assertEquals(15000, alice.chip);
    }

    @Test
    public void urlPackageOpensItsPaymentPageForThePlayer() throws Exception {
        login(10000);
        open("vh://showRecharge/E_WALLET");
        assertTrue(Phone.screen(), shows("[55,000 $5]"));
        tap("55,000 $5");
        // The package opens an Android Dialog, and Robolectric's ShadowDialog returns the latest
        // one shown.
        assertTrue(Phone.until(() -> ShadowDialog.getLatestDialog() != null, 3000));
        WebView page = view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        // The page URL carries the channel, the package id and alice's id.
        assertEquals("https://client.game.example/recharge.jsp?channel=E_WALLET&package=P5&player=" + alice.id,
                shadowOf(page).getLastLoadedUrl());
        // the page takes the payment: nothing is credited here
        assertEquals(10000, alice.chip);
    }

    @Test
    public void googlePlayStandInCompletesNoPurchaseAndAPaidOneIsCreditedOnce() throws Exception {
        Billing billing = new Billing();
        ((AndroidApp) GU.getApp()).purchaseManager = billing;
        login(10000);
        // the billing is installed with the server's products a moment after the lobby opens
        assertTrue(Phone.until(billing::installed, 5000));
        open("vh://showRecharge/GOOGLE_PLAY");
        assertTrue(Phone.screen(), shows("[10K chips 10,000]"));
        // With paid false, the purchase goes to the library's own Google billing, which ends here
        // in the cancelled notice and sends nothing to the server.
        tap("10K chips 10,000");
        noticed(GU.getString("RECHARGE_BY_GOOGLE.CANCELLED"));
        assertTrue(server.received("RECHARGE_BY_GOOGLE").isEmpty());

        billing.paid = true;
        tap("50K chips 50,000");
        noticed("You received 50,000 chips.");
        // 10,000 + 50,000 = 60,000.
        assertTrue(Phone.screen(), headerShows(60000));
        // the same order again (a restore) is not credited twice
        tap("50K chips 50,000");
        noticed("This purchase was credited already.");
        // The repeated order leaves the balance at 60,000.
        assertEquals(60000, alice.chip);
    }

    /** The billing stand-in, which the test may set to paid: then a purchase completes as order GPA.1. */
    static class Billing extends PurchaseManagerGoogleBilling {
        /**
         * When true, purchase skips the library and reports a completed transaction itself.
         */
        boolean paid;
        private PurchaseObserver observer;

        Billing() {
            super(null);
        }

        @Override
        public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
            // The observer is kept because a paid purchase reports to it directly.
            this.observer = observer;
            super.install(observer, config, autoFetchInformation);
        }

        @Override
        public void purchase(String identifier) {
            if (!paid) {
                super.purchase(identifier);
                return;
            }
            // Every paid purchase carries the same order id, so buying the same package twice
            // reports the same order, which the server refuses to credit again.
            Transaction t = new Transaction();
            t.setIdentifier(identifier);
            t.setOrderId("GPA.1");
            // The transaction data is a JSON object naming the product, and the signature is a
            // fixed string.
            t.setTransactionData("{\"productId\":\"" + identifier + "\"}");
            t.setTransactionDataSignature("signature");
            observer.handlePurchase(t);
        }
    }
}
