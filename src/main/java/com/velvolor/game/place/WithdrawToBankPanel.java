/*
 * Builds a withdrawal form from a list of field keys and sends it as one command. The constructor
 * makes one text field per key and registers a not-empty rule for each, plus a digits rule for the
 * amount, in one shared FormValidator, then calls layoutUI. layoutUI shows either the
 * phone-verification message or the form with a submit button wired to call(). call() validates,
 * stops on any invalid field, and writes the channel code, the fields in key order and the amount;
 * a subclass supplies its own command and keys.
 */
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
 * Withdraws chips to a bank account through one channel (the market config's ChannelCode). The
 * panel itself is the submit callback.
 * <p>WITHDRAW_TO_BANK: ascii channelCode, ascii accountNumber, string accountName, long amount.
 * Nothing is read from the reply.
 */
public class WithdrawToBankPanel extends VisTable implements Callback {
    private final String channelCode;
    private final String command;
    /** Keys of the fields sent before the amount, under the command's prefix: the first goes as ascii, the rest as strings. */
    private final String[] fieldKeys;
    private final VisValidatableTextField[] fields;
    private final VisValidatableTextField amountField = new VisValidatableTextField();
    private final FormValidator validator = new FormValidator(null);

    public WithdrawToBankPanel(String channelCode) {
        this(channelCode, "WITHDRAW_TO_BANK", "ACCOUNT_NUMBER", "ACCOUNT_NAME");
    }

    protected WithdrawToBankPanel(String channelCode, String command, String... fieldKeys) {
        this.channelCode = channelCode;
        this.command = command;
        this.fieldKeys = fieldKeys;
        fields = new VisValidatableTextField[fieldKeys.length];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new VisValidatableTextField();
            validator.notEmpty(fields[i], GU.getString("REQUIRED"));
        }
        validator.custom(amountField, new FormInputValidator(GU.getString("NUMBER_ONLY")) {
            @Override
            protected boolean validate(String input) {
                // Accepts 1 to 18 digits with no leading zero, so "0", "0500", a sign or spaces
                // all fail. The largest accepted value (18 nines) stays below Long.MAX_VALUE,
                // which the parseLong in call() relies on.
                return input.matches("[1-9]\\d{0,17}");
            }
        });
        layoutUI();
    }

    private void layoutUI() {
        // Cleared first so that running layoutUI again replaces the panel's content instead of
        // appending to it.
        clearChildren();
        if (App.phoneVerificationRequired && !GU.getCPlayer().isVerified()) {
            UI.addPhoneVerificationRequiredMessage("WITHDRAW", this, this::layoutUI);
            return;
        }
        defaults().space(16f);
        Table form = new VisTable();
        form.defaults().space(16f);
        for (int i = 0; i < fields.length; i++) {
            // The label key is the command plus the field key, e.g.
            // WITHDRAW_TO_BANK.ACCOUNT_NUMBER.
            UI.addInputControl(form, command + "." + fieldKeys[i], fields[i]).row();
        }
        UI.addInputControl(form, "WITHDRAW.AMOUNT", amountField).row();
        add(form).width(680f).row();
        add(UI.createTextButton(GU.getString("WITHDRAW.SUBMIT"), Artist.getActionButtonStyle(), this)).size(175f, 66f);
    }

    @Override
    public void call() throws Exception {
        // validate() refreshes every field's valid state; the checks below then abort without
        // sending if any field is invalid.
        validator.validate();
        for (VisValidatableTextField field : fields) {
            if (!field.isInputValid()) return;
        }
        if (!amountField.isInputValid()) return;
        OutboundMessage m = new OutboundMessage(command);
        m.writeAscii(channelCode);
        // Reads fields[0], so at least one field key is needed; both constructors here pass one or
        // more.
        m.writeAscii(fields[0].getText().trim());
        for (int i = 1; i < fields.length; i++) {
            m.writeString(fields[i].getText().trim());
        }
        m.writeLong(Long.parseLong(amountField.getText()));
        GU.send(m, new ResponseProcessor() {
            @Override
            public void process(InboundMessage msg) {
                // Only the amount is cleared after success, so the account details stay filled in
                // for another withdrawal.
                amountField.setText("");
                GU.alert(GU.getString("WITHDRAW.SUCCESS"), 0);
            }
        }, true, true);
    }
}
