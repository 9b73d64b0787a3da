/*
 * Transfer form. The constructor installs validation and calls layoutUI. layoutUI shows either a
 * phone-verification notice, which rebuilds through layoutUI, or the recipient, amount and note
 * form. call(), the submit action, validates the input and asks for confirmation with the
 * recipient and amount filled into the message. The transfer is sent only on YES, and a successful
 * reply clears the amount and note but keeps the recipient.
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
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

/**
 * Sends chips to another player (the market's Transfer panel). The panel itself is the submit
 * callback; the transfer runs after a confirmation.
 * <p>TRANSFER: string recipient (nick name or id), long amount, string note. Nothing is read from
 * the reply.
 */
public class TransferPanel extends VisTable implements Callback {
    private final VisValidatableTextField recipientField = new VisValidatableTextField();
    private final VisValidatableTextField amountField = new VisValidatableTextField();
    private final VisValidatableTextField noteField = new VisValidatableTextField();
    private final FormValidator validator = new FormValidator(null);

    public TransferPanel() {
        validator.notEmpty(recipientField, GU.getString("REQUIRED"));
        validator.custom(amountField, new FormInputValidator(GU.getString("NUMBER_ONLY")) {
            @Override
            protected boolean validate(String input) {
                // Accepts 1 to 18 digits with no leading zero, so "0", "-5", "007" and " 12" fail.
                // Eighteen digits stays below Long.MAX_VALUE (19 digits), so the parseLong call in
                // call() cannot overflow.
                return input.matches("[1-9]\\d{0,17}");
            }
        });
        layoutUI();
    }

    public void setRecipient(String recipient) {
        recipientField.setText(recipient);
    }

    private void layoutUI() {
        // Clearing first means a rebuild replaces the notice or the old form instead of adding a
        // second copy.
        clearChildren();
        // An unverified player sees the verification message first; activating rebuilds the form.
        if (App.phoneVerificationRequired && !GU.getCPlayer().isVerified()) {
            // The notice is given layoutUI to run, which puts the form back in its place.
            UI.addPhoneVerificationRequiredMessage("TRANSFER", this, this::layoutUI);
            return;
        }
        defaults().space(16f);
        Table form = new VisTable();
        form.defaults().space(16f);
        UI.addInputControl(form, "TRANSFER.RECIPIENT", recipientField).row();
        UI.addInputControl(form, "TRANSFER.AMOUNT", amountField).row();
        UI.addInputControl(form, "TRANSFER.NOTE", noteField).row();
        add(form).width(680f).row();
        add(UI.createTextButton(GU.getString("TRANSFER.SUBMIT"), Artist.getActionButtonStyle(), this)).size(175f, 66f);
    }

    @Override
    public void call() throws Exception {
        validator.validate();
        if (!recipientField.isInputValid() || !amountField.isInputValid()) return;
        final String recipient = recipientField.getText().trim();
        // No trim is needed here, because the validator has already required the whole text to be
        // digits.
        final long amount = Long.parseLong(amountField.getText());
        // Two passes fill the confirmation text: $recipient$ first, then $amount$ with the
        // formatted amount.
        String message = StringUtil.replaceAll(GU.getString("TRANSFER.CONFIRM"), "$recipient$", recipient);
        GU.confirm(StringUtil.replaceAll(message, "$amount$", StringUtil.formatMoney(amount)), "YES", "NO", () -> {
            // The recipient and amount are fixed before the confirmation appears, but the note is
            // read only when YES is pressed, so a note edited meanwhile is the one sent.
            OutboundMessage m = new OutboundMessage("TRANSFER");
            m.writeString(recipient);
            m.writeLong(amount);
            m.writeString(noteField.getText().trim());
            GU.send(m, new ResponseProcessor() {
                @Override
                public void process(InboundMessage msg) {
                    // The recipient field is left filled, so another transfer to the same player
                    // needs only a new amount.
                    amountField.setText("");
                    noteField.setText("");
                    GU.alert(GU.getString("TRANSFER.SUCCESS"), 0);
                }
            }, true, true);
        });
    }
}
