// Stand-in for the Greystripe SDK: an ad.
package com.greystripe.sdk;

public interface GSAd {
}
