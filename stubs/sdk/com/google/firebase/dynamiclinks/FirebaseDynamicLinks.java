// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks (the SDK is not served here).
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

/** Builds links, and reads the deep link of a link the app was opened with. */
public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /** The intent's data, or its "link" parameter when it is a built link; null with no data. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null) return new Task<>(null, null);
        String link = data.getQueryParameter("link");
        Uri deepLink = link == null ? data : Uri.parse(link);
        return new Task<>(() -> deepLink, null);
    }
}
