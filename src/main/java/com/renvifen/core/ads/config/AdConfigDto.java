/*
 * Holds one ad configuration that Gson reads from an asset JSON file, with one string per network
 * setting and three lists of network class names. AdConfig parses it with lower-case-underscore
 * naming and reads only @Expose fields, so each JSON key is the field name split at capitals. The
 * fields have no setters, so values come only from parsing or from the initializers.
 */
package com.renvifen.core.ads.config;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class AdConfigDto {

  /**
   * A key absent from the JSON leaves the initializer's value, so this field keeps the
   * YOUR_MOPUB_BANNER_ID literal while most other strings default to empty.
   */
  @Expose private String mopubBannerId = "YOUR_MOPUB_BANNER_ID";
  @Expose private String mopubFullscreenId = "";
  @Expose private String mopubMedrectId = "";
  @Expose private String mopubControllerId = "YOUR_MOPUB_CONTROLLER_ID";

  @Expose private String greystripeId = "";
  @Expose private String greystripeKindleId = "";

  @Expose private String rhythmAppId = "";
  @Expose private String rhythmKindleAppId = "";
  @Expose private String rhythmTabletAppId = "";

  @Expose private String mivetoJson = "";

  @Expose private String brandboostSiteName = "";
  @Expose private String brandboostGameName = "";

  @Expose private String chartboostAppId = "";
  @Expose private String chartboostAppSignature = "";

  @Expose private String chartboostKindleAppId = "";
  @Expose private String chartboostKindleAppSignature = "";

  /**
   * Single-letter prefixes are split too: wPubId is read from the key w_pub_id, and rBannerId
   * below from r_banner_id.
   */
  @Expose private String wPubId = "";

  @Expose private String amazonAppKey = "";

  @Expose private String applifierId = "";

  @Expose private String rBannerId = "";
  @Expose private String rMedRectId = "";

  @Expose private String tordetecZoneId = "";

  /**
   * Each list starts empty, so a configuration without the key yields an empty list rather than
   * null.
   */
  @Expose private List<String> initialPrecacheNetworkClassNames = new ArrayList<String>();
  /**
   * AdConfig.configurationSpecifiesShouldPrecacheNextAdForNetworkWithClassName tests whether a
   * class name is in this list.
   */
  @Expose private List<String> nextAdPrecacheNetworkClassNames = new ArrayList<String>();
  @Expose private List<String> cachedAdFailoverNetworkClassNames = new ArrayList<String>();

  /**
   * Mixed-case names split at every capital: inMobiInterstitialId is read from
   * in_mobi_interstitial_id.
   */
  @Expose private String inMobiInterstitialId = "";
  @Expose private String inMobiBannerId = "";

  @Expose private String millennialBannerApid = "YOUR_MILLENNIAL_BANNER_APID";
  @Expose private String millennialInterstitialApid = "YOUR_MILLENNIAL_INTERSTITIAL_APID";

  /**
   * Read from google_ad_mob_banner_app_id, since AdMob splits at both capitals.
   */
  @Expose private String googleAdMobBannerAppId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
  @Expose private String googleAdMobInterstitialAppId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";


  public String getMopubBannerId() {
    return mopubBannerId;
  }

  public String getMopubFullscreenId() {
    return mopubFullscreenId;
  }

  public String getMopubMedrectId() {
    return mopubMedrectId;
  }

  public String getMopubControllerId() {
    return mopubControllerId;
  }

  public String getGreystripeId() {
    return greystripeId;
  }

  public String getGreystripeKindleId() {
    return greystripeKindleId;
  }

  public String getRhythmAppId() {
    return rhythmAppId;
  }

  public String getRhythmKindleAppId() {
    return rhythmKindleAppId;
  }

  public String getRhythmTabletAppId() {
    return rhythmTabletAppId;
  }

  public String getMivetoJson() {
    return mivetoJson;
  }

  public String getBrandboostSiteName() {
    return brandboostSiteName;
  }

  public String getBrandboostGameName() {
    return brandboostGameName;
  }

  public String getChartboostAppId() {
    return chartboostAppId;
  }

  public String getChartboostAppSignature() {
    return chartboostAppSignature;
  }

  public String getChartboostKindleAppId() {
    return chartboostKindleAppId;
  }

  public String getChartboostKindleAppSignature() {
    return chartboostKindleAppSignature;
  }

  public String getWPubId() {
    return wPubId;
  }

  public List<String> getInitialPrecacheNetworkClassNames() {
    return initialPrecacheNetworkClassNames;
  }

  /**
   * The getters hand back the stored list itself, and AdConfig caches one instance per file name,
   * so a change made through it is seen by every later caller of that configuration.
   */
  public List<String> getNextAdPrecacheNetworkClassNames() {
    return nextAdPrecacheNetworkClassNames;
  }

  public String getMillennialInterstitialApid() {
    return millennialInterstitialApid;
  }

  public String getMillennialBannerApid() {
    return millennialBannerApid;
  }

  public String getGoogleAdMobBannerAppId() {
    return googleAdMobBannerAppId;
  }

  public String getGoogleAdMobInterstitialAppId() {
    return googleAdMobInterstitialAppId;
  }

  public List<String> getCachedAdFailoverNetworkClassNames() {
    return cachedAdFailoverNetworkClassNames;
  }

  public String getAmazonAppKey() {
    return amazonAppKey;
  }

  public String getInMobiInterstitialId() {
    return inMobiInterstitialId;
  }

  public String getInMobiBannerId() {
    return inMobiBannerId;
  }

  public String getApplifierId() {
    return applifierId;
  }

  public String getRBannerId() {
    return rBannerId;
  }

  public String getRMedRectId() {
    return rMedRectId;
  }

  public String getTordetecZoneId() {
    return tordetecZoneId;
  }
}
