package com.velvolor.game.network;

/**
 * Receives the server's reply to a request sent with AbstractWebSocketClient.send, on the GL
 * thread. msg is null when no reply came (timeout or lost connection). Returns true when the reply
 * was dealt with here; a failed reply that was not is shown by DefaultResponseHandler.
 */
@FunctionalInterface
public interface ResponseHandler {
    boolean handle(InboundMessage msg, boolean success, String error) throws Exception;
}
