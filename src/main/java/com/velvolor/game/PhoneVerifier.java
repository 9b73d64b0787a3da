package com.velvolor.game;

import com.velvolor.game.callback.ArgCallback;

import java.util.Map;

/**
 * Verifies the player's phone number before a sensitive action. The callback gets the proof to
 * send to the server, or null or "" when the player gave up.
 */
public interface PhoneVerifier {
    /**
     * @param details label/value lines shown with the title, or null
     * @param presetPhoneNumber a number fixed in advance, or null to let the player enter one
     */
    void verify(String title, Map details, String presetPhoneNumber, ArgCallback<String> callback);
}
