package com.velvolor.game.callback;

/**
 * An action with no argument, run by buttons, dialogs, timers and the server message handlers.
 */
@FunctionalInterface
public interface Callback {
    void call() throws Exception;
}
