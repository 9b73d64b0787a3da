// Stand-in for Firebase Dynamic Links' ShortDynamicLink (the SDK is not served here).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/** A built link. */
public interface ShortDynamicLink {
    Uri getShortLink();
}
