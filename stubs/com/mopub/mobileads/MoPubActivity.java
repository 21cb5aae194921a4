// Stand-in for the MoPub SDK's interstitial activity.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubActivity extends Activity {
}
