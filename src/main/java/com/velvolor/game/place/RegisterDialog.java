/*
 * Registration dialog. The constructor masks both password fields and installs the validation
 * rules. createUI lays out the three inputs with REGISTER and CANCEL buttons. call(), the REGISTER
 * action, validates and sends the login name and password under getCommand(). On success it hides
 * the dialog, logs in with the same credentials and then runs onRegistered. getCommand is
 * protected, so a subclass can send the same payload under another command name.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.LoginCallback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.FormValidator;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

/**
 * Registration form: login name, password and its confirmation, with the password rules of
 * ChangePasswordDialog. On success the dialog closes, the new account is logged in (and
 * remembered) and onRegistered, when given, runs.
 * <p>REGISTER: ascii loginName, string password. Nothing is read from the reply.
 */
public class RegisterDialog extends AppDialog implements Callback {
    private final VisValidatableTextField loginNameField = new VisValidatableTextField("");
    private final VisValidatableTextField passwordField = new VisValidatableTextField("");
    private final VisValidatableTextField confirmPasswordField = new VisValidatableTextField("");
    private final FormValidator validator = new FormValidator(null);
    private final Callback onRegistered;

    public RegisterDialog(String title, boolean showClose, Callback onRegistered) {
        super(title, showClose);
        this.onRegistered = onRegistered;

        loginNameField.setMessageText(GU.getString("LOGIN_NAME"));
        passwordField.setMessageText(GU.getString("PASSWORD"));
        passwordField.setPasswordCharacter('*');
        passwordField.setPasswordMode(true);
        confirmPasswordField.setMessageText(GU.getString("CONFIRM_PASSWORD"));
        confirmPasswordField.setPasswordCharacter('*');
        confirmPasswordField.setPasswordMode(true);

        validator.notEmpty(loginNameField, GU.getString("REQUIRED"));
        // Besides this length rule, the password has a second, custom rule below; both must pass
        // for the field to be valid.
        validator.length(passwordField, 6, 30, GU.getString("LENGTH_VIOLATED", "6", "30"));
        validator.custom(passwordField, new FormInputValidator(GU.getString("WEAK_PASSWORD")) {
            @Override
            protected boolean validate(String input) {
                // The password is rejected only when it is all digits and at most 8 long. For
                // example, "12345678" fails, while "123456789" and "abc123" both pass.
                return (input.length() > 8) || (!input.matches("\\d+"));
            }
        });
        validator.custom(confirmPasswordField, new FormInputValidator(GU.getString("CONFIRM_PASSWORD_MISMATCH")) {
            @Override
            protected boolean validate(String input) {
                // Compares against the password field's current text at validation time,
                // untrimmed, so the two must match character for character.
                return input.equals(passwordField.getText());
            }
        });
    }

    @Override
    protected void createUI(Table mainTable) {
        UI.addInputControl(mainTable, "LOGIN_NAME", loginNameField).row();
        UI.addInputControl(mainTable, "PASSWORD", passwordField).row();
        UI.addInputControl(mainTable, "CONFIRM_PASSWORD", confirmPasswordField).row();
        // This dialog is REGISTER's callback; CANCEL has none.
        addButton("REGISTER", 1, this);
        addButton("CANCEL", 0, null);
    }

    protected String getCommand() {
        return "REGISTER";
    }

    @Override
    public void call() throws Exception {
        cancel();
        validator.validate();
        // If any one field is invalid, nothing is sent.
        if (!loginNameField.isInputValid() || !passwordField.isInputValid() || !confirmPasswordField.isInputValid()) {
            return;
        }
        // The login name is trimmed but the password is kept as typed. Both are captured here so
        // the later login uses exactly what was sent.
        final String loginName = loginNameField.getText().trim();
        final String password = passwordField.getText();
        OutboundMessage m = new OutboundMessage(getCommand());
        // Characters outside US-ASCII in the login name are written as '?' by String.getBytes.
        m.writeAscii(loginName);
        m.writeString(password);
        GU.send(m, new ResponseProcessor() {
            @Override
            public void process(InboundMessage msg) throws Exception {
                // This runs only on a successful reply. The order is: hide the dialog, start the
                // login with the sent credentials, then run onRegistered when it is not null.
                hide();
                new LoginCallback(loginName, password, true).call();
                if (onRegistered != null) onRegistered.call();
            }
        }, true, true);
    }
}
