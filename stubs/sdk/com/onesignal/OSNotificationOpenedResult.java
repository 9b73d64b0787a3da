// Stand-in for the OneSignal SDK's OSNotificationOpenedResult (the SDK is not served here).
package com.onesignal;

/** A notification the user opened. */
public class OSNotificationOpenedResult {
    private final OSNotification notification;

    public OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
