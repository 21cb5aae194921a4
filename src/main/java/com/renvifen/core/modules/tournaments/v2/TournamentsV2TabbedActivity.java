package com.renvifen.core.modules.tournaments.v2;

import com.renvifen.core.R;
import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Phone host of TournamentsV2TabbedFragment, which reads the launch intent itself.
 */
public class TournamentsV2TabbedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment inflates its layout into the container it is given on phones, so it is
        // declared in the layout, where it gets none.
        setContentView(R.layout.tournaments_v2_tabbed_activity);
    }
}
