/*
 * Guides the user to the game list header's tournament button. It gets the header view from the
 * fragment, and when the button and home layout exist it shades around the button, resets the
 * overlay, blocks other UI events, points north at the button and shows the tournament prompt
 * dialog at the bottom. Until then, execute reposts itself every 500 ms.
 */
package com.renvifen.core.modules.home.gamelist;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.renvifen.core.R;
import com.renvifen.core.modules.flow.FlowStep;
import com.renvifen.core.modules.overlay.OverlayManager;
import com.renvifen.core.modules.overlay.overlays.Dialog;

public class SkeeballTournamentButtonOnlyFlowStep extends FlowStep {
    private GameListFragment gameListFragment;

    public SkeeballTournamentButtonOnlyFlowStep(GameListFragment gameListFragment) {
        super();
        this.gameListFragment = gameListFragment;
    }

    @Override
    public void execute(final Activity activity) {
        if (gameListFragment != null) {
            final GameListHeaderView gameListHeaderView = gameListFragment.getGameListHeaderView();
            if (gameListHeaderView != null) {
                final View tButton = gameListHeaderView.getTournamentButton();
                if ((tButton != null) && (gameListFragment.homeLayout != null)) {
                    // The shade is cut around the button itself, not the whole header as in the
                    // plus-button step.
                    gameListFragment.getShadeViewPromptController().addShadesToPromptView(tButton);
                    final OverlayManager overlayManager = OverlayManager.getOrCreateOverlay(activity);
                    overlayManager.reset();

                    overlayManager.consumeAllUiEvents().enable(tButton)
                        .pointerTo(tButton.getId(), OverlayManager.Direction.NORTH)
                        .dialog(new Dialog(R.layout.nued_tournament_prompt_from_game_list)
                            .setPosition(OverlayManager.Position.BOTTOM));
                    // Skips the delayed retry once the prompt is up; without it the prompt would
                    // be reset and shown again every 500 ms.
                    return;
                }
            }
        }

        // Views not ready yet; retry shortly
        final Activity myActivity = activity;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                execute(myActivity);
            }
        }, 500);
    }
}
