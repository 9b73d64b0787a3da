package com.velvolor.game.place;

import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisTable;

/**
 * Withdraws chips as phone scratch cards: lists the cards on offer and buys the one tapped after a
 * confirmation. The cards got this way are listed by ListScratchCardCallback.
 * <p>LIST_WITHDRAW_SC: no fields. Reply: byte n, n x (ascii cardCode, string name, long price).
 * <p>WITHDRAW_BY_SC: ascii cardCode. Reply: string message (shown as is).
 */
public class WithdrawBySCPanel extends VisTable {
    public WithdrawBySCPanel() {
        layoutUI();
    }

    private void layoutUI() {
        clearChildren();
        if (App.phoneVerificationRequired && !GU.getCPlayer().isVerified()) {
            UI.addPhoneVerificationRequiredMessage("WITHDRAW", this, this::layoutUI);
            return;
        }
        defaults().space(16f);
        GU.send(new OutboundMessage("LIST_WITHDRAW_SC"), new ResponseProcessor() {
            @Override
            public void process(InboundMessage msg) throws Exception {
                byte n = msg.readByte();
                for (int i = 0; i < n; i++) {
                    final String code = msg.readAscii();
                    final String name = msg.readString();
                    final long price = msg.readLong();
                    add(UI.createTextButton(name + "\n" + StringUtil.formatMoney(price), "btn_yellow",
                            () -> buy(code, name, price))).size(240f, 96f);
                    // Three cards a row.
                    if (i % 3 == 2) row();
                }
            }
        }, true, true);
    }

    private void buy(final String code, String name, long price) {
        String message = StringUtil.replaceAll(GU.getString("WITHDRAW_BY_SC.CONFIRM"), "$name$", name);
        GU.confirm(StringUtil.replaceAll(message, "$price$", StringUtil.formatMoney(price)), "YES", "NO", () -> {
            OutboundMessage m = new OutboundMessage("WITHDRAW_BY_SC");
            m.writeAscii(code);
            GU.send(m, new ResponseProcessor() {
                @Override
                public void process(InboundMessage msg) throws Exception {
                    GU.alert(msg.readString(), 0);
                }
            }, true, true);
        });
    }
}
