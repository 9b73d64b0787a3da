// Stand-in for the Play Install Referrer library's InstallReferrerStateListener (not served here).
package com.android.installreferrer.api;

/** Told how a connection to the install referrer service went. */
public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
