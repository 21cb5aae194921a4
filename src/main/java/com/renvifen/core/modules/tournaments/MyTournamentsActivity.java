/*
 * Shows the user's tournament history screen from its layout. When the action bar resource flag is
 * on, it sets an upper-cased title and an up button.
 */
package com.renvifen.core.modules.tournaments;

import android.app.ActionBar;
import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

public class MyTournamentsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tournaments_my_tournaments_activity);

        // The bool resource decides whether the action bar is used. When it is off, getActionBar
        // is never called.
        if (getResources().getBoolean(R.bool.action_bar_enabled)) {
            ActionBar actionBar = getActionBar();
            actionBar.setTitle(getResources().getString(R.string.action_bar_title_my_tournaments).toUpperCase());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
