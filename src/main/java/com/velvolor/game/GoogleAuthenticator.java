package com.velvolor.game;

/**
 * The platform's Google sign-in.
 */
public interface GoogleAuthenticator {
    void login(GoogleAuthenticatorCallback callback);

    void logout();
}
