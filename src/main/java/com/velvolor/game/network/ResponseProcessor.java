package com.velvolor.game.network;

/**
 * A ResponseHandler that only processes successful replies; a failure is left to
 * DefaultResponseHandler.
 */
public abstract class ResponseProcessor implements ResponseHandler {

    public abstract void process(InboundMessage msg) throws Exception;

    @Override
    public boolean handle(InboundMessage msg, boolean success, String error) throws Exception {
        if (success) {
            process(msg);
        }
        return success;
    }
}
