/*
 * Loads SDK settings from a JSON asset and serves them through the Settings getters. The
 * constructor parses the file once, requires a non-empty apiKey, fills absent keys with defaults,
 * builds a logger from a class name when one is given, and settles the buffer folder. After that
 * the getters return the stored values, except buildType, which is converted on each call.
 * Construction throws if the file cannot be read or parsed, or if apiKey is missing or empty.
 */
package com.cydero.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.cydero.analytics.model.BuildType;
import com.cydero.analytics.util.LogUtils;
import com.cydero.analytics.util.Slurp;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

class JsonSettingsImpl extends Settings {

  public static final String CONFIG_PATH = "analytics_config.json";

  private final long flushInterval;
  private final long maxCacheSizeInBytes;
  /**
   * Filled from the JSON key flushRetries, whose name differs from this field's.
   */
  private final int flushRetriesIntents;
  private final long maxBatchSizeInBytes;
  private final String apiKey;
  private final File bufferFolder;
  private final Context context;
  private final String buildType;
  private final Logger logger;

  public JsonSettingsImpl(Context context) {
    this.context = context;
    // context must be set first, since parseConfigFile reads the asset through it.
    JSONObject config = parseConfigFile();

    this.apiKey = checkNotEmpty(config, "apiKey", "API key cannot be empty");
    // Defaults when a key is absent: 120000 (2 * 60 * 1000) for the interval, 51200 and 30720
    // bytes for the cache and batch limits, 5 retries, and null for buildType.
    this.flushInterval = config.optLong("flushInterval", 2 * 60 * 1000L);
    this.maxCacheSizeInBytes = config.optLong("maxCacheSizeInBytes", 50 * 1024L);
    this.flushRetriesIntents = config.optInt("flushRetries", 5);
    this.maxBatchSizeInBytes = config.optLong("maxBatchSizeInBytes", 30 * 1024L);
    this.buildType = config.optString("buildType", null);

    if (config.has("logger")) {
      String loggerClassName = config.optString("logger", "Logger class cannot be empty");
      this.logger = LogUtils.instantiateLogger(loggerClassName);
    } else {
      this.logger = null;
    }

    this.bufferFolder = ensureBufferFolder(config);
  }

  @NotNull @Override public String apiKey() {
    return this.apiKey;
  }

  @Override public long flushInterval() {
    return this.flushInterval;
  }

  @Override public long maxCacheSizeInBytes() {
    return this.maxCacheSizeInBytes;
  }

  @Override public int flushRetriesIntents() {
    return this.flushRetriesIntents;
  }

  @Override public long maxBatchSizeInBytes() {
    return this.maxBatchSizeInBytes;
  }

  @Override public File bufferFolder() {
    return this.bufferFolder;
  }

  @Override public Logger logger() {return this.logger;}

  @Override public BuildType buildType() {
    // A stored name that matches no BuildType constant makes valueOf throw
    // IllegalArgumentException here, on each call, rather than in the constructor.
    return buildType == null ? null : BuildType.valueOf(buildType);
  }

  /**
   * Any exception from reading or parsing becomes a RuntimeException with a fixed message.
   */
  @NotNull public JSONObject parseConfigFile() {
    try{
      String content = Slurp.slurpAsset(context, CONFIG_PATH);
      return new JSONObject(content);
    }catch (Exception e) {
      throw new RuntimeException("Could not parse config file");
    }
  }

  /**
   * Example: a bufferFolder of "/x/y" that mkdirs cannot create contains a separator, so the
   * default is used; a missing key or a path naming an existing file also gives the default.
   */
  private File ensureBufferFolder(JSONObject config) {
    File providedBufferFolder;
    if (!config.has("bufferFolder")) {
      providedBufferFolder =  getDefaultBufferFolder(this.context);
    } else {
      providedBufferFolder = null;
      try {
        providedBufferFolder = new File(config.getString("bufferFolder"));
      } catch (JSONException e) {
        LogUtils.logException(e);
      }
      if (providedBufferFolder == null) {
        providedBufferFolder =  getDefaultBufferFolder(this.context);
      } else if (providedBufferFolder.isFile()) {
        LogUtils.log("Buffer path was a file (%s). Using default one.", providedBufferFolder);
        providedBufferFolder =  getDefaultBufferFolder(this.context);
      } else {
        // True once the folder exists, either beforehand or after mkdirs.
        boolean mkdirs = providedBufferFolder.exists();
        if (!mkdirs) {
          mkdirs = providedBufferFolder.mkdirs();
        }

        if (!mkdirs) {
          LogUtils.log("Buffer path could not be created (%s). Using default one.", providedBufferFolder);
          // When creation fails, uses an app-private directory named after the configured value,
          // or the default folder when that value holds a path separator, which getDir rejects.
          String folderName = config.optString("bufferFolder", "analytics");
          providedBufferFolder = folderName.contains(File.separator) ? getDefaultBufferFolder(this.context)
                  : context.getDir(folderName, Context.MODE_PRIVATE);
        }
      }
    }
    return providedBufferFolder;
  }

  /**
   * optString returns an empty string for a missing key, so absent and empty values both throw.
   */
  private String checkNotEmpty(@NotNull JSONObject json, String key, String msg) {
    String string = json.optString(key);

    if (TextUtils.isEmpty(string)) {
      throw new NullPointerException(msg);
    }

    return string;
  }
}
