package com.velvolor.game.callback;

import com.velvolor.game.App;
import com.velvolor.game.GU;

/**
 * Logs in again with the last login method that succeeded (the Gate's RECONNECT button).
 */
public class ReconnectCallback implements Callback {
    @Override
    public void call() throws Exception {
        ((App) GU.getApp()).reconnect();
    }
}
