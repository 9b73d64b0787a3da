/*
 * Each call builds a new ChangePasswordDialog and hands it to GU.showDialog; the callback keeps no
 * state.
 */
package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.place.ChangePasswordDialog;

/**
 * Opens the change password dialog.
 */
public class ChangePasswordCallback implements Callback {
    @Override
    public void call() throws Exception {
        GU.showDialog(new ChangePasswordDialog());
    }
}
