// Stand-in for Google Sign-In's GoogleSignInOptions (the SDK is not served here).
package com.google.android.gms.auth.api.signin;

/** What a Google sign-in asks for; the stand-in sign-in needs none of it. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
