// Stand-in for the Play Install Referrer library's InstallReferrerClient (not served here).
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

/** Reads the install referrer: not supported here unless a test sets {@link #testReferrer}. */
public class InstallReferrerClient {
    /** The referrer the store gives; null: the feature is not supported. */
    public static volatile String testReferrer;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        listener.onInstallReferrerSetupFinished(testReferrer == null
                ? InstallReferrerResponse.FEATURE_NOT_SUPPORTED : InstallReferrerResponse.OK);
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        return new ReferrerDetails(testReferrer);
    }

    public void endConnection() {
    }

    public static class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    /** The codes a connection ends with. */
    public static class InstallReferrerResponse {
        public static final int OK = 0, SERVICE_UNAVAILABLE = 1, FEATURE_NOT_SUPPORTED = 2;
    }
}
