/*
 * Holds a downloadable item's content URL template read from JSON and expands its placeholders for
 * the current device each time the URL is read. formatUrl fills in the platform, device,
 * resolution and version tokens. exists and isRemote inspect the raw, unexpanded field.
 */
package com.renvifen.core.inventory.metadata;

import android.util.DisplayMetrics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renvifen.core.Application;
import com.renvifen.core.api.Enums;
import com.renvifen.core.util.AppVersion;
import com.renvifen.core.util.Config;

import org.jetbrains.annotations.Nullable;

public class GenericDownloadableMetadata {

    private static final String TAG = GenericDownloadableMetadata.class.getCanonicalName();

    private static final String PLATFORM = "<platform>";
    private static final String DEVICE = "<device>";
    private static final String RESOLUTION = "<resolution>";
    private static final String VERSION = "<version>";

    @Expose
    @SerializedName("Core_ContentUrl")
    private String contentUrl;

    /**
     * Device is "tablet" only for large tablets, otherwise "phone". Resolution is "ldpi" only at
     * exactly low density; every other density gets "hdpi". For example,
     * "x/<platform>/<device>/<resolution>" on a low-density phone becomes "x/android/phone/ldpi".
     * The version token becomes the string form of AppVersion.MAJOR_MINOR applied to
     * Config.VERSION.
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
                .replace(VERSION, AppVersion.MAJOR_MINOR.evaluate(new AppVersion(Config.VERSION)).toString());
    }

    public String getContentUrl() {
        return formatUrl(contentUrl);
    }

    public boolean exists() {
        return contentUrl != null;
    }

    /**
     * Inspects the raw field, so call exists first, since a null contentUrl throws a
     * NullPointerException here; the scheme text is matched anywhere in the string,
     * case-sensitively.
     */
    public boolean isRemote() {
        return contentUrl.contains("http://") || (contentUrl.contains("https://"));
    }
}
