// Stand-in for the MoPub SDK's MRAID video player activity.
package com.mopub.mobileads;

import android.app.Activity;

public class MraidVideoPlayerActivity extends Activity {
}
