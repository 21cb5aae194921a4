/*
 * Builds a stats.VIEW intent carrying the stored user id, while execute does nothing and returns
 * false.
 */
package com.renvifen.core.modules.stats;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.dispatch.LinkAction;

public class StatsLink extends LinkAction {

	public static String TAG = StatsLink.class.getCanonicalName();

	@Override
	public Intent toIntent() {
		// The user id is read from Preferences on every call, so each intent carries the id stored
		// at that moment.
		return new Intents.Builder("stats.VIEW")
		.add("user.id", Long.valueOf(Preferences.getInstance().getUserId()))
		.toIntent();
	}

	@Override
	public boolean execute(BaseActivity activity) {
		return false;
	}

}
