package com.velvolor.game.ui;

/**
 * A place's chat box, as Place sees it: shown on demand, fed with the lines of its channel.
 */
public interface IChatBox {

    void show() throws Exception;

    boolean hasParent();

    byte getCurrentChannelType();

    void addLine(long time, String sender, String message, boolean highlight, boolean scroll);
}
