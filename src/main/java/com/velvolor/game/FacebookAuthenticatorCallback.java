package com.velvolor.game;

/**
 * The end of a Facebook login: the access token, or null when it was cancelled or failed.
 */
public interface FacebookAuthenticatorCallback {
    void onSuccess(String accessToken);
}
