package com.velvolor.game.callback;

import com.velvolor.game.GU;

/**
 * Opens the WITHDRAW part of the market config (Children.WITHDRAW) on its own; args pick the tab
 * at each depth (vh://showWithdraw/a,b).
 */
public class ShowWithdrawCallback implements Callback {
    private final String[] args;

    public ShowWithdrawCallback(String[] args) {
        this.args = args;
    }

    @Override
    public void call() throws Exception {
        new ShowDynamicDialogCallback(GU.getApp().marketConfig.getChild("Children.WITHDRAW"), args).call();
    }
}
