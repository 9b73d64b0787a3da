package com.velvolor.game;

/**
 * The end of a Google sign-in: the account's data, or a null id when it failed.
 */
public interface GoogleAuthenticatorCallback {
    void onSuccess(String id, String nickname, String displayName, String gender, String birthday,
                   String photo, String aboutMe, String email, String scope, String accessToken);
}
