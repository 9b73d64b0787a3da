package com.velvolor.game.callback;

import com.velvolor.game.place.CPlayerProfileTabbedDialog;

/**
 * Opens the current player's profile dialog on a tab; null opens the PROFILE tab.
 */
public class ShowCPlayerProfileCallback implements Callback {
    private final String tab;

    public ShowCPlayerProfileCallback(String tab) {
        this.tab = tab;
    }

    @Override
    public void call() throws Exception {
        CPlayerProfileTabbedDialog.show(tab == null ? "PROFILE" : tab);
    }
}
