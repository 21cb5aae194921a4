/*
 * Decides when to ask the player for a store rating, counting wins through the "winCount" limited
 * event. Once the count reaches the threshold, each call shows the rating dialog until the
 * "dontshowagain" flag is stored in the "apprater" preferences. Tapping the rating bar opens the
 * store, and the "already did" button just closes the dialog. Both set the flag and track the
 * RateUs achievement. A static flag stops a second dialog from opening while one is shown.
 */
package com.renvifen.core.modules.promo;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.achievements.AchievementManager;
import com.renvifen.core.modules.achievements.ProgressDto;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Update;
import com.renvifen.core.util.analytics.Analytics;

import timber.log.Timber;

/**
 * Controller for dialog box that allows to rate the main app
 */
public class AppRater {
    private static final String TAG = AppRater.class.getCanonicalName();
    private static final int WINS_BEFORE_RATE = 4;
    /**
     * Set when a dialog opens and cleared only by its dismiss listener, so it is shared by all
     * callers in the process.
     */
    private static boolean showing = false;

    public static void showIfNotShown(Context context){
        final SharedPreferences sharedPreferences = context.getSharedPreferences("apprater", 0);

        if (sharedPreferences.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Counts this call as one win occurrence; only the returned state's count is used below.
        LimitedEvent.State gamesWonState = LimitedEvent.occur("winCount");
        // On the first counted occurrence, the count stored under "winCount" in these preferences
        // is added. For example, a stored 2 makes the count 1 + 2 = 3.
        if(gamesWonState.getCount() == 1){
            gamesWonState.setCount(
                    gamesWonState.getCount() + sharedPreferences.getInt("winCount", 0)
            );
        }
        // With the threshold at 4, the dialog is offered on this call and every later one until
        // the flag is set, since the count keeps rising.
        if(gamesWonState.getCount() >= WINS_BEFORE_RATE){
            showRateDialog(context, editor);
        }
        // Nothing has been put on the editor at this point; the button handlers later write the
        // flag and apply the same editor themselves.
        editor.apply();
    }

    public static SharedPreferences.Editor getEditor(Context context){
        final SharedPreferences sharedPreferences = context.getSharedPreferences("apprater", 0);
        return sharedPreferences.edit();
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor){
        // Returns early while a dialog is already showing, so repeated calls do not stack dialogs.
        if(showing) return;
        showing = true;
        Application.getAnalytics().log(Analytics.GAME_endofturn_rate_shown);
        final Dialog dialog = new Dialog(mContext, R.style.Theme_Dialog_Bare);
        dialog.setContentView(R.layout.rating_modal);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showing = false;
            }
        });
        // A tap anywhere on the rating bar opens the store; the rating value itself is not read.
        dialog.findViewById(R.id.rating_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMarket(mContext);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.button_rate_already_did).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getAnalytics().log(Analytics.GAME_endofturn_rate_skip);
                // editor may be null when a caller passes none, and then the skip neither stores
                // the flag nor tracks the achievement.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    AchievementManager.getInstance().track(new ProgressDto("RateUs"));
                    editor.apply();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void goToMarket(Context context) {
        // Uses its own editor, so the flag is set even when called outside the dialog.
        SharedPreferences.Editor editor = getEditor(context);
        try {
            Update.openMarketForPackage(context, Application.getContext().getPackageName());
            Application.getAnalytics().log(Analytics.GAME_endofturn_rate_accept);
        } catch (ActivityNotFoundException e) {
            Timber.e(e, "No activity found for market intent");
        }
        // The flag is written even if no store activity was found and the exception above was
        // caught.
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            // Tracks the achievement on a separate thread after a 2 second sleep, so the caller is
            // not blocked; an interrupt skips the tracking.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        AchievementManager.getInstance().track(new ProgressDto("RateUs"));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            editor.apply();
        }
    }
}
