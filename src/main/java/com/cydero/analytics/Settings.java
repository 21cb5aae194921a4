/*
 * Supplies the analytics SDK's configuration: subclasses must provide the API key and buffer
 * folder, and may override any other getter to replace its default. The package-private final get*
 * methods are what other SDK classes read. Each one reads the overridable value, clamps it to a
 * fixed range or replaces null with a default, and logs through LogUtils whenever it corrects a
 * value.
 */
package com.cydero.analytics;

import android.content.Context;

import com.cydero.analytics.model.BuildType;
import com.cydero.analytics.util.LogUtils;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Settings {
    /**
     * Floor for the event cache size, 10240 bytes, enforced by getMaxCacheSizeInBytes.
     */
    public static final int MIN_BUFFER_LIMIT = 10 * 1024;

    // Bytes reserved for the message envelope around a batch of events.
    public static final int MESSAGE_SIZE = 84;

    public static final String PUCK_ENDPOINT = "https://puck.analytics.example/v1";
    public static final String DEFAULT_BUFFER_DIR = "analytics";
    /**
     * Flush intervals are in milliseconds: a 30 s floor and a 2 min default.
     */
    public static final long MIN_FLUSH_INTERVAL = 30 * 1000;
    public static final long DEFAULT_FLUSH_INTERVAL = 120 * 1000;
    /**
     * Ceiling used by getMaxFlushRetries; values above it are cut down to 10.
     */
    public static final int MAX_FLUSH_RETRIES = 10;
    public static final int DEFAULT_FLUSH_RETRIES = 5;
    public static final int DEFAULT_MAX_CACHE_SIZE_IN_BYTES = 50 * 1024;
    /**
     * Serves both as the default batch size and as the upper cap checked in
     * getMaxBatchSizeInBytes.
     */
    public static final long DEFAULT_MAX_BATCH_SIZE_IN_BYTES = 30 * 1024;
    public static final int DEFAULT_AB_TESTING_TIMEOUT_MILLIS = 5000;
    public static final String DEFAULT_ENDPOINT = "https://collector.analytics.example";
    /**
     * Only apiKey and bufferFolder have no default, so every subclass must implement them.
     */
    @NotNull public abstract String apiKey();
    public abstract File bufferFolder();

    /**
     * Resolves to a private app directory created by Context.getDir, so only this app can read the
     * buffered event files.
     */
    static File getDefaultBufferFolder(Context context) {
        return context.getDir(Settings.DEFAULT_BUFFER_DIR, Context.MODE_PRIVATE);
    }

    /**
     * The getters from here on return defaults that subclasses may override; callers should read
     * the clamped final get* versions instead.
     */
    public long flushInterval() {
        return Settings.DEFAULT_FLUSH_INTERVAL;
    }

    public long maxCacheSizeInBytes() {
        return Settings.DEFAULT_MAX_CACHE_SIZE_IN_BYTES;
    }

    public int flushRetriesIntents() {
        return Settings.DEFAULT_FLUSH_RETRIES;
    }

    public long maxBatchSizeInBytes() {
        return Settings.DEFAULT_MAX_BATCH_SIZE_IN_BYTES;
    }

    public BuildType buildType() {
        return BuildType.PRODUCTION;
    }

    public boolean verbose() {
        return false;
    }

    public boolean allowSysEventsAsCustomEvents() { return false; }

    public boolean installTrackingEnabled() {
        return true;
    }

    public String abTestingEndpoint() {
        return Settings.PUCK_ENDPOINT;
    }

    public String endpoint() {
        return Settings.DEFAULT_ENDPOINT;
    }

    public int abTestingFetchTimeoutMillis() {
        return Settings.DEFAULT_AB_TESTING_TIMEOUT_MILLIS;
    }

    @Nullable
    public Logger logger() {
        return null;
    }

    /**
     * No upper bound is applied here, only the floor; for example, 4096 is logged and raised to
     * 10240, while 100000 passes through unchanged.
     */
    final long getMaxCacheSizeInBytes() {
        long maxSizeInBytes = this.maxCacheSizeInBytes();

        if (maxSizeInBytes < Settings.MIN_BUFFER_LIMIT) {
            LogUtils.logException(new Throwable("Provided max buffer " + maxSizeInBytes +
                    " is less than minimum allowed: " + Settings.MIN_BUFFER_LIMIT));

            return Settings.MIN_BUFFER_LIMIT;
        }

        return maxSizeInBytes;
    }

    /**
     * Returns the room left for events after subtracting MESSAGE_SIZE. A value below MESSAGE_SIZE
     * or an oversize value falls back to 30720 - 84 = 30636.
     */
    final long getMaxBatchSizeInBytes() {
        long maxSizeInBytes = this.maxBatchSizeInBytes();

        if (maxSizeInBytes < Settings.MESSAGE_SIZE) {
            LogUtils.logException(new Throwable("Provided max batch size " + maxSizeInBytes +
                    " is non-sense"));

            return Settings.DEFAULT_MAX_BATCH_SIZE_IN_BYTES - Settings.MESSAGE_SIZE;
        }

        if (maxSizeInBytes > Settings.DEFAULT_MAX_BATCH_SIZE_IN_BYTES) {
            LogUtils.logException(new Throwable("Provided max batch size " + maxSizeInBytes +
                    " is greater than maximum allowed: " + Settings.DEFAULT_MAX_BATCH_SIZE_IN_BYTES));

            return Settings.DEFAULT_MAX_BATCH_SIZE_IN_BYTES - Settings.MESSAGE_SIZE;
        }

        // For example, a configured 20000 yields 20000 - 84 = 19916 bytes available for events.
        return maxSizeInBytes - Settings.MESSAGE_SIZE;
    }

    /**
     * Caps the retry count at 10, so 15 becomes 10; values at or below the cap are returned as
     * given.
     */
    final int getMaxFlushRetries() {
        int maxFlushTries = this.flushRetriesIntents();

        if (maxFlushTries > Settings.MAX_FLUSH_RETRIES) {
            LogUtils.logException(new Throwable("Provided flush retries " + maxFlushTries +
                    " is more than maximum allowed: " + Settings.MAX_FLUSH_RETRIES));
            return Settings.MAX_FLUSH_RETRIES;
        }

        return maxFlushTries;
    }

    /**
     * Raises any interval under 30000 ms to 30000, so a configured 10000 becomes 30000.
     */
    final long getFlushInterval() {
        long flushIntervalMillis = this.flushInterval();

        if (flushIntervalMillis < Settings.MIN_FLUSH_INTERVAL) {
            LogUtils.logException(new Throwable("Provided flush retries " + flushIntervalMillis +
                    " is less than minimum allowed: " + Settings.MIN_FLUSH_INTERVAL));
            return Settings.MIN_FLUSH_INTERVAL;
        }

        return flushIntervalMillis;
    }

    /**
     * A subclass that returns null falls back to PRODUCTION, so callers never see a null build
     * type.
     */
    final BuildType getBuildType() {
        BuildType _buildType = this.buildType();

        return _buildType == null ? BuildType.PRODUCTION : _buildType;
    }
}
