package com.renvifen.core.modules.tournaments.v2;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Phone host of TournamentsV2TabbedFragment, which reads the launch intent itself.
 */
public class TournamentsV2TabbedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tournaments_v2_tabbed_activity);
    }
}
