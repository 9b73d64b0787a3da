package com.velvolor.game.place;

import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisTable;

/**
 * Recharge through a payment page: lists one channel's packages; tapping one opens the URL made
 * from the package template ($channelCode$, $packageId$ and the $player...$ fields) through
 * GU.openCustomizedURI, so the template may be a web address or vh://openWebView/.... A package
 * id at ids[depth] (the market path) opens that package at once.
 * <p>LIST_RECHARGE_PACKAGE: ascii channelCode. Reply: byte n, n x (ascii packageId, string
 * priceText, long value).
 */
public class UrlPackageRechargePanel extends VisTable {
    private final String channelCode;
    private final String packageTemplate;

    public UrlPackageRechargePanel(String channelCode, String packageTemplate, String[] ids, int depth) throws Exception {
        this.channelCode = channelCode;
        this.packageTemplate = packageTemplate;
        final String selectedId = ids != null && depth < ids.length ? ids[depth] : null;

        defaults().space(16f);
        OutboundMessage m = new OutboundMessage("LIST_RECHARGE_PACKAGE");
        m.writeAscii(channelCode);
        GU.send(m, new ResponseProcessor() {
            @Override
            public void process(InboundMessage msg) throws Exception {
                byte n = msg.readByte();
                for (int i = 0; i < n; i++) {
                    final String packageId = msg.readAscii();
                    String priceText = msg.readString();
                    long value = msg.readLong();
                    add(UI.createTextButton(StringUtil.formatMoney(value) + "\n" + priceText, "btn_yellow",
                            () -> open(packageId))).size(240f, 96f);
                    if (i % 3 == 2) row();
                    if (packageId.equals(selectedId)) open(packageId);
                }
            }
        }, true, true);
    }

    private void open(String packageId) throws Exception {
        String url = StringUtil.replaceAll(packageTemplate, "$channelCode$", channelCode);
        GU.openCustomizedURI(GU.replaceCPlayerData(StringUtil.replaceAll(url, "$packageId$", packageId)));
    }
}
