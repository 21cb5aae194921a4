package com.renvifen.core.modules.home.gamelist;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;

import com.renvifen.core.modules.flow.FlowStep;
import com.renvifen.core.modules.overlay.OverlayManager;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class TournamentButtonOnlyFlowStep extends FlowStep {
	private GameListFragment gameListFragment;

	public TournamentButtonOnlyFlowStep(GameListFragment gameListFragment) {
		super();
		this.gameListFragment = gameListFragment;
	}

	@Override
	public void execute(final Activity activity) {
		final OverlayManager overlayManager = OverlayManager.getOrCreateOverlay(activity);
		// Waits for the fragment's shade view; until it exists, the step reposts itself every 500
		// ms.
		if ((gameListFragment != null) && (gameListFragment.gameListFragmentShade != null)) {
			gameListFragment.getShadeViewPromptController();
			OverlayManager.Position bubblePositionEnum;
			if (Config.isLargeTablet()) {
				bubblePositionEnum = OverlayManager.Position.BOTTOM;
			} else {
				bubblePositionEnum = OverlayManager.Position.CENTER;
			}
			// Clears the previous overlay state before deciding whether events are consumed.
			overlayManager.reset();
			// Events are not consumed on the tf101 device
			if (!"tf101".equals(Build.DEVICE.toLowerCase(Locale.US))) {
				overlayManager.consumeAllUiEvents();
			}
		} else {
			// Views not ready yet; retry shortly
			final Activity myActivity = activity;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					execute(myActivity);
				}
			}, 500);
		}
	}
}
