package com.velvolor.game.callback;

import com.velvolor.game.App;
import com.velvolor.game.GU;

/**
 * Base of the callbacks that open a slot-style mini-game: an anonymous player is sent to login
 * unless anonymous play is allowed, otherwise the subclass shows its game.
 */
public abstract class ShowSlotGameCallback implements Callback {
    @Override
    public void call() throws Exception {
        if (!App.allowAnonymousPlay && ((App) GU.getApp()).isLoggedInAnonymous()) {
            new ShowLoginCallback().call();
            return;
        }
        showSlotGame();
    }

    protected abstract void showSlotGame() throws Exception;
}
