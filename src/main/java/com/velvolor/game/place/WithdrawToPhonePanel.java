package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.App;
import com.velvolor.game.Artist;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

/**
 * Withdraws chips as phone credit (top-up) through one channel (the market config's
 * ChannelCode). The panel itself is the submit callback.
 * <p>WITHDRAW_TO_PHONE: ascii channelCode, ascii phoneNumber, long amount. Nothing is read from
 * the reply.
 */
public class WithdrawToPhonePanel extends VisTable implements Callback {
    private final String channelCode;
    private final VisValidatableTextField phoneField = new VisValidatableTextField();
    private final VisValidatableTextField amountField = new VisValidatableTextField();
    private final FormValidator validator = new FormValidator(null);

    public WithdrawToPhonePanel(String channelCode) {
        this.channelCode = channelCode;
        validator.notEmpty(phoneField, GU.getString("REQUIRED"));
        validator.custom(amountField, new FormInputValidator(GU.getString("NUMBER_ONLY")) {
            @Override
            protected boolean validate(String input) {
                return input.matches("[1-9]\\d{0,17}");
            }
        });
        layoutUI();
    }

    private void layoutUI() {
        clearChildren();
        if (App.phoneVerificationRequired && !GU.getCPlayer().isVerified()) {
            UI.addPhoneVerificationRequiredMessage("WITHDRAW", this, this::layoutUI);
            return;
        }
        defaults().space(16f);
        Table form = new VisTable();
        form.defaults().space(16f);
        UI.addInputControl(form, "WITHDRAW_TO_PHONE.PHONE_NUMBER", phoneField).row();
        UI.addInputControl(form, "WITHDRAW.AMOUNT", amountField).row();
        add(form).width(680f).row();
        add(UI.createTextButton(GU.getString("WITHDRAW.SUBMIT"), Artist.getActionButtonStyle(), this)).size(175f, 66f);
    }

    @Override
    public void call() throws Exception {
        validator.validate();
        if (!phoneField.isInputValid() || !amountField.isInputValid()) return;
        OutboundMessage m = new OutboundMessage("WITHDRAW_TO_PHONE");
        m.writeAscii(channelCode);
        m.writeAscii(phoneField.getText().trim());
        m.writeLong(Long.parseLong(amountField.getText()));
        GU.send(m, new ResponseProcessor() {
            @Override
            public void process(InboundMessage msg) {
                amountField.setText("");
                GU.alert(GU.getString("WITHDRAW.SUCCESS"), 0);
            }
        }, true, true);
    }
}
