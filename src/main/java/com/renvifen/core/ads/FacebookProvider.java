/*
 * Reads an attribution id from a content provider and returns it with the FBATTRID: prefix. The
 * first non-empty id is kept in a static field and returned on every later call without another
 * query. Until then, lookups are throttled by the time of the last attempt, and every failure path
 * returns null.
 */
package com.renvifen.core.ads;

import android.database.Cursor;
import android.net.Uri;

import com.renvifen.core.Application;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public final class FacebookProvider {
    private static final String TAG = FacebookProvider.class.getCanonicalName();

    private static final Uri FACEBOOK_ATTRIBUTION_ID_URL = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
    private static final String FACEBOOK_ATTRIBUTION_ID_COLUMN_NAME = "aid";
    private static final String FACEBOOK_ATTRIBUTION_ID_PREFIX = "FBATTRID:";
    /**
     * Time in milliseconds of the last query attempt; starting at 0 lets the first call go
     * through.
     */
    private static long lastQuery = 0;
    private static String cachedId;

    private FacebookProvider() {
    }

    @Nullable
    private static String getFacebookAttributionId() {
        // The timestamp is taken before querying, so failed attempts also count toward the
        // throttle.
        lastQuery = new Date().getTime();

        try {
            String[] projection = {FACEBOOK_ATTRIBUTION_ID_COLUMN_NAME};
            Cursor c = Application.getContext().getContentResolver().query(FACEBOOK_ATTRIBUTION_ID_URL, projection, null, null, null);
            // The resolver returns a null cursor when no provider answers, which is reported as
            // null.
            if (c == null) {
                return null;
            }

            String attributionId = null;
            if (c.moveToFirst()) {
                // Only the first row is read; an empty cursor gives null.
                attributionId = c.getString(c.getColumnIndex(FACEBOOK_ATTRIBUTION_ID_COLUMN_NAME));
            }
            c.close();
            return attributionId;
        } catch (Exception e) {
            Timber.e("Exception getting attribution keyword");
            return null;
        }
    }

    @Nullable
    public static String getFacebookAttributionKeyword() {
        if (cachedId != null) {
            return FACEBOOK_ATTRIBUTION_ID_PREFIX + cachedId;
        }
        Date date = new Date();
        // The interval is in milliseconds: a call 2000 ms after the last attempt returns null,
        // while one 3600 ms or more after queries again.
        double interval = date.getTime() - lastQuery;
        if (interval < 3600) {
            return null;
        }

        String attributionId = getFacebookAttributionId();
        // Null or empty ids are not cached, so a later call may query again once the throttle
        // allows it.
        if (attributionId == null || attributionId.length() <= 0) {
            return null;
        }

        cachedId = attributionId;
        return FACEBOOK_ATTRIBUTION_ID_PREFIX + attributionId;
    }
}
