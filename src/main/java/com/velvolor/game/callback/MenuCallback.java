package com.velvolor.game.callback;

import com.velvolor.game.GU;

/**
 * Opens the settings menu of the current place.
 */
public class MenuCallback implements Callback {
    @Override
    public void call() throws Exception {
        if (GU.currentPlace != null) {
            GU.currentPlace.showMenu();
        }
    }
}
