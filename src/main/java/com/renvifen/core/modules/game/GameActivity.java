/*
 * Hosts the game screen: it applies fullscreen when configured, sets the game layout, and keeps
 * the screen awake for a configured time after each user interaction. While resumed, it mutes the
 * system sound stream and registers an intent handler with the end-of-turn overlay. That handler
 * and startActivity both send game.VIEW intents to onNewIntent instead of launching a new
 * activity. A static kill flag makes the next onCreate or onResume finish the activity at once. It
 * also keeps one Unity overlay view on the base layout and shows or hides it on the UI thread.
 */
package com.renvifen.core.modules.game;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.ads.CyderoClient;
import com.renvifen.core.util.IntentHandler;

import java.util.Timer;
import java.util.TimerTask;

public class GameActivity extends OverlayableActivity
{
    private static final String TAG = GameActivity.class.getCanonicalName();

    private Timer mScreenOffTimer;
    private int mScreenOnInterval;

    private UnityOverlayView unityOverlayView = null;

    /**
     * Static, so it is shared by every instance; kill() sets it, and revive() or an instance that
     * finishes because of it clears it.
     */
    private static boolean killed = false;

    public static void kill(){
        killed = true;
    }
    public static void revive(){
        killed = false;
    }

    /**
     * Returns false for any action other than game.VIEW, or when the content view is not there
     * yet, so the caller handles the intent. Otherwise it posts onNewIntent to the content view's
     * queue, so it runs on the UI thread after the current work.
     */
    private IntentHandler gameInterceptHandler = new IntentHandler() {
        @Override
        public boolean handleIntent(final Intent intent) {
            if (!Intents.isTargetAction(intent, "game.VIEW")) {
                return false;
            }

            View content = findViewById(android.R.id.content);
            if (content == null) {
                return false;
            }

            content.post(new Runnable() {
                @Override
                public void run() {
                    onNewIntent(intent);
                }
            });

            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The window feature has to be requested before setContentView, or requestWindowFeature
        // throws.
        if (getResources().getBoolean(R.bool.hide_status_bar_in_game)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);
        // Consumes the kill flag: the activity finishes before the ad client or the layout is set
        // up, and the flag is reset so that only one launch is rejected.
        if(killed){
            finish();
            killed = false;
            return;
        }

        //Set up the shared ad client with this activity for interstitial ads
        CyderoClient.setupSharedClientWithInterstitialAdActivity(this);

        setContentView(R.layout.game_activity);

        // A value of zero or less turns off the keep-screen-on behaviour in startScreenOnTimer.
        mScreenOnInterval = getResources().getInteger(R.integer.screen_on_duration_in_ms);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        startScreenOnTimer();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(killed){
            finish();
            killed = false;
            return;
        }
        //Use this activity for interstitial ads
        CyderoClient.setInterstitialAdActivity(this);

        AudioManager mgr = (AudioManager) Application.getContext().getSystemService(Context.AUDIO_SERVICE);
        // System sounds are muted only while this activity is in the foreground; onPause unmutes
        // them.
        mgr.setStreamMute(AudioManager.STREAM_SYSTEM, true);
        EndOfTurnOverlayFragment.setIntentHandler(gameInterceptHandler);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        AudioManager mgr = (AudioManager) Application.getContext().getSystemService(Context.AUDIO_SERVICE);
        mgr.setStreamMute(AudioManager.STREAM_SYSTEM, false);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        stopScreenOnTimer();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Sets FLAG_KEEP_SCREEN_ON and schedules a one-shot Timer task that clears the flag after
     * mScreenOnInterval ms. Timer tasks run on a background thread, so the clear is posted to the
     * UI thread. For example, with an interval of 30000, the screen may turn off 30 s after the
     * last interaction.
     */
    private void startScreenOnTimer()
    {
        if (mScreenOnInterval > 0)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mScreenOffTimer = new Timer();
            TimerTask screenOnTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                      }
                    });
                }
            };
            mScreenOffTimer.schedule(screenOnTask, mScreenOnInterval);
        }
    }

    @Override
    public void onUserInteraction()
    {
        // Each interaction cancels the pending timer and starts a fresh one, so the countdown
        // restarts from the latest touch or key press.
        stopScreenOnTimer();
        startScreenOnTimer();
    }

    private void stopScreenOnTimer()
    {
        if (mScreenOffTimer != null)
        {
            mScreenOffTimer.cancel();
        }
    }

    @Override
    public void setOverlay(UnityOverlayView view)
    {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.gameBaseLayout);
        // Does nothing when the base layout is missing, for example when onCreate returned early
        // before setContentView.
        if (layout == null)
        {
            return;
        }
        // The previous overlay is removed before the new one is added, so this method keeps only
        // the latest view attached.
        layout.removeView(unityOverlayView);
        this.unityOverlayView = view;
        layout.addView(unityOverlayView);
    }

    @Override
    public void showOverlay()
    {
        if (unityOverlayView == null)
        {
            return;
        }

        // Visibility is changed through runOnUiThread, so showOverlay and hideOverlay can be
        // called from any thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                unityOverlayView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideOverlay()
    {
        if (unityOverlayView == null)
        {
            return;
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                unityOverlayView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void startActivity(Intent intent)
    {
        // game.VIEW intents go to this same activity through onNewIntent; every other intent
        // starts normally.
        if (Intents.isTargetAction(intent, "game.VIEW"))
        {
            onNewIntent(intent);
        }
        else
        {
            super.startActivity(intent);
        }
    }
}
