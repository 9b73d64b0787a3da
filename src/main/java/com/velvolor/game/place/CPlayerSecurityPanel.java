/*
 * Shows the current player's phone-verification status and a button to activate or change the
 * phone number. Construction calls init, which sends a PLAYER_PROFILE request; the reply handler
 * reads a phone string and a verified flag and passes them to layoutUI, which rebuilds the panel.
 * The panel has no children until that reply arrives. Both button callbacks receive a shared
 * callback that hides the open profile dialog, if there is one.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.velvolor.dic.Dic;
import com.velvolor.game.App;
import com.velvolor.game.Artist;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.ActivatePhoneCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.callback.ChangePhoneCallback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class CPlayerSecurityPanel extends VisTable {
    
    public CPlayerSecurityPanel() 
            throws Exception {
        init();
    }
    
    /**
     * Can be called again to refresh, because layoutUI clears the children before it adds new
     * ones.
     */
    public void init()
            throws Exception {
        OutboundMessage m = new OutboundMessage("PLAYER_PROFILE");
        m.writeLong(GU.getCPlayer().getId());
        // The -3 byte and the empty string are sent as they are; the reply handler below expects
        // the fields this request returns.
        m.writeByte((byte) -3);
        m.writeAscii("");
        
        GU.send(m, new ResponseProcessor() {
            @Override
            public void process(InboundMessage msg) throws Exception {
                // Reads must follow the reply's field order: the ASCII phone first, then a byte
                // where only 1 counts as verified.
                String phone = msg.readAscii();
                boolean verified = msg.readByte() == 1;
                layoutUI(phone, verified);
            }
        }, true, true);
    }
    
    private void layoutUI(String phone, boolean verified) {
        clearChildren();
        pad(16f).defaults().space(16f);
        
        if (verified) {
            String msg = getString("VERIFIED_PHONE_NUMBER");
            
            // Mask all but the last four digits.
            StringBuilder sb = new StringBuilder();
            // Example: "1234567890" (10 characters) becomes six asterisks followed by "7890"; a
            // phone of four or fewer characters is shown unmasked.
            if (phone.length() > 4) {
                for (int i = 0; i < phone.length() - 4; i++) {
                    sb.append("*");
                }
                sb.append(phone.substring(phone.length() - 4));
            } else {
                sb = new StringBuilder(phone);
            }
            
            msg = StringUtil.replaceAll(msg, "$phoneNumber$", sb.toString());
            
            VisLabel l = new VisLabel(msg, "m-medium");
            l.setAlignment(Align.center);
            l.setWrap(true);
            add(l).width(800f).row();
        } else {
            String guide = getString("GUIDE");
            VisLabel l = new VisLabel(guide, "m-medium");
            l.setAlignment(Align.center);
            l.setWrap(true);
            add(l).width(800f).row();
        }
        
        // Passed to whichever callback the button gets; it closes the profile dialog through its
        // static instance and does nothing when that instance is null.
        Callback visitCallback = ()->{
            CPlayerProfileTabbedDialog dialog = CPlayerProfileTabbedDialog.instance;
            if (dialog != null) {
                dialog.hide();
            }
        };
        
        // Verified players get the change flow, which receives the full unmasked phone; other
        // players get the activation flow.
        Callback btnCallback = (verified? 
                new ChangePhoneCallback(visitCallback, phone)
                : new ActivatePhoneCallback(visitCallback));
        VisTextButton b = UI.createTextButton(
                getString(verified ? "CHANGE" : "ACTIVATE"),
                Artist.getActionButtonStyle(),
                btnCallback);
        // The bonus tag only goes on the activate button, and only once app data is loaded;
        // addBonusTag skips a null or empty ActivationBonus value.
        if (!verified) {
            Dic cfg = App.appData;
            if (cfg != null) {
                addBonusTag(b, cfg.getString("ActivationBonus"));
            }
        }
        add(b).size(280f, 92.4f);
    }
    
    /**
     * Builds a badge with a "Bonus" title row spanning two columns, then the amount label and a
     * currency icon side by side, and attaches it to the button.
     */
    private void addBonusTag(Button b, String bonus) {
        if (bonus != null && !bonus.isEmpty()) {
            Drawable dr = GU.getDrawable("bg_tag");
            Table tag = new VisTable()
                    .background(dr);
            
            VisLabel titleLb = new VisLabel("Bonus", "tiny");
            tag.add(titleLb).colspan(2).pad(-12f, 0f, -4f, 0f).row();
            
            Label lb = new VisLabel(bonus, "n-b-medium-yellow");
            lb.setFontScale(0.5f, 0.6f);
            tag.add(lb);
            
            Drawable icon = GU.getDrawable("ic_currency_" + 0);
            float h = 24f;
            // Keeps the icon's aspect ratio at a height of 24; for example, a 32x48 minimum size
            // gives a width of 16.
            float w = h * icon.getMinWidth() / icon.getMinHeight();
            tag.add(new VisImage(icon)).size(w, h).padBottom(-2f);
            
            // The cell takes the tag background's minimum size, and the negative top and right
            // pads let the badge stick out past the button's top-right edge.
            b.add(tag).size(dr.getMinWidth(), dr.getMinHeight())
                    .pad(-20f, 0f, 0f, -4f);
        }
    }
    
    /**
     * Prefixes every key, so "GUIDE" resolves to CPLAYER_SECURITY.GUIDE.
     */
    private static String getString(String path) {
        return GU.getString("CPLAYER_SECURITY." + path);
    }
    
}
