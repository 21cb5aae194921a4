// Stand-in for the Facebook SDK: a photo to share, holding what the caller set.
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

public final class SharePhoto {
    public Bitmap bitmap;
    public Uri imageUrl;
    public String caption;
    public boolean userGenerated;

    public static class Builder {
        private final SharePhoto photo = new SharePhoto();

        public Builder setBitmap(Bitmap bitmap) {
            photo.bitmap = bitmap;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            photo.imageUrl = imageUrl;
            return this;
        }

        public Builder setCaption(String caption) {
            photo.caption = caption;
            return this;
        }

        public Builder setUserGenerated(boolean userGenerated) {
            photo.userGenerated = userGenerated;
            return this;
        }

        /**
         * Returns the builder's single instance, so later setters still alter it; the SDK builds a
         * new object.
         */
        public SharePhoto build() {
            return photo;
        }
    }
}
