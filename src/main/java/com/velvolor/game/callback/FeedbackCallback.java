/*
 * Builds a one-off feedback dialog whose SEND button sends the trimmed text as FEEDBACK if any
 * remains. The server's reply shows a thanks alert and hides the dialog.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.velvolor.game.GU;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisTextArea;

/**
 * A form that sends the player's feedback to the operator.
 * <p>FEEDBACK: string content. Nothing is read from the reply.
 */
public class FeedbackCallback implements Callback {
    @Override
    public void call() throws Exception {
        GU.showDialog(new AppDialog(GU.getString("FEEDBACK"), true) {
            // The field is created with the dialog, so createUI lays out the same field that SEND
            // later reads.
            private final VisTextArea contentArea = new VisTextArea("");

            @Override
            protected void createUI(Table content) {
                contentArea.setMessageText(GU.getString("FEEDBACK.HINT"));
                content.add(contentArea).size(680f, 240f).row();
                addButton("SEND", 1, () -> {
                    cancel();
                    // trim() makes input of only spaces or newlines count as empty, so no request
                    // is sent; for example "  hi " is sent as "hi".
                    String text = contentArea.getText().trim();
                    if (text.isEmpty()) return;
                    OutboundMessage request = new OutboundMessage("FEEDBACK");
                    request.writeString(text);
                    GU.send(request, new ResponseProcessor() {
                        @Override
                        public void process(InboundMessage response) {
                            GU.alert(GU.getString("FEEDBACK.THANKS"), 0);
                            // The dialog is hidden only here, after the server answers, and not
                            // when SEND is pressed.
                            hide();
                        }
                    }, true, true);
                });
                addButton("CANCEL", 0, null);
            }
        });
    }
}
