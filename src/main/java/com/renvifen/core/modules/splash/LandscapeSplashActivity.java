package com.renvifen.core.modules.splash;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * The splash for large tablets in landscape builds (Config.IS_LANDSCAPE).
 */
public class LandscapeSplashActivity extends SplashActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onCreate(savedInstanceState);
    }
}
