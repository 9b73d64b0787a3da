package com.velvolor.game.android;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Recharge through Google Play billing (the market's RechargeByGoogle panel). init() loads the
 * products from the server and installs the app's PurchaseManager with them as consumable
 * offers; the panel lists them and starts a purchase. A completed purchase (and any restored one)
 * is sent to the server, which checks it and credits the chips.
 * <p>LIST_GOOGLE_PRODUCT: no fields. Reply: byte n, n x (ascii productId, string name, long value).
 * <p>RECHARGE_BY_GOOGLE: ascii productId, ascii orderId, longAscii purchaseData, longAscii
 * signature. Reply: long creditedValue.
 */
public class RechargeByGooglePanel extends VisTable {
    /** The server's products, each {productId, name, formatted chip value}. */
    private static final List<String[]> products = new ArrayList<>();

    private static final PurchaseObserver observer = new PurchaseObserver() {
        @Override
        public void handleInstall() {
            // Purchases paid but not yet credited (the app stopped before the server answered)
            // come back through handleRestore.
            purchaseManager().purchaseRestore();
        }

        @Override
        public void handleInstallError(Throwable e) {
            e.printStackTrace();
        }

        @Override
        public void handleRestore(Transaction[] transactions) {
            for (Transaction t : transactions) handlePurchase(t);
        }

        @Override
        public void handleRestoreError(Throwable e) {
            e.printStackTrace();
        }

        @Override
        public void handlePurchase(Transaction t) {
            later(() -> {
                OutboundMessage m = new OutboundMessage("RECHARGE_BY_GOOGLE");
                m.writeAscii(t.getIdentifier());
                m.writeAscii(StringUtil.nvl(t.getOrderId(), ""));
                m.writeLongAscii(StringUtil.nvl(t.getTransactionData(), ""));
                m.writeLongAscii(StringUtil.nvl(t.getTransactionDataSignature(), ""));
                GU.send(m, new ResponseProcessor() {
                    @Override
                    public void process(InboundMessage in) throws Exception {
                        GU.alert(StringUtil.replaceAll(GU.getString("RECHARGE_BY_GOOGLE.SUCCESS"), "$VALUE$", StringUtil.formatMoney(in.readLong())), 0);
                    }
                }, true, true);
            });
        }

        @Override
        public void handlePurchaseError(Throwable e) {
            later(() -> GU.handleException(e));
        }

        @Override
        public void handlePurchaseCanceled() {
            later(() -> GU.alert(GU.getString("RECHARGE_BY_GOOGLE.CANCELLED"), 0));
        }
    };

    /**
     * Called a moment after the lobby opens for a logged-in player; installs the billing once.
     */
    public static void init() {
        final PurchaseManager pm = purchaseManager();
        if (pm == null || pm.installed()) return;
        GU.send(new OutboundMessage("LIST_GOOGLE_PRODUCT"), new ResponseProcessor() {
            @Override
            public void process(InboundMessage in) throws Exception {
                PurchaseManagerConfig config = new PurchaseManagerConfig();
                products.clear();
                for (int i = in.readByte(); i > 0; i--) {
                    String[] product = {in.readAscii(), in.readString(), StringUtil.formatMoney(in.readLong())};
                    products.add(product);
                    config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(product[0]));
                }
                pm.install(observer, config, true);
            }
        }, true, true);
    }

    public RechargeByGooglePanel() {
        defaults().space(16f);
        final PurchaseManager pm = purchaseManager();
        if (pm == null || !pm.installed() || products.isEmpty()) {
            add(new VisLabel(GU.getString("RECHARGE_BY_GOOGLE.UNAVAILABLE")));
            return;
        }
        int i = 0;
        for (final String[] product : products) {
            String price = pm.getInformation(product[0]).getLocalPricing();
            add(UI.createTextButton(product[1] + "\n" + product[2] + (price != null ? "\n" + price : ""), "btn_yellow",
                    () -> pm.purchase(product[0]))).size(240f, 120f);
            if (++i % 3 == 0) row();
        }
    }

    private static PurchaseManager purchaseManager() {
        return ((AndroidApp) GU.getApp()).purchaseManager;
    }

    private static void later(Callback callback) {
        Gdx.app.postRunnable(() -> {
            try {
                callback.call();
            } catch (Exception e) {
                GU.handleException(e);
            }
        });
    }
}
