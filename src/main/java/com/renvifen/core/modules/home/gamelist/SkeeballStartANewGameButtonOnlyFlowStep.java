/*
 * Shows a guided prompt on the game list header's plus button. Once the fragment's home layout,
 * attached header view and that button all exist, it shades around the header, resets the
 * activity's overlay, blocks other UI events except on the button, points north at it and shows
 * the start-new-game dialog at the bottom. Until then, execute reposts itself every 500 ms.
 */
package com.renvifen.core.modules.home.gamelist;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.renvifen.core.R;
import com.renvifen.core.modules.flow.FlowStep;
import com.renvifen.core.modules.overlay.OverlayManager;
import com.renvifen.core.modules.overlay.overlays.Dialog;

public class SkeeballStartANewGameButtonOnlyFlowStep extends FlowStep {

    /**
     * Supplies the header view, home layout and shade controller; a null fragment sends each
     * attempt to the retry.
     */
    private GameListFragment gameListFragment;

    public SkeeballStartANewGameButtonOnlyFlowStep(GameListFragment gameListFragment) {
        super();
        this.gameListFragment = gameListFragment;
    }

    @Override
    public void execute(final Activity activity) {
        if ((gameListFragment != null) && (gameListFragment.homeLayout != null) && (gameListFragment.attachedHeaderView != null)) {
            final GameListAttachedHeaderView gameListHeaderView = gameListFragment.attachedHeaderView;
            final View sbButton = gameListHeaderView.getPlusButton();
            if (sbButton != null) {
                gameListFragment.getShadeViewPromptController().addShadesToPromptView(gameListHeaderView);
                final OverlayManager overlayManager = OverlayManager.getOrCreateOverlay(activity);
                // Clears whatever the overlay held before, so the chained setup below starts from
                // an empty state.
                overlayManager.reset();

                overlayManager.consumeAllUiEvents().enable(sbButton)
                    .pointerTo(sbButton.getId(), OverlayManager.Direction.NORTH)
                    .dialog(new Dialog(R.layout.nued_start_new_game_prompt)
                        .setPosition(OverlayManager.Position.BOTTOM));
                // Returning here stops the retry from being scheduled; without it the prompt would
                // be rebuilt every 500 ms.
                return;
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
