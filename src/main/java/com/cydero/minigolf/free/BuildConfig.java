package com.cydero.minigolf.free;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cydero.minigolf.free";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodClassicGoog";
  public static final int VERSION_CODE = 2102800019;
  public static final String VERSION_NAME = "2.8.0";
  // Fields from product flavor: prodClassicGoog
  public static final String FLAVOR_config = "prod";
  public static final String FLAVOR_bundle = "classic";
  public static final String FLAVOR_store = "goog";
  // Fields from build type: release
  public static final String BUILD_TIME = "2019-01-13T09:26Z";
}
