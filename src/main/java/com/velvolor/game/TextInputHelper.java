package com.velvolor.game;

import com.velvolor.game.callback.ArgCallback;

/**
 * The platform's native text prompt.
 */
public interface TextInputHelper {
    /**
     * Asks for a text, starting from text; the callback gets what was entered.
     */
    void prompt(String message, String text, boolean password, ArgCallback<String> callback);
}
