// Stand-in for Google Play services' ApiException (the SDK is not served here).
package com.google.android.gms.common.api;

/** A failed call to a Play services API. */
public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
