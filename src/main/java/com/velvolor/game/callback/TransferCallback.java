package com.velvolor.game.callback;

import com.velvolor.game.GU;

/**
 * Opens the TRANSFER part of the market config (Children.TRANSFER, a Transfer panel) with the
 * recipient filled in: the nick name, or the id when no nick name is given.
 */
public class TransferCallback implements Callback {
    private final Long toId;
    private final String toNickName;

    public TransferCallback(Long toId, String toNickName) {
        this.toId = toId;
        this.toNickName = toNickName;
    }

    @Override
    public void call() throws Exception {
        String recipient = toNickName != null && !toNickName.isEmpty() ? toNickName
                : toId != null && toId > 0 ? String.valueOf(toId) : null;
        new ShowDynamicDialogCallback(GU.getApp().marketConfig.getChild("Children.TRANSFER"),
                recipient == null ? null : new String[]{recipient}).call();
    }
}
