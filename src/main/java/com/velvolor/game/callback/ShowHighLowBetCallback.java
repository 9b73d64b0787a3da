/*
 * Opens the high-low bet dialog through NakedDialog. When anonymous play is not allowed and the
 * player is logged in anonymously, it runs the login callback instead and returns without opening
 * the dialog.
 */
package com.velvolor.game.callback;

import com.velvolor.game.App;
import com.velvolor.game.GU;
import com.velvolor.game.place.HighLowBetDialog;
import com.velvolor.game.ui.NakedDialog;

public class ShowHighLowBetCallback implements Callback {
    @Override
    public void call() throws Exception {
        if (!App.allowAnonymousPlay && ((App) GU.getApp()).isLoggedInAnonymous()) {
            new ShowLoginCallback().call();
            return;
        }
        NakedDialog.show(HighLowBetDialog.class, new NakedDialog.NakedDialogFactory<HighLowBetDialog>() {
            @Override
            public HighLowBetDialog create() {
                return new HighLowBetDialog();
            }
        }, null);

    }
}
