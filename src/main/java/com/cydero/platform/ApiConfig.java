/*
 * Holds service keys and ids read from a Base64-encoded JSON object. decodeApiConfig fills a new
 * instance, and each getter returns what was stored, with null for any key that was absent.
 * Decoding turns the Base64 text into bytes, the bytes into a string, and the string into a
 * JSONObject. It then copies each present key into its field.
 */
package com.cydero.platform;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API config decoded from a Base64-encoded json string.
 */
public final class ApiConfig {
    // Base64 parameters
    private String adjustAndroidAppToken;
    private String adjustAndroidSetPropsToken;
    private String adjustAndroidSetUserIdToken;
    private String adjustGeneralRevenueToken;
    private String matAdvertiserId;
    private String matConversionKey;
    private String helpshiftApiKey;
    private String helpshiftDomain;
    private String helpshiftAppId;
    private String adjustLevelUpToken;
    private String adjustLoginToken;
    private String leanplumAppId;
    private String leanplumDevKey;
    private String leanplumProdKey;
    private String leanplumGcmSenderId;
    private String hockeyAppId;
    private String titanKey;

    public String getTitanKey() {
        return titanKey;
    }

    public String getAdjustAndroidAppToken() {
        return adjustAndroidAppToken;
    }

    public String getAdjustAndroidSetPropsToken() {
        return adjustAndroidSetPropsToken;
    }

    public String getAdjustAndroidSetUserIdToken() {
        return adjustAndroidSetUserIdToken;
    }

    public String getAdjustGeneralRevenueToken() {
        return adjustGeneralRevenueToken;
    }

    public String getMatAdvertiserId() {
        return matAdvertiserId;
    }

    public String getMatConversionKey() {
        return matConversionKey;
    }

    public String getHelpshiftApiKey() {
        return helpshiftApiKey;
    }

    public String getHelpshiftDomain() {
        return helpshiftDomain;
    }

    public String getHelpshiftAppId() {
        return helpshiftAppId;
    }

    public String getAdjustLevelUpToken() {
        return adjustLevelUpToken;
    }

    public String getAdjustLoginToken() {
        return adjustLoginToken;
    }

    public String getLeanplumAppId() {
        return leanplumAppId;
    }

    public String getLeanplumDevKey() {
        return leanplumDevKey;
    }

    public String getLeanplumProdKey() {
        return leanplumProdKey;
    }

    public String getLeanplumGcmSenderId() {
        return leanplumGcmSenderId;
    }

    public String getHockeyAppId() {
        return hockeyAppId;
    }

    /**********************************************************************************************
     *
     * Base64 Decoder
     *
     *********************************************************************************************/
    public static ApiConfig decodeApiConfig(String encodedRules) throws JSONException {
        // 0 is Base64.DEFAULT, which accepts standard-alphabet input with padding and line breaks.
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException.
        int DEFAULT_FLAGS = 0;

        byte[] decoded = Base64.decode(encodedRules, DEFAULT_FLAGS);

        // The bytes become text in the platform default charset, which on Android is UTF-8.
        JSONObject rules = new JSONObject(new String(decoded));

        // This value is read before the try block. When neither the Android-specific key nor the
        // generic app id key exists, getString's JSONException reaches the caller instead of
        // producing null. The Android-specific key wins when both keys are present.
        String helpshiftAppId = rules.has("HelpshiftAndroidAppId") ? rules.getString("HelpshiftAndroidAppId") : rules.getString("HelpshiftAppId");

        // Parse the json string and update the local fields
        try {
            // From here on, any JSONException yields null rather than a partly filled config. Each
            // has() guard leaves its field null when the key is missing.
            ApiConfig config = new ApiConfig();

            if (rules.has("TitanKey")) {
                config.titanKey = rules.getString("TitanKey");
            }

            if (rules.has("AdjustAndroidAppToken")) {
                config.adjustAndroidAppToken = rules.getString("AdjustAndroidAppToken");
            }
            if (rules.has("AdjustAndroidSetPropsToken")) {
                config.adjustAndroidSetPropsToken = rules.getString("AdjustAndroidSetPropsToken");
            }
            if (rules.has("AdjustAndroidSetUserIdToken")) {
                config.adjustAndroidSetUserIdToken = rules.getString("AdjustAndroidSetUserIdToken");
            }
            // The JSON key carries an Android prefix that the field and getter names drop, unlike
            // most keys here, which match their field names.
            if (rules.has("AdjustAndroidGeneralRevenueToken")) {
                config.adjustGeneralRevenueToken = rules.getString("AdjustAndroidGeneralRevenueToken");
            }
            if (rules.has("AdjustAndroidLoginToken")) {
                config.adjustLoginToken = rules.getString("AdjustAndroidLoginToken");
            }
            if (rules.has("AdjustAndroidLevelUpToken")) {
                config.adjustLevelUpToken = rules.getString("AdjustAndroidLevelUpToken");
            }

            if (rules.has("MatAdvertiserId")) {
                config.matAdvertiserId = rules.getString("MatAdvertiserId");
            }
            if (rules.has("MatConversionKey")) {
                config.matConversionKey = rules.getString("MatConversionKey");
            }

            if (rules.has("HelpshiftApiKey")) {
                config.helpshiftApiKey = rules.getString("HelpshiftApiKey");
            }
            if (rules.has("HelpshiftDomain")) {
                config.helpshiftDomain = rules.getString("HelpshiftDomain");
            }
            // Assigned without a guard because the value was already resolved, or had already
            // thrown, above.
            config.helpshiftAppId = helpshiftAppId;

            if (rules.has("LeanplumAppId")) {
                config.leanplumAppId = rules.getString("LeanplumAppId");
            }
            if (rules.has("LeanplumDevKey")) {
                config.leanplumDevKey = rules.getString("LeanplumDevKey");
            }
            if (rules.has("LeanplumProdKey")) {
                config.leanplumProdKey = rules.getString("LeanplumProdKey");
            }
            if (rules.has("LeanplumGcmSenderId")) {
                config.leanplumGcmSenderId = rules.getString("LeanplumGcmSenderId");
            }
            if (rules.has("HockeyAppIdAndroid")) {
                // Here too the JSON key has an Android suffix that the field name lacks.
                config.hockeyAppId = rules.getString("HockeyAppIdAndroid");
            }

            return config;
        } catch (JSONException e) {
            return null;
        }
    }
}
