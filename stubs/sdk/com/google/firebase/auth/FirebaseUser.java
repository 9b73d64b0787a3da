// Stand-in for Firebase Auth's FirebaseUser (the SDK is not served here).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

/** A user signed in by phone; its ID token is its verified phone number. */
public class FirebaseUser {
    private final String phoneNumber;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDisplayName() {
        return null;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return new Task<>(new GetTokenResult(phoneNumber), null);
    }
}
