package com.velvolor.game.callback;

import com.velvolor.game.GU;

/**
 * Opens the shop built from the market config of the login reply; args pick the tab at each
 * depth (vh://showMarket).
 */
public class ShowMarketCallback implements Callback {
    private final String[] args;

    public ShowMarketCallback(String[] args) {
        this.args = args;
    }

    @Override
    public void call() throws Exception {
        new ShowDynamicDialogCallback(GU.getApp().marketConfig, args).call();
    }
}
