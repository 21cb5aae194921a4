/*
 * Shows the invite screen by setting its layout; it holds no other logic.
 */
package com.renvifen.core.modules.invite;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

public class InviteActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.invite_activity);
	}
	
}
