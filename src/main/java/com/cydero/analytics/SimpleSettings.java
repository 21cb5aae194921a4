/*
 * Provides a Settings implementation configured through chained with* calls that mutate this
 * object and return it. Each optional setting is held in a nullable field, and its getter falls
 * back to the Settings default while the field is still null. Only the API key and Context are
 * required, and the buffer folder defaults to the context's private analytics directory. Values
 * are stored as given; range checks happen later in the final getters of Settings.
 */
package com.cydero.analytics;

import android.content.Context;

import com.cydero.analytics.model.BuildType;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SimpleSettings extends Settings {
    /**
     * Boxed fields stay null until the matching with* call, and null means "use the default from
     * Settings".
     */
    private String internalApiKey;
    private File internalBufferFolder;
    private Long internalFlushInterval;
    private Long internalMaxCacheSizeInBytes;
    private Integer internalFlushRetriesIntents;
    private Long internalMaxBatchSizeInBytes;
    private String internalEndpoint;
    /**
     * Plain booleans with initial values; they match the Settings defaults, so no fallback is
     * needed for them.
     */
    private boolean installTrackingEnabled = true;
    private boolean sysAsCustom = false;
    private Logger internalLogger;
    private BuildType internalBuildType;

    /**
     * Resolves the default buffer folder immediately, so bufferFolder() never returns null even if
     * withBufferFolder is never called.
     */
    public SimpleSettings(Context context, String apiKey) {
        this.internalBufferFolder = Settings.getDefaultBufferFolder(context);
        this.internalApiKey = apiKey;
    }

    @Override
    @NotNull
    public String apiKey() {
        return this.internalApiKey;
    }

    @Override
    public File bufferFolder() {
        return this.internalBufferFolder;
    }

    @Override
    public long flushInterval() {
        // Unboxes the override when set, or defers to Settings' 120000 ms default.
        return this.internalFlushInterval != null ? this.internalFlushInterval.longValue() : super.flushInterval();
    }

    @Override
    public long maxCacheSizeInBytes()
    {
        return this.internalMaxCacheSizeInBytes != null ? this.internalMaxCacheSizeInBytes.longValue() : super.maxCacheSizeInBytes();
    }

    @Override
    public int flushRetriesIntents() {
        return this.internalFlushRetriesIntents != null ? this.internalFlushRetriesIntents.intValue() : super.flushRetriesIntents();
    }

    @Override
    public long maxBatchSizeInBytes() {
        return this.internalMaxBatchSizeInBytes != null ? this.internalMaxBatchSizeInBytes.longValue() : super.maxBatchSizeInBytes();
    }

    @Override
    public boolean installTrackingEnabled() {
        return this.installTrackingEnabled;
    }

    @Override
    public boolean allowSysEventsAsCustomEvents() { return this.sysAsCustom; }

    @Override
    @Nullable
    public Logger logger() {
        // May still return null, because Settings.logger() returns null when no logger was set.
        return this.internalLogger != null ? this.internalLogger : super.logger();
    }

    @Override
    public BuildType buildType() {
        return this.internalBuildType != null ? this.internalBuildType : super.buildType();
    }

    @Override
    public String endpoint() {
        return this.internalEndpoint != null ? this.internalEndpoint : super.endpoint();
    }

    public SimpleSettings withSysAsCustomEvents(boolean enable) {
        this.sysAsCustom = enable;
        return this;
    }

    /**
     * A null argument is ignored and keeps the current folder, unlike withEndpoint or withLogger,
     * where null resets to the default.
     */
    public SimpleSettings withBufferFolder(@Nullable File bufferFolder) {
        if(bufferFolder != null) {
            this.internalBufferFolder = bufferFolder;
        }

        return this;
    }

    /**
     * The value is not checked here; for example, 5000 is kept but later raised to 30000 by
     * getFlushInterval.
     */
    public SimpleSettings withFlushInterval(long flushInterval) {
        this.internalFlushInterval = Long.valueOf(flushInterval);
        return this;
    }

    public SimpleSettings withMaxCacheSizeInBytes(long maxCacheSizeInBytes) {
        this.internalMaxCacheSizeInBytes = Long.valueOf(maxCacheSizeInBytes);
        return this;
    }

    public SimpleSettings withFlushRetriesIntents(int flushRetriesIntents) {
        this.internalFlushRetriesIntents = Integer.valueOf(flushRetriesIntents);
        return this;

    }

    /**
     * Values outside 84..30720 are kept as given and replaced only later by
     * getMaxBatchSizeInBytes.
     */
    public SimpleSettings withMaxBatchSizeInBytes(long maxBatchSizeInBytes) {
        this.internalMaxBatchSizeInBytes = Long.valueOf(maxBatchSizeInBytes);
        return this;
    }

    public SimpleSettings withEndpoint(String endpoint) {
        this.internalEndpoint = endpoint;
        return this;
    }

    public SimpleSettings withInstallTracking(boolean enabled) {
        this.installTrackingEnabled = enabled;
        return this;
    }

    public SimpleSettings withLogger(Logger logger) {
        this.internalLogger = logger;
        return this;
    }

    public SimpleSettings withBuildType(BuildType buildType) {
        // Call order matters: DEBUG sets a 30000 ms interval only if none was set yet, so
        // withFlushInterval(60000) called before withBuildType(DEBUG) keeps 60000, while calling
        // it after overrides the 30000.
        if(buildType == BuildType.DEBUG && this.internalFlushInterval == null) {
            this.internalFlushInterval = Long.valueOf(30_000L);
        }
        this.internalBuildType = buildType;
        return this;
    }
}
