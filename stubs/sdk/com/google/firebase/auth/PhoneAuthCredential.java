// Stand-in for Firebase Auth's PhoneAuthCredential (the SDK is not served here).
package com.google.firebase.auth;

/** A verification id (the phone number the code went to) with the code the user entered. */
public class PhoneAuthCredential {
    final String verificationId, code;

    PhoneAuthCredential(String verificationId, String code) {
        this.verificationId = verificationId;
        this.code = code;
    }
}
