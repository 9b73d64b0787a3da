// Stand-in for the Facebook SDK's ShareDialog (the SDK is not served here).
package com.facebook.share.widget;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Shares content on Facebook: the stand-in keeps what it was shown in {@link #shown}, for tests to read. */
public class ShareDialog {
    public static final List<Object> shown = new CopyOnWriteArrayList<>();

    public ShareDialog(Activity activity) {
    }

    public void show(Object content) {
        shown.add(content);
    }
}
