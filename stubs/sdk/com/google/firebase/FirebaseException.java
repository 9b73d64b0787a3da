// Stand-in for Firebase's FirebaseException (the SDK is not served here).
package com.google.firebase;

/** A failed Firebase call. */
public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
