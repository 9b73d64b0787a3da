// Stand-in for Firebase Performance's FirebasePerfUrlConnection (the SDK is not served here).
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Opens URLs; the stand-in measures nothing. */
public class FirebasePerfUrlConnection {
    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
