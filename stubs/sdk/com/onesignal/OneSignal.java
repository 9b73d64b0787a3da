// Stand-in for the OneSignal SDK's OneSignal (the SDK is not served here).
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Push notifications. No push service here: it keeps the app id, external user id and tags it is
 * given, for tests to read, and a test opens a notification with {@link #openNotification}.
 */
public class OneSignal {
    public static volatile String appId, externalUserId;
    public static final Map<String, String> tags = new ConcurrentHashMap<>();
    private static volatile OSNotificationOpenedHandler notificationOpenedHandler;

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public static void initWithContext(Context context) {
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        notificationOpenedHandler = handler;
    }

    public static void setExternalUserId(String id) {
        externalUserId = id;
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    /** Tells the opened handler that the user opened a notification carrying this additional data. */
    public static void openNotification(JSONObject additionalData) {
        notificationOpenedHandler.notificationOpened(new OSNotificationOpenedResult(new OSNotification(additionalData)));
    }
}
