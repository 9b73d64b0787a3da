package com.velvolor.game.network;

/**
 * Handles a message the server sends on its own (a push, or a request such as GET_LOCAL_STORAGE),
 * registered by command name with AbstractWebSocketClient.registerHandler. Called on the GL thread.
 */
public interface RequestHandler {
    void handle(String command, InboundMessage msg) throws Exception;
}
