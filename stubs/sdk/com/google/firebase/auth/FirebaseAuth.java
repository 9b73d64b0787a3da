// Stand-in for Firebase Auth's FirebaseAuth (the SDK is not served here).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;

/** Signs in with a phone credential whose code is the one {@link PhoneAuthProvider#testCode} sent. */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String code = PhoneAuthProvider.testCode;
        if (code == null || !code.equals(credential.code)) {
            return new Task<>(null, new FirebaseException("The verification code is invalid"));
        }
        currentUser = new FirebaseUser(credential.verificationId);
        return new Task<>(new AuthResult(currentUser), null);
    }
}
