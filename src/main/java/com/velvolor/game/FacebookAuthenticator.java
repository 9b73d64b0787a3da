package com.velvolor.game;

/**
 * The platform's Facebook login and sharing.
 */
public interface FacebookAuthenticator {
    void login(FacebookAuthenticatorCallback callback);

    void logout();

    void shareLink(String url, String quote);

    /**
     * Shares a PNG image.
     */
    void shareScreenShot(byte[] png);
}
