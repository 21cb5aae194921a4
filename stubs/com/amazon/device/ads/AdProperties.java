// Stand-in for Amazon Mobile Ads: details of a loaded ad (none for the blank ad).
package com.amazon.device.ads;

public class AdProperties {
}
