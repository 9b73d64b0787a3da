// Stand-in for the Play Install Referrer library's ReferrerDetails (not served here).
package com.android.installreferrer.api;

/** The referrer the app was installed with. */
public class ReferrerDetails {
    private final String installReferrer;

    ReferrerDetails(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }
}
