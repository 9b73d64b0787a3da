package com.velvolor.game.callback;

import com.velvolor.game.GU;
import com.velvolor.game.network.DefaultResponseHandler;
import com.velvolor.game.network.OutboundMessage;

/**
 * The table owner removes a seated player.
 * <p>KICK_REQ: long playerId. Nothing is read from the reply.
 */
public class KickCallback implements Callback {
    private final long playerId;

    public KickCallback(long playerId) {
        this.playerId = playerId;
    }

    @Override
    public void call() throws Exception {
        OutboundMessage request = new OutboundMessage("KICK_REQ");
        request.writeLong(playerId);
        GU.send(request, new DefaultResponseHandler(), true, true);
        // The kick button sits in the player's profile dialog, which is closed.
        GU.closeLastWindow();
    }
}
