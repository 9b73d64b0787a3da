package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.place.SelectLoginMethodDialog;

/**
 * Shows the login method picker (Facebook, Google, device id or password).
 */
public class ShowLoginCallback implements Callback {
    @Override
    public void call() throws Exception {
        GU.showDialog(new SelectLoginMethodDialog());
    }
}
