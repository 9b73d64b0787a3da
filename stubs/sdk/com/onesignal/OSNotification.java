// Stand-in for the OneSignal SDK's OSNotification (the SDK is not served here).
package com.onesignal;

import org.json.JSONObject;

/** A push notification and the additional data it carries. */
public class OSNotification {
    private final JSONObject additionalData;

    public OSNotification(JSONObject additionalData) {
        this.additionalData = additionalData;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
