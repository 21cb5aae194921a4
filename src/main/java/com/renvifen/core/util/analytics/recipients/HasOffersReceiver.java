/*
 * Reports installs, app opens, game play and completed games to the MobileAppTracker SDK. The
 * tracker exists only on Froyo or later, and log checks the same version, so the tracker is never
 * used when it was not created. Each log call first attaches the stored user id and then either
 * records an install, turns play, game-over and open events into milestone actions using
 * LimitedEvent counts, or tracks the message as a plain action.
 */
package com.renvifen.core.util.analytics.recipients;

import android.os.Build;

import com.mobileapptracker.MobileAppTracker;
import com.renvifen.core.Application;
import com.renvifen.core.api.Enums;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.Params;

public class HasOffersReceiver implements AnalyticsReceiver {
    private static final String TAG = HasOffersReceiver.class.getCanonicalName();
    private MobileAppTracker tracker;

    public HasOffersReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            tracker = new MobileAppTracker(Application.getContext(), Config.HASOFFERS_ADVERTISER_ID, Config.HASOFFERS_KEY);
            tracker.setDebugMode(Config.DEBUG);
            // Amazon Marketplace builds report the package name with ".amazon" appended; all other
            // stores use the real package name.
            tracker.setPackageName(Config.STORE == Enums.Store.AmazonMarketplace
                            ? Application.getContext().getPackageName() + ".amazon"
                            : Application.getContext().getPackageName()
            );
        }
    }

    @Override
    public void log(AnalyticsEvent event, String message, Params params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            long id = Preferences.getInstance().getUserId();
            // A user id of -1 or below is not sent; the tracker then keeps any id set by an
            // earlier call.
            if (id > -1) {
                tracker.setUserId("" + id);
            }
            if (event == Analytics.APP_install) {
                tracker.trackInstall();
            } else if (event == Analytics.GAME_gameover) {
                recordCompletedGame();
            } else if (event == Analytics.GAME_play) {
                recordPlay();
            } else if (event == Analytics.APP_open) {
                recordAppOpen();
            } else {
                log(message, params);
            }
        }
    }

    /**
     * Params are ignored; only the message is tracked as an action name.
     */
    private void log(String message, Params params) {
        tracker.trackAction(message);
    }

    private void recordPlay() {
        // LimitedEvent.occur records this play and returns its state; an action is sent only when
        // the count is 1, that is, for the first play.
        LimitedEvent.State state = LimitedEvent.occur(Analytics.GAME_play.getDefaultName());
        if (state.getCount() == 1) {
            log("first_move_played", null);
        }
    }

    private void recordCompletedGame() {
        // The count is only read here, not incremented, so it depends on "GAME_COMPLETED" being
        // recorded elsewhere.
        int count = LimitedEvent.getCount("GAME_COMPLETED");
        switch (count) {
            case 1:
            case 5:
            case 25:
            case 100:
                // Milestones are zero-padded to three digits, for example a count of 5 gives
                // "games_completed_005" and 100 gives "games_completed_100"; other counts send
                // nothing.
                log(String.format("games_completed_%03d", count), null);
                break;
        }
    }

    private void recordAppOpen() {
        // As with completed games the count is only read; milestones start at 2 rather than 1, so
        // a count of 2 gives "app_opens_002".
        int count = LimitedEvent.getCount("has_offers_app_open");
        switch (count) {
            case 2:
            case 5:
            case 25:
            case 100:
                log(String.format("app_opens_%03d", count), null);
                break;
        }
    }
}
