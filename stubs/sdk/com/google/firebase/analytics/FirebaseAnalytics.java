// Stand-in for Firebase Analytics' FirebaseAnalytics (the SDK is not served here).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Analytics: the events it is given are kept in {@link #events}, in order, for tests to read. */
public class FirebaseAnalytics {
    public record Event(String name, Bundle params) {
    }

    public static final List<Event> events = new CopyOnWriteArrayList<>();
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Event(name, params));
    }
}
