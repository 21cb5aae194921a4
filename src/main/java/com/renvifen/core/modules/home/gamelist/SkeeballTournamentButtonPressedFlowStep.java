/*
 * Flow step that, when executed, calls killOverlayAndShades on the fragment supplied at
 * construction; it does not use the activity argument.
 */
package com.renvifen.core.modules.home.gamelist;

import android.app.Activity;

import com.renvifen.core.modules.flow.FlowStep;

public class SkeeballTournamentButtonPressedFlowStep extends FlowStep {
    private GameListFragment gameListFragment;

    public SkeeballTournamentButtonPressedFlowStep(GameListFragment f) {
        gameListFragment = f;
    }

    @Override
    public void execute(Activity activity) {
        gameListFragment.killOverlayAndShades();
    }
}
