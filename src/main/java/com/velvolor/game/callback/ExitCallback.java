package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.place.Gate;
import com.velvolor.game.place.Place;

/**
 * The place's back button: closes the current place, which goes back to its parent, or exits the
 * app from a root place.
 */
public class ExitCallback implements Callback {
    @Override
    public void call() throws Exception {
        Place place = GU.currentPlace;
        if (place == null) return;
        // The Gate has no connection to ask the server for a parent place, so it exits at once.
        if (place instanceof Gate) {
            place.doClose(null, false);
        } else {
            place.close(null, false);
        }
    }
}
