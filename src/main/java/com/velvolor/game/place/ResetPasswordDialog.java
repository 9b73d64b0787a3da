/*
 * Lets a player reset the password for a login name in two server round trips. The execute button
 * checks that the name field is not empty. It then sends a first RESET_PASSWORD request, and the
 * reply supplies a destination string that is handed to the app's phone verifier together with a
 * confirmation text. When the verifier returns a non-empty code, a second RESET_PASSWORD request
 * carries the name and code, and the server's reply closes the dialog.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;
import com.velvolor.util.StringUtil;
import com.velvolor.game.ui.FormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class ResetPasswordDialog extends AppDialog {

    /**
     * Initial text of the login name field, so the dialog can open already filled in; it is read
     * only in createUI.
     */
    private final String loginName;
    private VisValidatableTextField loginNameField;

    private final FormValidator resetPasswordValidator;

    public ResetPasswordDialog(String loginName, String modalTitle, boolean showClose) {
        super(modalTitle, showClose);

        this.loginName = loginName;
        resetPasswordValidator = new FormValidator(null);
    }

    @Override
    protected void createUI(Table dialogContentTable) {
        VisLabel helpLabel = new VisLabel(GU.getString("RESET_PASSWORD_HELP"), "medium");

        loginNameField = new VisValidatableTextField(loginName);
        loginNameField.setMessageText(GU.getString("LOGIN_NAME"));

        // The only rule attached to the validator: a blank name stops the request before anything
        // is sent.
        resetPasswordValidator.notEmpty(loginNameField, GU.getString("REQUIRED"));

        VisTextButton executeButton = UI.createTextButton(GU.getString("EXECUTE"), "btn_yellow", () -> {
            resetPasswordValidator.validate();
            if (resetPasswordValidator.isFormInvalid()) return;
            // Captured once as a final local so the second step sends the same name even if the
            // field is edited while verification is pending.
            final String text = loginNameField.getText();

            OutboundMessage outMsg = new OutboundMessage("RESET_PASSWORD");
            // Step marker: 1 asks the server to start the reset, and 2 (in
            // requestPhoneVerification) submits the code under the same message name.
            outMsg.writeByte((byte) 1);
            outMsg.writeAscii(text);
            GU.send(outMsg, new ResponseProcessor() {
                @Override
                public void process(InboundMessage inboundMessage) throws Exception {
                    // The reply's single ASCII string is passed on as the verifier's destination.
                    String phone = inboundMessage.readAscii();
                    requestPhoneVerification(text, phone);
                }
            },
            true, true);
        });

        dialogContentTable.add(helpLabel).row();
        dialogContentTable.add(loginNameField).growX().row();
        dialogContentTable.add(executeButton);
    }

    /**
     * Runs from the first step's response; it builds the prompt by replacing every "$loginName$"
     * in the localized template with the name.
     */
    final void requestPhoneVerification(String loginName, String dest) throws Exception {
        GU.getApp().getPhoneVerifier()
            .verify (
                StringUtil.replaceAll(GU.getString("RESET_PASSWORD_CONFIRM"), "$loginName$", loginName)
                , null
                , dest
                , code -> {
                    // A null or empty code ends the flow quietly, with no request sent and the
                    // dialog left open.
                    if (code == null || code.isEmpty()) return;
                    OutboundMessage msg = new OutboundMessage("RESET_PASSWORD");
                    msg.writeByte((byte) 2);
                    msg.writeAscii(loginName);
                    msg.writeLongAscii(code);
                    GU.send(msg, new ResponseProcessor() {
                        @Override
                        public void process(InboundMessage inboundMessage) {
                            // Any reply to the second step hides the dialog; its content is not
                            // read.
                            hide();
                        }
                    }, true, true
                    );
                }
            );
    }

}
