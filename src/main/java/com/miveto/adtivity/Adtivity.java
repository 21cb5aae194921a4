/*
 * Public string constants: four error codes and a set of data keys. Callers compare them by string
 * value with equals, and no constant here holds any logic.
 */
package com.miveto.adtivity;

/**
 * Data keys and error codes used by the Adtivity SDK.
 */

public class Adtivity
{
    /** Error code */
    public static final String ERROR_UNKNOWN_ERROR = "AdtivityErrorUnknown";
    /** Error code */
    public static final String ERROR_NO_AD = "AdtivityErrorNoAd";
    /** Error code */
    public static final String ERROR_SERVER_ERROR = "AdtivityErrorServerError";
    /** Error code */
    public static final String ERROR_CACHE_ERROR = "AdtivityErrorCache";
    
    public static final String ADTIVITY_DATA_KEY_DATA = "AdtivityDataKeyData";
    
    public static final String ADTIVITY_DATA_KEY_PUID = "AdtivityDataKeyPUID";
    
    /** Keys for additional targeting data */
    public static final String ADTIVITY_DATA_KEY_FBID = "AdtivityDataKeyFBID";
    /**
     * A single age and a min/max age range are separate keys, so either form can be given.
     */
    public static final String ADTIVITY_DATA_KEY_AGE = "AdtivityDataKeyAge";
    public static final String ADTIVITY_DATA_KEY_AGE_RANGE_MIN = "AdtivityDataKeyAgeRangeMin";
    public static final String ADTIVITY_DATA_KEY_AGE_RANGE_MAX = "AdtivityDataKeyAgeRangeMax";
    public static final String ADTIVITY_DATA_KEY_LAT = "AdtivityDataKeyLat";
    public static final String ADTIVITY_DATA_KEY_LON = "AdtivityDataKeyLon";
    public static final String ADTIVITY_DATA_KEY_GENDER = "AdtivityDataKeyGender";
}
