package com.velvolor.game.callback;

import com.velvolor.game.place.HighLowBetDialog;

/**
 * Shows the high/low statistics table (HL_BET.LIST_STATS, the request of
 * ShowHighLowRemoteDataCallback).
 */
public class ShowHighLowStatsCallback extends ShowHighLowRemoteDataCallback {
    public ShowHighLowStatsCallback(HighLowBetDialog dialog) {
        super(dialog, "LIST_STATS");
    }
}
