package com.renvifen.core.modules.home.gamelist;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.renvifen.core.R;

import com.renvifen.core.modules.flow.FlowStep;
import com.renvifen.core.modules.overlay.OverlayManager;
import com.renvifen.core.modules.overlay.overlays.Dialog;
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
		final GameListHeaderView gameListHeaderView = (gameListFragment != null) ? gameListFragment.getGameListHeaderView() : null;
		final View tButton = (gameListHeaderView != null) ? gameListHeaderView.getTournamentButton() : null;
		// Waits for the fragment's shade view and the tournament button; until they exist, the step
		// reposts itself every 500 ms.
		if ((tButton != null) && (gameListFragment.gameListFragmentShade != null)) {
			gameListFragment.getShadeViewPromptController().addShadesToPromptView(tButton);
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
			// The tournament button stays tappable, and its prompt shows at the computed position.
			overlayManager.enable(tButton)
				.dialog(new Dialog(R.layout.nued_tournament_prompt_from_game_list).setPosition(bubblePositionEnum));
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
