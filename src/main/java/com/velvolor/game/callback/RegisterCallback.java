/*
 * Shows the registration dialog, titled by the localized "REGISTER" string, through GU's dialog
 * display.
 */
package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.place.RegisterDialog;

public class RegisterCallback implements Callback {
    public RegisterCallback() {
    }

    @Override
    public void call() throws Exception {
        GU.showDialog(new RegisterDialog(GU.getString("REGISTER"), true, null));
    }
}
