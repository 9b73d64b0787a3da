// Stand-in for Google Sign-In's GoogleSignInAccount (the SDK is not served here).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/** A signed-in Google account, as a test gives it to {@link GoogleSignIn#testAccount}. */
public class GoogleSignInAccount {
    private final String id, displayName, email, idToken;
    private final Uri photoUrl;

    public GoogleSignInAccount(String id, String displayName, String email, Uri photoUrl, String idToken) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getIdToken() {
        return idToken;
    }
}
