/*
 * Each call builds a new BuyAvatarDialog and passes it to GU.showDialog, keeping no state.
 */
package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.place.BuyAvatarDialog;

/**
 * Opens the avatar shop.
 */
public class BuyAvatarCallback implements Callback {
    @Override
    public void call() throws Exception {
        GU.showDialog(new BuyAvatarDialog());
    }
}
