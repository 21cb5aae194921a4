// Stand-in for the Facebook SDK: a photo post; the stand-in posts nowhere, so the photos are not kept.
package com.facebook.share.model;

public final class SharePhotoContent {
    public static class Builder {
        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
