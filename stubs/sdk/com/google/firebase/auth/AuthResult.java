// Stand-in for Firebase Auth's AuthResult (the SDK is not served here).
package com.google.firebase.auth;

/** The outcome of a sign-in: the signed-in user. */
public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
