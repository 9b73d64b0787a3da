package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.place.ResetPasswordDialog;

/**
 * Opens the two-step password reset for a login name (may be empty; the dialog lets it be typed).
 */
public class ResetPasswordCallback implements Callback {
    private final String loginName;

    public ResetPasswordCallback(String loginName) {
        this.loginName = loginName;
    }

    @Override
    public void call() throws Exception {
        GU.showDialog(new ResetPasswordDialog(loginName, GU.getString("RESET_PASSWORD"), true));
    }
}
