// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData (the SDK is not served here).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** The deep link of the link the app was opened with. */
public interface PendingDynamicLinkData {
    Uri getLink();
}
