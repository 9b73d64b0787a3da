/*
 * Builds a scratch-card recharge form: optional guide text, the serial and pin fields, and a
 * submit button. When the button fires, call() validates the two fields and sends them. A
 * successful reply clears both fields and shows the credited amount.
 */
package com.velvolor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.Artist;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.util.StringUtil;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

/**
 * Recharge with a phone scratch card: its serial and pin, both required. The panel itself is the
 * submit callback.
 * <p>RECHARGE_BY_SC: ascii serial, ascii pin. Reply: long creditedValue.
 */
public class RechargeBySCPanel extends VisTable implements Callback {
    private final VisValidatableTextField serialField = new VisValidatableTextField();
    private final VisValidatableTextField pinField = new VisValidatableTextField();
    private final FormValidator validator = new FormValidator(null);

    public RechargeBySCPanel() {
        validator.notEmpty(serialField, GU.getString("REQUIRED"));
        validator.notEmpty(pinField, GU.getString("REQUIRED"));

        defaults().space(16f);
        String guide = GU.getString("GUIDE.RECHARGE_BY_SC");
        // The guide label is added only when the text is neither null nor empty, so an unset guide
        // leaves just the form.
        if (guide != null && !guide.isEmpty()) {
            VisLabel l = new VisLabel(guide);
            l.setWrap(true);
            add(l).width(680f).row();
        }
        Table form = new VisTable();
        form.defaults().space(16f);
        UI.addInputControl(form, "RECHARGE_BY_SC.SERIAL", serialField).row();
        UI.addInputControl(form, "RECHARGE_BY_SC.PIN", pinField).row();
        add(form).width(680f).row();
        // Passing this makes call() the button's action.
        add(UI.createTextButton(GU.getString("RECHARGE_BY_SC.SUBMIT"), Artist.getActionButtonStyle(), this)).size(175f, 66f);
    }

    @Override
    public void call() throws Exception {
        // validate() refreshes each field's valid state; the checks that follow stop the request
        // whenever the serial or pin is empty.
        validator.validate();
        if (!serialField.isInputValid() || !pinField.isInputValid()) return;
        OutboundMessage m = new OutboundMessage("RECHARGE_BY_SC");
        // Both values are trimmed and written as ASCII with an unsigned short length.
        m.writeAscii(serialField.getText().trim());
        m.writeAscii(pinField.getText().trim());
        GU.send(m, new ResponseProcessor() {
            @Override
            public void process(InboundMessage msg) throws Exception {
                long value = msg.readLong();
                // The fields are cleared only here, on success; a failed reply never reaches
                // process, so the entries stay for correction.
                serialField.setText("");
                pinField.setText("");
                // The long read from the reply is formatted with formatMoney and replaces $VALUE$
                // in the success text.
                GU.alert(StringUtil.replaceAll(GU.getString("RECHARGE_BY_SC.SUCCESS"), "$VALUE$", StringUtil.formatMoney(value)), 0);
            }
        }, true, true);
    }
}
