// Stand-in for the Facebook SDK: a link post, holding what the caller set.
package com.facebook.share.model;

import android.net.Uri;

import java.util.List;

public final class ShareLinkContent {
    public String title;
    public String description;
    public Uri imageUrl;
    public Uri contentUrl;
    public List<String> peopleIds;

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentTitle(String title) {
            content.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            content.description = description;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            content.imageUrl = imageUrl;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            content.contentUrl = contentUrl;
            return this;
        }

        public Builder setPeopleIds(List<String> peopleIds) {
            content.peopleIds = peopleIds;
            return this;
        }

        /**
         * Returns the builder's single instance, so later setters still change it; the SDK builds
         * a new object each time.
         */
        public ShareLinkContent build() {
            return content;
        }
    }
}
