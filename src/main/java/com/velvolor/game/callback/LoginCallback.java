/*
 * Saves or clears the remembered login in the "login" preferences, then starts a nickname login
 * with the given credentials. With rememberMe set, the name and password are stored encrypted
 * through GU's crypto helper; otherwise both keys are removed and the flag is stored as false.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.velvolor.game.GU;

public class LoginCallback implements Callback {
    private final String userName;
    private final String password;
    private final boolean rememberMe;

    public LoginCallback(String userName, String password, boolean rememberMe) {
        this.userName = userName;
        this.password = password;
        this.rememberMe = rememberMe;
    }

    @Override
    public void call() throws Exception {
        Preferences prefs = Gdx.app.getPreferences("login");
        if (rememberMe) {
            prefs.putString("nickName", GU.getCrypto().encrypt(userName));
            prefs.putString("password", GU.getCrypto().encrypt(password));
            prefs.putBoolean("rememberMe", true);
        } else {
            prefs.remove("nickName");
            prefs.remove("password");
            prefs.putBoolean("rememberMe", false);
        }
        // Flushing before the login call means the stored choice is already written even if the
        // login call throws.
        prefs.flush();
        GU.getApp().loginByNickName(userName, password, null);
    }
}
