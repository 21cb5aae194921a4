/*
 * Callback contract mirroring Activity lifecycle stages, with each call receiving the Activity
 * concerned.
 */
package com.renvifen.core.util;

import android.app.Activity;
import android.os.Bundle;

public interface LifecycleObserver {
    public void onStart(Activity activity);

    public void onStop(Activity activity);

    public void onResume(Activity activity);

    public void onCreate(Activity activity, Bundle savedInstanceState);

    public void onDestroy(Activity activity);
}
