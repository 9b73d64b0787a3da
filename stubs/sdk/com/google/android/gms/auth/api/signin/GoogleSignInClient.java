// Stand-in for Google Sign-In's GoogleSignInClient (the SDK is not served here).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/** Signs in with {@link GoogleSignIn#testAccount}, or fails when no test set one. */
public class GoogleSignInClient {
    public Task<GoogleSignInAccount> silentSignIn() {
        return GoogleSignIn.getSignedInAccountFromIntent(null);
    }

    /** The interactive sign-in screen's intent; its result is read by getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.SIGN_IN");
    }

    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
