package com.velvolor.game.callback;

import com.velvolor.game.GU;

/**
 * Switches the language. The open menu is closed (its caller opens it again with the new texts)
 * and, when the locale really changed, the current place is reloaded so it is rebuilt in the new
 * language.
 */
public class ChangeLocaleCallback implements Callback {
    private final String locale;

    public ChangeLocaleCallback(String locale) {
        this.locale = locale;
    }

    @Override
    public void call() throws Exception {
        GU.closeLastWindow();
        if (GU.getApp().changeLocale(locale, true) && GU.currentPlace != null) {
            GU.currentPlace.reload();
        }
    }
}
