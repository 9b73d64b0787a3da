package com.velvolor.game.callback;

import com.velvolor.game.GU;

/**
 * Opens the RECHARGE part of the market config (Children.RECHARGE) on its own; args pick the tab
 * at each depth (vh://showRecharge/a,b).
 */
public class ShowRechargeCallback implements Callback {
    private final String[] args;

    public ShowRechargeCallback(String[] args) {
        this.args = args;
    }

    @Override
    public void call() throws Exception {
        new ShowDynamicDialogCallback(GU.getApp().marketConfig.getChild("Children.RECHARGE"), args).call();
    }
}
