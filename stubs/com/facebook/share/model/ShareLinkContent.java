// Stand-in for the Facebook SDK: a link post; the stand-in posts nowhere, so the fields are not kept.
package com.facebook.share.model;

import android.net.Uri;

import java.util.List;

public final class ShareLinkContent {
    public static class Builder {
        public Builder setContentTitle(String title) {
            return this;
        }

        public Builder setContentDescription(String description) {
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            return this;
        }

        public Builder setPeopleIds(List<String> peopleIds) {
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent();
        }
    }
}
