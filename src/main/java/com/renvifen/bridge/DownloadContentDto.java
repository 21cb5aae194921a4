/*
 * Holds the URL and commodity key of content to download. BridgeMessage declares it as the results
 * payload of COMMAND_CLIENT_DOWNLOAD_CONTENT, and it offers getters only.
 */
package com.renvifen.bridge;

import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.api.CommodityKey;

public class DownloadContentDto {

@SuppressWarnings("UnusedDeclaration")
    private static final String TAG = DownloadContentDto.class.getCanonicalName();

    @Expose
    private String contentUrl;
    @Expose
    private CommodityKey contentCommodityKey;

    /**
     * The parameter downloadContentCommodityKey is stored as contentCommodityKey, written as
     * ContentCommodityKey.
     */
    public DownloadContentDto(String contentUrl, CommodityKey downloadContentCommodityKey) {
        this.contentUrl = contentUrl;
        this.contentCommodityKey = downloadContentCommodityKey;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public CommodityKey getContentCommodityKey() {
        return contentCommodityKey;
    }
}
