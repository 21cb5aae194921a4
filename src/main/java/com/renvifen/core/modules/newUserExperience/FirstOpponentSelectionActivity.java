/*
 * Shows the first-opponent selection layout. On large tablets it locks the orientation first:
 * portrait when the sliding drawer is used, landscape otherwise. Other devices keep the default
 * orientation.
 */
package com.renvifen.core.modules.newUserExperience;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Config;

public class FirstOpponentSelectionActivity extends BaseActivity {
    private static final String TAG = FirstOpponentSelectionActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Config.isLargeTablet()) {
            setRequestedOrientation(Config.useSlidingDrawer() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.first_opponent_selection_activity);
    }
}
