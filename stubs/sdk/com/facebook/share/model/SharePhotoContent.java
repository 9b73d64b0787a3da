// Stand-in for the Facebook SDK's SharePhotoContent (the SDK is not served here).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/** Photos to share. */
public class SharePhotoContent {
    private final List<SharePhoto> photos = new ArrayList<>();

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    public static class Builder {
        private final SharePhotoContent content = new SharePhotoContent();

        public Builder addPhoto(SharePhoto photo) {
            content.photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return content;
        }
    }
}
