// Stand-in for the Rhythm NewMedia SDK: state of a ready ad.
package com.rhythmnewmedia.sdk.display;

public class AdStatus {
}
