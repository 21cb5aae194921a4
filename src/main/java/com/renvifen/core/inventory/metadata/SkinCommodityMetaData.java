/*
 * Holds a skin's four URL templates (thumbnail, preview, background and content) read from JSON.
 * Each getter returns its template with the placeholders expanded for the current device. Every
 * getter passes its field through formatUrl, so a field missing from the JSON yields null.
 */
package com.renvifen.core.inventory.metadata;

import android.util.DisplayMetrics;

import com.google.gson.annotations.SerializedName;
import com.renvifen.core.Application;
import com.renvifen.core.api.Enums;
import com.renvifen.core.util.Config;

import org.jetbrains.annotations.Nullable;

public class SkinCommodityMetaData {

    private static final String TAG = SkinCommodityMetaData.class.getCanonicalName();

    private static final String PLATFORM = "<platform>";
    private static final String DEVICE = "<device>";
    private static final String RESOLUTION = "<resolution>";
    private static final String VERSION = "<version>";

    @SerializedName("Core_ThumbnailUrl")
    private String thumbnailUrl;

    @SerializedName("Core_PreviewUrl")
    private String fullscreenPreviewUrl;

    @SerializedName("Core_BackgroundUrl")
    private String backgroundUrl;

    @SerializedName("Core_ContentUrl")
    private String contentUrl;

    public String getSmallUrl() {
        return formatUrl(thumbnailUrl);
    }

    /**
     * Same substitution as GenericDownloadableMetadata, except that the version token gets the
     * full Config.VERSION string instead of a major.minor form. replace swaps every occurrence of
     * a token, and a token absent from the URL leaves it unchanged. The tablet flag and screen
     * density are read again on each call.
     */
    @Nullable
    private String formatUrl(String url) {
        if (url == null) {
            return null;
        }
        String device = "phone";
        if (Config.isLargeTablet()) {
            device = "tablet";
        }

        String resolution = "hdpi";
        if (Application.getContext().getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
            resolution = "ldpi";
        }

        return url.replace(PLATFORM, Enums.Platform.Android.name().toLowerCase())
                .replace(DEVICE, device)
                .replace(RESOLUTION, resolution)
                .replace(VERSION, Config.VERSION);
    }

    public String getLargeUrl() {
        return formatUrl(fullscreenPreviewUrl);
    }

    public String getBackgroundUrl() {
        return formatUrl(backgroundUrl);
    }

    public String getContentUrl() {
        return formatUrl(contentUrl);
    }
}
