// Stand-in for the Rhythm NewMedia SDK: where an ad shows.
package com.rhythmnewmedia.sdk.display;

public enum DisplayAdPlacement {
    screenchange
}
