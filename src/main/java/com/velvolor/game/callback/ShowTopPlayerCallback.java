/*
 * Each call shows a new TopPlayerTabbedDialog built with the "TOP_PLAYER" key; no state is kept
 * between calls.
 */
package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.place.TopPlayerTabbedDialog;

public class ShowTopPlayerCallback implements Callback
{
    @Override
    public void call() throws Exception
    {
        GU.showDialog(new TopPlayerTabbedDialog("TOP_PLAYER"));
    }
}
