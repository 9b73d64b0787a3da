package com.velvolor.game.callback;

/**
 * An action that receives one value, such as a loaded text, a reply or the player's choice.
 */
@FunctionalInterface
public interface ArgCallback<T> {
    void call(T value) throws Exception;
}
