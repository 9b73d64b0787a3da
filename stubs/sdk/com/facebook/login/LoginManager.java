// Stand-in for the Facebook SDK's LoginManager (the SDK is not served here).
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/** Facebook login: cancelled unless a test sets {@link #testAccessToken}; the callback is told at once. */
public class LoginManager {
    /** The access token every login gives; null: the login is cancelled. */
    public static volatile String testAccessToken;
    private static final LoginManager instance = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (testAccessToken == null) {
            callback.onCancel();
            return;
        }
        AccessToken token = new AccessToken(testAccessToken);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
