/*
 * Shows a form prefilled from the current CPlayer's full name and gender, requires a non-empty
 * name, and sends REFINE_PROFILE. Only after the server replies are the new values copied into the
 * CPlayer and the dialog hidden. The two checkboxes share one ButtonGroup, so they act as a single
 * gender choice.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.CPlayer;
import com.velvolor.game.GU;
import com.velvolor.game.UI;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

/**
 * Asks the player for the display name and gender the server wants completed (the login reply's
 * refineProfile flag, vh://refineProfile).
 * <p>REFINE_PROFILE: string fullName, byte male (1 = male). Nothing is read from the reply.
 */
public class RefineProfileCallback implements Callback {
    @Override
    public void call() throws Exception {
        // Captured once, so the prefill, the request and the local update all use the same player
        // object.
        final CPlayer cPlayer = GU.getCPlayer();
        GU.showDialog(new AppDialog(GU.getString("REFINE_PROFILE"), true) {
            private final VisValidatableTextField fullNameField = new VisValidatableTextField(cPlayer.getFullName());
            private final VisCheckBox male = new VisCheckBox(GU.getString("MALE"));
            private final VisCheckBox female = new VisCheckBox(GU.getString("FEMALE"));
            // No button is tied to this validator, so the UPDATE action calls validate() itself
            // before reading the field.
            private final FormValidator validator = new FormValidator(null);

            @Override
            protected void createUI(Table content) {
                validator.notEmpty(fullNameField, GU.getString("REQUIRED"));
                // One ButtonGroup makes checking one box uncheck the other, so a single gender
                // stays selected once the next line checks the current one.
                new ButtonGroup<>(male, female);
                (cPlayer.isMale() ? male : female).setChecked(true);
                UI.addInputControl(content, "FULL_NAME", fullNameField).row();
                Table gender = new VisTable();
                gender.defaults().space(32f);
                gender.add(male);
                gender.add(female);
                content.add(gender).colspan(2).row();
                addButton("UPDATE", 1, () -> {
                    cancel();
                    validator.validate();
                    // With an empty name the action stops here and nothing is sent.
                    if (!fullNameField.isInputValid()) return;
                    final String fullName = fullNameField.getText().trim();
                    OutboundMessage request = new OutboundMessage("REFINE_PROFILE");
                    request.writeString(fullName);
                    request.writeByte((byte) (male.isChecked() ? 1 : 0));
                    GU.send(request, new ResponseProcessor() {
                        @Override
                        public void process(InboundMessage response) {
                            // The local player changes only when process runs on a reply; until
                            // then the old name and gender stay. male.isChecked() is read again
                            // here, after the round trip.
                            cPlayer.setFullName(fullName);
                            cPlayer.setMale(male.isChecked());
                            hide();
                        }
                    }, true, true);
                });
            }
        });
    }
}
