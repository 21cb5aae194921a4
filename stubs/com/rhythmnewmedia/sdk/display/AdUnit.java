// Stand-in for the Rhythm NewMedia SDK: ad formats.
package com.rhythmnewmedia.sdk.display;

public enum AdUnit {
    interstitial, fullPageGlossy
}
