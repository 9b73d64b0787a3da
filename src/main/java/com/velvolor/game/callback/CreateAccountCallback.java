package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.place.RegisterDialog;

/**
 * Gives the current account (device id or social login) a login name and password, through the
 * registration form sending CREATE_ACCOUNT (same fields as REGISTER) instead of REGISTER.
 */
public class CreateAccountCallback implements Callback {
    @Override
    public void call() throws Exception {
        GU.showDialog(new RegisterDialog(GU.getString("CREATE_ACCOUNT"), true, null) {
            @Override
            protected String getCommand() {
                return "CREATE_ACCOUNT";
            }
        });
    }
}
