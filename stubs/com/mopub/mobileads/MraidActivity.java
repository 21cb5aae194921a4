// Stand-in for the MoPub SDK's MRAID interstitial activity.
package com.mopub.mobileads;

import android.app.Activity;

public class MraidActivity extends Activity {
}
