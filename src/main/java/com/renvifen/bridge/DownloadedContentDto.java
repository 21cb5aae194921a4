/*
 * Reports a finished download as the config payload of COMMAND_UNITY_FINISHED_DOWNLOADING_CONTENT.
 * It gives where the content was stored, its URL and commodity key, and whether the user canceled.
 */
package com.renvifen.bridge;

import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.api.CommodityKey;

public class DownloadedContentDto {

    @SuppressWarnings("UnusedDeclaration")
    private static final String TAG = DownloadedContentDto.class.getCanonicalName();

    /**
     * Starts false for objects built through the constructor.
     */
    @Expose boolean userCanceled = false;
    @Expose String contentPath;
    @Expose String contentUrl;
    @Expose CommodityKey contentCommodityKey;

    public DownloadedContentDto(String contentPath, String contentUrl, CommodityKey contentCommodityKey) {
        this.contentPath = contentPath;
        this.contentUrl = contentUrl;
        this.contentCommodityKey = contentCommodityKey;
    }

    public void setUserCanceled(boolean b) {
        userCanceled = b;
    }

    /**
     * Lets the stored path be replaced after construction.
     */
    public void setContentPath(String contentPath) {
        this.contentPath = contentPath;
    }
}
