/*
 * Opens the given URI after substituting player data into it; a null or empty URI does nothing.
 */
package com.velvolor.game.callback;

import com.velvolor.game.GU;

public class OpenCustomizedUriCallback implements Callback {
    private final String uri;

    public OpenCustomizedUriCallback(String uri) {
        this.uri = uri;
    }

    @Override
    public void call() throws Exception {
        if (uri != null && !uri.isEmpty()) {
            GU.openCustomizedURI(GU.replaceCPlayerData(this.uri));
        }
    }
}
