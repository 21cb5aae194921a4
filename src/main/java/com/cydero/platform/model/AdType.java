/*
 * Lists the three ad formats: banner, interstitial and incentivized.
 */
package com.cydero.platform.model;

public enum AdType {
    BANNER, INTERSTITIAL, INCENTIVIZED
}
