/*
 * Picks and loads the ad configuration from JSON assets under adconfigs, caching the results in
 * static fields. getCurrentConfiguration lists the asset files, then takes the name saved under
 * the CurrentAdConfig preference or infers one from store, bundle and test mode. It parses that
 * file through getAdConfigDto and keeps the result once one loads.
 * setCurrentConfigurationAndRestart stores a new name and kills the process, so the static caches
 * are rebuilt from the preference at the next start.
 */
package com.renvifen.core.ads.config;

import android.app.AlertDialog;
import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvifen.core.Application;
import com.renvifen.core.api.Enums;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class AdConfig {
  private static List<String> adConfigurationNameList;
  private static String currentAdConfigurationName;
  private static AdConfigDto currentConfiguration;
  private static final String suffix = ".ad.config.json";

  /**
   * Parsed configurations keyed by file name; only successful parses are stored, so a missing or
   * empty file is tried again on the next call.
   */
  private static Map<String, AdConfigDto> adConfigurationNameToAdConfigurationMap = new HashMap<String, AdConfigDto>();

  public static List<String> getAdConfigurationNameList() {
    getCurrentConfiguration(); // the list is filled when the configuration is first read
    return adConfigurationNameList;
  }

  @Nullable
  public static AdConfigDto getAdConfigDto(final String configurationName) {
    if (!adConfigurationNameToAdConfigurationMap.containsKey(configurationName)) {
      final Context context = Application.getContext();
      // Underscore naming maps JSON keys such as mopub_banner_id to fields like mopubBannerId, and
      // only @Expose fields are read.
      final GsonBuilder gsonBuilder = new GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .excludeFieldsWithoutExposeAnnotation();
      try (final InputStream inputStream = context.getAssets().open("adconfigs/" + configurationName)) {
        final AdConfigDto adConfiguration = gsonBuilder.create().fromJson(new InputStreamReader(inputStream), AdConfigDto.class);
        if (adConfiguration != null) {
          adConfigurationNameToAdConfigurationMap.put(configurationName, adConfiguration);
        }
      } catch (IOException e) {
        // The lookup below then returns null, so callers must handle a null configuration.
        Timber.e("AdConfig initialize exception: no JSON file for configuration %s", configurationName);
      }
    }
    return adConfigurationNameToAdConfigurationMap.get(configurationName);
  }

  @Nullable
  public static AdConfigDto getCurrentConfiguration() {
    // Only a non-null result is cached here, so when no configuration loads, the asset listing and
    // preference lookup repeat on each call.
    if (currentConfiguration == null) {
      final Context context = Application.getContext();
      try {
        adConfigurationNameList = Arrays.asList(context.getAssets().list("adconfigs"));
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and a saved
        // name may be appended below.
        adConfigurationNameList = new ArrayList<String>(adConfigurationNameList);
      } catch (IOException e) {
        adConfigurationNameList = new ArrayList<String>();
      }
      currentAdConfigurationName = Preferences.getString("CurrentAdConfig");
      if (currentAdConfigurationName == null || "".equals(currentAdConfigurationName)) {
        if (adConfigurationNameList.size() > 0) {
          final String inferredAdConfigurationName = getInferredAdConfigurationName();
          if (adConfigurationNameList.contains(inferredAdConfigurationName)) {
            currentAdConfigurationName = inferredAdConfigurationName;
          } else {
            // Falls back to the first listed file when none matches the inferred name.
            currentAdConfigurationName = adConfigurationNameList.get(0);
          }
        } else {
          // With no assets and no saved name, the name list stays empty and null is returned.
          return null;
        }
      } else {
        if (!adConfigurationNameList.contains(currentAdConfigurationName)) {
          Timber.e("AdConfig initialize exception: no JSON file for configuration %s", currentAdConfigurationName);
          // The saved name is still added so it shows in the list, though getAdConfigDto will
          // return null for it.
          adConfigurationNameList.add(currentAdConfigurationName);
        }
      }
      currentConfiguration = getAdConfigDto(currentAdConfigurationName);
    }
    return currentConfiguration;
  }

  /**
   * @return a name such as "goog-free-test.ad.config.json"
   */
  private static String getInferredAdConfigurationName() {
    // Any store other than GoogleCheckout maps to amzn. Example: GoogleCheckout, a free bundle and
    // no test mode give goog-free-prod.ad.config.json, and DiceUltimate replaces free or paid with
    // ultimate.
    String store = Config.STORE == Enums.Store.GoogleCheckout ? "goog" : "amzn";
    String price = Config.BUNDLE.isFree() ? "free" : "paid";
    String version = Config.BUNDLE == Enums.Bundle.DiceUltimate ? "ultimate" : price;
    String mode = Config.isTestMode() ? "test" : "prod";
    return store + "-" + version + "-" + mode + suffix;
  }

  public static void setCurrentConfigurationAndRestart(final String adConfigurationName) {
    Preferences.set("CurrentAdConfig", adConfigurationName, true);
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  public static String getCurrentAdConfigurationName() {
    return currentAdConfigurationName;
  }

  public static boolean configurationSpecifiesShouldPrecacheNextAdForNetworkWithClassName(
    final AdConfigDto adConfigurationDto, final String className) {
    return adConfigurationDto.getNextAdPrecacheNetworkClassNames()
      .contains(className);
  }

  public static void showAdConfigDialogInContext(final Context context) {
    final String json = new Gson().toJson(AdConfig.getCurrentConfiguration());
    new AlertDialog.Builder(context).setMessage(json)
      .setTitle(AdConfig.getCurrentAdConfigurationName())
      .show();
  }
}
