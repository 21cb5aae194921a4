/*
 * Shows the achievements screen: inflates its layout and sets an upper-cased title with an up
 * button on the action bar.
 */
package com.renvifen.core.modules.achievements;

import android.app.ActionBar;
import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

public class AchievementsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.achievements_activity);
        final ActionBar actionBar = getActionBar();
        // The title is upper-cased in code, using the default locale.
        actionBar.setTitle(getResources().getString(R.string.action_bar_title_achievements).toUpperCase());
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
