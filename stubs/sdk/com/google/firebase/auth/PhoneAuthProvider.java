// Stand-in for Firebase Auth's PhoneAuthProvider (the SDK is not served here).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/**
 * Phone verification. No SMS goes out here: verification fails unless a test sets {@link #testCode},
 * which then counts as sent to the number (the verification id is the number).
 */
public class PhoneAuthProvider {
    /** The code every "sent" SMS holds; null: SMS verification is not available. */
    public static volatile String testCode;

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        if (testCode == null) {
            options.callbacks.onVerificationFailed(new FirebaseException("SMS verification is not available"));
        } else {
            options.callbacks.onCodeSent(options.phoneNumber, new ForceResendingToken());
        }
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /** Lets a code be sent again to the same number. */
    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
