/*
 * Ends the tournament prompt. It resets the activity's overlay only if one already exists, without
 * creating one, and then removes the shades from the fragment's prompt controller.
 */
package com.renvifen.core.modules.home.gamelist;

import android.app.Activity;

import com.renvifen.core.modules.flow.FlowStep;
import com.renvifen.core.modules.overlay.OverlayManager;

public class TournamentButtonPressedFlowStep extends FlowStep {
	private GameListFragment gameListFragment;

	public TournamentButtonPressedFlowStep(GameListFragment gameListFragment) {
		super();
		this.gameListFragment = gameListFragment;
	}

	@Override
	public void execute(Activity activity) {
		final OverlayManager overlayManager = OverlayManager.getOverlay(activity);
		if (overlayManager != null) {
			overlayManager.reset();
		}
		gameListFragment.getShadeViewPromptController().removeShades();
	}
}
