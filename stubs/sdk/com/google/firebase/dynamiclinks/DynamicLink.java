// Stand-in for Firebase Dynamic Links' DynamicLink (the SDK is not served here).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

/** A link under a domain prefix that carries a deep link and the app's package. */
public class DynamicLink {
    public static class Builder {
        private Uri link;
        private String domainUriPrefix;
        private AndroidParameters androidParameters;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        /** No link service here: the short link is the long one, {@code <prefix>?link=<link>&apn=<package>}. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            Uri uri = Uri.parse(domainUriPrefix).buildUpon()
                    .appendQueryParameter("link", link.toString())
                    .appendQueryParameter("apn", androidParameters.packageName).build();
            return new Task<>(() -> uri, null);
        }
    }

    public static class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static class Builder {
            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }
}
