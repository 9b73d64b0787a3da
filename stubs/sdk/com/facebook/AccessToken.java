// Stand-in for the Facebook SDK's AccessToken (the SDK is not served here).
package com.facebook;

/** A login's access token; the current one is set by a successful login and cleared by a logout. */
public class AccessToken {
    private static volatile AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /** Hands back the current token, or fails when nobody is logged in. */
    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        AccessToken token = current;
        if (token == null) {
            callback.OnTokenRefreshFailed(new FacebookException("No current access token"));
        } else {
            callback.OnTokenRefreshed(token);
        }
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
