/*
 * Builds the login form, prefilled from the "login" preferences, where name and password are
 * stored encrypted through GU.getCrypto(). The login button checks that the name is not empty. It
 * then saves or clears the stored credentials according to the remember-me box before starting a
 * LoginCallback. The lost-password link starts a ResetPasswordCallback with the typed name.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.LoginCallback;
import com.velvolor.game.callback.ResetPasswordCallback;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.game.ui.FormValidator;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class LoginDialog extends AppDialog {
    /**
     * Holds a single rule, on the login-name field; the password field has none.
     */
    private FormValidator validator;
    protected VisValidatableTextField loginNameField;
    protected VisTextField passwordField;
    protected VisCheckBox rememberMeCheck;

    public LoginDialog(String title, boolean showHeader) {
        super(title, showHeader);
    }

    @Override
    protected void createUI(Table contentTable) {
        // Both stay empty when nothing is stored, and any decryption failure also leaves both
        // empty, because the catch skips the remaining assignments.
        String nickName = "";
        String password = "";
        Preferences prefs = Gdx.app.getPreferences("login");
        try {
            String savedNickName = "";
            if (prefs.contains("nickName")) {
                savedNickName = GU.getCrypto().decrypt(prefs
                        .getString("nickName"));
            }
            if (prefs.contains("password")) {
                password = GU.getCrypto().decrypt(prefs
                        .getString("password"));
            }
            // the saved name is only used when both values could be decrypted
            nickName = savedNickName;
        } catch (Exception e) {
        }
        // Remember-me is on by default when no choice has been saved yet.
        boolean rememberMe = prefs.getBoolean("rememberMe", true);

        validator = new FormValidator(null);
        loginNameField = new VisValidatableTextField(nickName);
        loginNameField.setMessageText(GU.getString("LOGIN_NAME"));

        passwordField = new VisTextField(password);
        passwordField.setMessageText(GU.getString("PASSWORD"));
        passwordField.setPasswordCharacter('*');
        passwordField.setPasswordMode(true);

        rememberMeCheck = new VisCheckBox(GU.getString("REMEMBER_ME"));
        rememberMeCheck.setChecked(rememberMe);

        validator.notEmpty(loginNameField, GU.getString("REQUIRED"));

        Table rememberMePanel = new VisTable();
        // One colour is shared by the checkbox label, the divider and the lost-password link.
        Color textColor = new Color(0xa4bdffff);

        rememberMePanel.add(rememberMeCheck).align(Align.left);
        rememberMeCheck.getLabelCell().width(160).pad(0, 16, 0, 16);
        Label rememberMeLabel = rememberMeCheck.getLabel();
        rememberMeLabel.setColor(textColor);
        rememberMeLabel.setAlignment(Align.left);

        VisLabel lostPasswordLabel = new VisLabel(GU.getString("LOST_PASSWORD"), "medium");
        lostPasswordLabel.setColor(textColor);
        lostPasswordLabel.setAlignment(Align.right);
        // The name is read when the link is clicked, not when the dialog is built.
        GU.addClickCallback(lostPasswordLabel, () -> (new ResetPasswordCallback(loginNameField.getText())).call());

        VisImage divider = new VisImage("white");
        divider.setColor(textColor);
        // expandX gives the divider the spare width, which pushes the link and lock icon to the
        // right.
        rememberMePanel.add(divider).size(2, 48).expandX();
        rememberMePanel.add(lostPasswordLabel).width(160).pad(0, 16, 0, 24);
        rememberMePanel.add(new VisImage("ic_lock"));

        VisTextButton loginButton = UI.createTextButton(GU.getString("LOGIN"), "btn_green", () -> {
            validator.validate();
            // Returns while the name is empty, so nothing is saved or sent.
            if (validator.isFormInvalid()) return;
            Preferences prefsForSave = Gdx.app.getPreferences("login");
            // When checked, both values are stored encrypted; when unchecked, they are removed and
            // the off choice is kept for the next time the dialog opens.
            if (rememberMeCheck.isChecked()) {
                prefsForSave.putString("nickName", GU.getCrypto().encrypt(loginNameField.getText()));
                prefsForSave.putString("password", GU.getCrypto().encrypt(passwordField.getText()));
                prefsForSave.putBoolean("rememberMe", true);
            } else {
                prefsForSave.remove("nickName");
                prefsForSave.remove("password");
                prefsForSave.putBoolean("rememberMe", false);
            }
            // Flushing before the login call keeps the saved choice whatever the login result.
            prefsForSave.flush();

            (new LoginCallback(loginNameField.getText(), passwordField.getText(), rememberMeCheck.isChecked())).call();
        });

        Table buttonTable = new Table();
        // uniform gives the button cells one size, with 16 pixels between them.
        buttonTable.defaults().space(16).uniform();
        buttonTable.add(loginButton).size(175, 66);

        contentTable.add(loginNameField).growX().row();
        contentTable.add(passwordField).growX().row();
        contentTable.add(rememberMePanel).growX().row();
        contentTable.add(buttonTable).growX().row();
    }
}
