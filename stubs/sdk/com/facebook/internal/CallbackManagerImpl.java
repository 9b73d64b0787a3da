// Stand-in for the Facebook SDK's CallbackManagerImpl (the SDK is not served here).
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

/** The stand-in login opens no activity (LoginManager tells its callback at once), so no result is pending. */
public class CallbackManagerImpl implements CallbackManager {
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** The request codes of Facebook's activities. */
    public enum RequestCodeOffset {
        Login;

        public int toRequestCode() {
            return 64100 + ordinal();
        }
    }
}
