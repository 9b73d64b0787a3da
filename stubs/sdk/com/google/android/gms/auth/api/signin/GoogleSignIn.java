// Stand-in for Google Sign-In's GoogleSignIn (the SDK is not served here).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/** Google sign-in: nobody is signed in unless a test sets {@link #testAccount}. */
public class GoogleSignIn {
    /** The account every sign-in gives; null: sign-in fails. */
    public static volatile GoogleSignInAccount testAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = testAccount;
        return new Task<>(account, account == null ? new ApiException("Not signed in") : null);
    }
}
