package com.renvifen.core.modules.newUserExperience;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.game.BridgeGameController;
import com.renvifen.core.modules.overlay.OverlayManager;
import com.renvifen.core.modules.overlay.overlays.Dialog;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;

/**
 * Static helpers that show the new-user prompts pointing back to the game list. Each prompt resets
 * the shared overlay before building, so a new prompt replaces any overlay already showing.
 */
public class NavigationToGameListPromptController {

    private static final String TAG = NavigationToGameListPromptController.class.getCanonicalName();

    /**
     * onRefusal is called from both the "no thanks" button and the back key, so it must tolerate
     * either path.
     */
    public interface NavigationToGameListForTournamentPromptDelegate {

        void onAcceptance();

        void onRefusal();

    }

    /**
     * Prompts the user to go to the game list and start a new game.
     *
     * @param activity the activity on which to construct the prompt
     * @param layoutId the layout that provides the "back to game list" prompt
     */
    public static void showNavigationToGameListPrompt(final Activity activity, int layoutId) {
        // A null activity shows nothing and records no limited event.
        if (activity == null) {
            return;
        }
        // Large tablets get no dialog and go straight to the home screen, and no limited event is
        // recorded.
        if (Config.isLargeTablet()) {
            final Intents.Builder builder = new Intents.Builder("home.VIEW");
            activity.startActivity(builder.toIntent());
        } else {
            final OverlayManager overlay = OverlayManager.getOrCreateOverlay(activity);
            LimitedEvent.occur("wb_nuf_limited_events", "nufEOTEnabled");
            // The back key only clears the overlay. In WORDWARS and SKEEBALL the press is also
            // passed on to the bridge game controller.
            overlay.reset().consumeAllUiEvents().shade().dialog(new Dialog(layoutId)).backKey(false, new Runnable() {
                @Override
                public void run() {
                    overlay.reset();
                    if (Config.GAME == Enums.Games.WORDWARS || Config.GAME == Enums.Games.SKEEBALL) {
                        BridgeGameController.getInstance().onBackPressed();
                    }
                }
            });
        }
    }

    /**
     * Prompts the user to go to the game list and start a new tournament game.
     *
     * @param activity                                      the activity on which to construct the prompt
     * @param layoutId                                      the layout that provides the "back to game list" prompt
     * @param navigationToGameListForTournamentPromptDelegate the delegate object which will perform actions based on what the user selects
     */
    public static void showNavigationToGameListForTournamentPrompt(final Activity activity, final int layoutId, final NavigationToGameListForTournamentPromptDelegate navigationToGameListForTournamentPromptDelegate) {
        // The delegate is used without a null check, so callers must always pass one.
        if (activity == null) {
            return;
        }
        final OverlayManager overlay = OverlayManager.getOrCreateOverlay(activity);
        LimitedEvent.occur("wb_nuf_limited_events", "nufEOTEnabled");
        overlay.reset().consumeAllUiEvents().shade().dialog(new Dialog(layoutId).setClickListener(R.id.playNow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlay.reset();
                // The delegate is notified before home is started. Its state change is in place
                // before the home activity resumes and reads that state.
                navigationToGameListForTournamentPromptDelegate.onAcceptance();
                final Intent intent = new Intents.Builder("home.VIEW").toIntent();
                activity.startActivity(intent);
            }
        }).setClickListener(R.id.noThanks, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                overlay.reset();
                navigationToGameListForTournamentPromptDelegate.onRefusal();
            }
        })).backKey(false, new Runnable() {
            @Override
            public void run() {
                overlay.reset();
                // Backing out counts as a refusal.
                navigationToGameListForTournamentPromptDelegate.onRefusal();
                if (Config.GAME == Enums.Games.WORDWARS || Config.GAME == Enums.Games.SKEEBALL) {
                    BridgeGameController.getInstance().onBackPressed();
                }
            }
        });
    }

}
