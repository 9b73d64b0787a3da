package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.place.IM;

/**
 * Opens the private messages; a non-null recipient prefills the send field. While the messages
 * are open, only the recipient changes.
 */
public class IMCallback implements Callback {
    private final String recipient;

    public IMCallback(String recipient) {
        this.recipient = recipient;
    }

    @Override
    public void call() throws Exception {
        if (IM.instance == null) {
            GU.showDialog(new IM(recipient));
        } else if (recipient != null) {
            IM.instance.setRecipient(recipient);
        }
    }
}
