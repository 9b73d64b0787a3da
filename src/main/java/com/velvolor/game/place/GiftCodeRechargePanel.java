/*
 * Lets the player redeem a gift code. layoutUI either shows a phone-verification prompt, when the
 * app requires verification and the player is not verified, or builds the guide text, the code
 * field, a paste button and a submit button. The prompt's callback reruns layoutUI. Submitting
 * runs call, which checks that the field is not empty and sends RECHARGE_BY_GIFT_CODE. On a
 * connected reply it reads the credited amount, alerts with the code and the formatted amount, and
 * clears the field.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.App;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseHandler;
import com.velvolor.util.StringUtil;
import com.velvolor.game.ui.FormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class GiftCodeRechargePanel
        extends VisTable
        implements Callback {
    
    private VisValidatableTextField giftCodeField = new VisValidatableTextField();
    
    private FormValidator validator = new FormValidator(null);
    
    public GiftCodeRechargePanel() {
        layoutUI();
    }
    
    public void layoutUI() {
        CPlayer cp = GU.getCPlayer();
        
        // Returns early, so the form is not built until the prompt's callback runs layoutUI again.
        if (App.phoneVerificationRequired && !cp.isVerified()) {
            UI.addPhoneVerificationRequiredMessage("GIFT_CODE_RECHARGE", this, new Callback() {
                @Override
                public void call()
                        throws Exception {
                    layoutUI();
                }
            });
            return;
        }
        
        // The rule is registered only on the path that builds the form.
        validator.notEmpty(giftCodeField, GU.getString("REQUIRED"));
        
        defaults().space(16f);
        
        Table interactionContent = new VisTable();
        interactionContent.defaults().space(16f);

        addInputControl(interactionContent, "INPUT_GIFT_CODE", giftCodeField)
                .grow();
        interactionContent.add(UI.createTextButton(
                getString("PASTE").toUpperCase(),
                "btn_yellow",
                new Callback() {
            @Override
            public void call()
                    throws Exception {
                // The clipboard contents replace the field's text exactly as they are, without
                // trimming.
                String giftCode = Gdx.app.getClipboard().getContents();
                giftCodeField.setText(giftCode);
            }
        })).size(175f, 66f).row();

        interactionContent.add(UI.createTextButton(
                getString("SUBMIT").toUpperCase(),
                "btn_positive",
                this)).size(175f, 66f);

        // The guide row is added only when this localized string exists and is not empty; its key
        // is used in full, without the panel's prefix.
        String guide = GU.getString("GUIDE.GIFT_CODE_RECHARGE");
        if ((guide != null) && (!guide.isEmpty())) {
            VisLabel l = new VisLabel(guide);
            l.setWrap(true);
            add(l).fillX().row();
        }
        
        add(interactionContent).width(680f);
    }
    
    /**
     * Does not add a label: the localized hint becomes placeholder text, and only when the control
     * is a VisTextField.
     */
    private Cell addInputControl(Table table, String prefix, Actor control) {
        String hint = getString(prefix);
        if (control instanceof VisTextField) {
            VisTextField tf = (VisTextField) control;
            tf.setMessageText(hint);
        }

        return table.add(control).growX();
    }
    
    /**
     * Prefixes keys, so "SUBMIT" resolves to RECHARGE_BY_GIFT_CODE.SUBMIT.
     */
    private String getString(String path) {
        return GU.getString("RECHARGE_BY_GIFT_CODE." + path);
    }
    
    @Override
    public void call()
            throws Exception {
        validator.validate();
        if (validator.isFormInvalid()) {
            return;
        }
        
        OutboundMessage m = new OutboundMessage("RECHARGE_BY_GIFT_CODE");
        // The code is followed by an empty string and a zero long, sent as fixed values.
        m.writeAscii(giftCodeField.getText());
        m.writeAscii("");
        m.writeLong(0);
        
        GU.send(m, new ResponseHandler(){
            @Override
            public boolean handle(InboundMessage msg, boolean connected, String code) 
                    throws Exception {
                
                // The reply body is read only when connected, and the handler returns that same
                // flag.
                if (connected) {
                    long value = msg.readLong();
                    String message = getString("SUCCESS");
                    // The code is read from the field before the field is cleared below, so the
                    // message shows the code that was redeemed.
                    message = StringUtil.replaceAll(message, "$GIFT_CODE$", giftCodeField.getText());
                    message = StringUtil.replaceAll(message, "$VALUE$", StringUtil.formatMoney(value));
                    
                    giftCodeField.setText("");
                    
                    GU.alert(message, 0);
                    GU.getApp();
                }
                
                return connected;
            }
        }, true, true);
    }
}
