package com.renvifen.core.modules.tournaments.v2;

import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Phone host of TournamentsV2TabbedFragment, which reads the launch intent itself.
 */
public class TournamentsV2TabbedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TournamentsV2TabbedFragment()).commit();
        }
    }
}
