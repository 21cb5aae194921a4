/*
 * Stats screen that only inflates its layout on creation and adds no further behavior.
 */
package com.renvifen.core.modules.stats;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

public class StatsActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats_layout);
	}


}
