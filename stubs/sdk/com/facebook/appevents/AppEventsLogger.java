// Stand-in for the Facebook SDK's AppEventsLogger (the SDK is not served here).
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** App events: the events it is given are kept in {@link #events}, in order, for tests to read. */
public class AppEventsLogger {
    /** An event; valueToSum and params are null when not given. */
    public record Event(String name, Double valueToSum, Bundle params) {
    }

    public static final List<Event> events = new CopyOnWriteArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        events.add(new Event(eventName, null, null));
    }

    public void logEvent(String eventName, double valueToSum) {
        events.add(new Event(eventName, valueToSum, null));
    }

    public void logEvent(String eventName, double valueToSum, Bundle params) {
        events.add(new Event(eventName, valueToSum, params));
    }
}
