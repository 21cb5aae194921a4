// Stand-in for the MoPub SDK's in-app browser activity.
package com.mopub.common;

import android.app.Activity;

public class MoPubBrowser extends Activity {
}
