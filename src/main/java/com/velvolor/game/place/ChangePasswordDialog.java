/*
 * Dialog for changing the player's password, with three masked fields whose validation rules are
 * registered in the constructor. The dialog is itself the UPDATE button's callback, and CANCEL
 * gets a null callback. On UPDATE, call runs every rule and, only if all of them pass, sends
 * CHANGE_PASSWORD with the old and new passwords. The success reply shows a completion alert and
 * hides the dialog.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.velvolor.game.ui.FormValidator;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class ChangePasswordDialog
        extends AppDialog
        implements Callback {
    
    private VisValidatableTextField oldPasswordField = new VisValidatableTextField("");
    private VisValidatableTextField newPasswordField = new VisValidatableTextField("");
    private VisValidatableTextField confirmPasswordField = new VisValidatableTextField("");
    
    /**
     * Collects the rules registered in the constructor; call() runs all of them before anything is
     * sent.
     */
    private FormValidator validator = new FormValidator(null);
    
    public ChangePasswordDialog() {
        super(GU.getString("CHANGE_PASSWORD.TITLE"), false);
        
        oldPasswordField.setMessageText(GU.getString("CHANGE_PASSWORD.OLD_PASSWORD"));
        oldPasswordField.setPasswordCharacter('*');
        oldPasswordField.setPasswordMode(true);
        
        newPasswordField.setMessageText(GU.getString("CHANGE_PASSWORD.NEW_PASSWORD"));
        newPasswordField.setPasswordCharacter('*');
        newPasswordField.setPasswordMode(true);
        
        confirmPasswordField.setMessageText(GU.getString("CONFIRM_PASSWORD"));
        confirmPasswordField.setPasswordCharacter('*');
        confirmPasswordField.setPasswordMode(true);
        
        validator.notEmpty(oldPasswordField, GU.getString("REQUIRED"));
        validator.notEmpty(newPasswordField, GU.getString("REQUIRED"));
        // The new password must be 6 to 30 characters long; the same two numbers fill the
        // arguments of the LENGTH_VIOLATED message.
        validator.length(newPasswordField, 6, 30, GU.getString("LENGTH_VIOLATED", "6", "30"));
        // Short all-digit passwords are rejected as weak.
        validator.custom(newPasswordField, new FormInputValidator(GU.getString("WEAK_PASSWORD")) {
            @Override
            protected boolean validate(String input) {
                // Passes when the input is longer than 8 characters or is not made only of digits:
                // "123456" fails, while "123456789" and "abc123" pass.
                return (input.length() > 8) || (!input.matches("\\d+"));
            }
        });
        validator.custom(confirmPasswordField, new FormInputValidator(GU.getString("CONFIRM_PASSWORD_MISMATCH")) {
            @Override
            protected boolean validate(String input) {
                // Compares against the new field's text at the time of validation, so changing the
                // new password after typing the confirmation is checked again on the next submit.
                return input.equals(newPasswordField.getText());
            }
        });
        
    }
    
    @Override
    protected void createUI(Table mainTable) {
        UI.addInputControl(mainTable, "CHANGE_PASSWORD.OLD_PASSWORD", oldPasswordField)
                .row();
        UI.addInputControl(mainTable, "CHANGE_PASSWORD.NEW_PASSWORD", newPasswordField)
                .row();
        UI.addInputControl(mainTable, "CONFIRM_PASSWORD", confirmPasswordField)
                .row();
        addButton("UPDATE", 1, this);
        addButton("CANCEL", 0, null);
    }
    
    @Override
    public void call()
            throws Exception {
        cancel();
        
        // Any failed rule stops here, so no request goes out with invalid input.
        validator.validate();
        if (validator.isFormInvalid()) {
            return;
        }

        try {
            OutboundMessage m = new OutboundMessage("CHANGE_PASSWORD");
            // The old password is written first, then the new one; the confirmation is only
            // checked locally and never sent.
            m.writeString(oldPasswordField.getText());
            m.writeString(newPasswordField.getText());

            GU.send(m, new ResponseProcessor() {
                @Override
                public void process(InboundMessage msg) {
                    // Only the success path is handled here; the dialog hides after showing the
                    // alert.
                    GU.alert(GU.getString("CHANGE_PASSWORD.COMPLETE"), 0);
                    hide();
                }
            }, true, true);
        } catch (Exception e) {
            // Errors from building or sending the message go to the shared handler instead of
            // being thrown out of call().
            GU.handleException(e);
        }
    }
    
}
