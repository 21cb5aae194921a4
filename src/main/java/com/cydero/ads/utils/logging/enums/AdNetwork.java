package com.cydero.ads.utils.logging.enums;

/**
 * Gson writes these by name, so renaming a constant changes the logged output.
 */
public enum AdNetwork {
    None,
    AdColony,
    AppLovin,
    Applifier,
    AdMob,
    Greystripe, InMobi, MoPub, MoPubMedrect, Rhythm, StartApp, Tapjoy, Liverail, Vungle

}
