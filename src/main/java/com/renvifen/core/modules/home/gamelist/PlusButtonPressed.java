/*
 * Flow step that, when executed, resets the activity's overlay if there is one, then hides the
 * game list fragment's shade and shows its home banner.
 */
package com.renvifen.core.modules.home.gamelist;

import android.app.Activity;
import android.view.View;

import com.renvifen.core.modules.flow.FlowStep;
import com.renvifen.core.modules.overlay.OverlayManager;

public class PlusButtonPressed extends FlowStep {
    private GameListFragment gameListFragment;

    public PlusButtonPressed(GameListFragment f) {
        gameListFragment = f;
    }

    // Flow.runStep builds the step without arguments: it works on the game list last shown.
    PlusButtonPressed() {
        // GameListFragment.instance is read once, at construction, so this step keeps that
        // fragment even if the static field changes later.
        this(GameListFragment.instance);
    }

    @Override
    public void execute(Activity activity) {
        OverlayManager overlay = OverlayManager.getOverlay(activity);
        // Without an overlay the reset is skipped, but the shade and banner are still updated.
        if (overlay != null) {
            overlay.reset();
        }
        gameListFragment.gameListFragmentShade.setVisibility(View.GONE);
        gameListFragment.homeBannerLayout.setVisibility(View.VISIBLE);
    }
}
