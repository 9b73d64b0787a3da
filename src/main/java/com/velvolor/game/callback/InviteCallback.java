package com.velvolor.game.callback;

import com.velvolor.game.GU;

/**
 * Invites a player to the current table (INVITE_REQ, with the per-player cooldown of
 * AbstractApp.sendInvitation).
 */
public class InviteCallback implements Callback {
    private final long playerId;

    public InviteCallback(long playerId) {
        this.playerId = playerId;
    }

    @Override
    public void call() throws Exception {
        GU.getApp().sendInvitation(playerId);
    }
}
