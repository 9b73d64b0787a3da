package com.velvolor.game.network;

import com.velvolor.game.GU;

/**
 * Reads nothing from a reply; a failure's error text is shown in the app's alert.
 */
public class DefaultResponseHandler implements ResponseHandler {

    @Override
    public boolean handle(InboundMessage msg, boolean success, String error) {
        if (!success) {
            GU.alert(error, 0);
        }
        return true;
    }
}
