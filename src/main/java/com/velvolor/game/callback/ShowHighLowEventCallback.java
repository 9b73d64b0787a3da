package com.velvolor.game.callback;

import com.velvolor.game.place.HighLowBetDialog;

/**
 * Shows the high/low event table (HL_BET.LIST_EVENT, the request of
 * ShowHighLowRemoteDataCallback).
 */
public class ShowHighLowEventCallback extends ShowHighLowRemoteDataCallback {
    public ShowHighLowEventCallback(HighLowBetDialog dialog) {
        super(dialog, "LIST_EVENT");
    }
}
