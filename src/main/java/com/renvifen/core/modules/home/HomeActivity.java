/*
 * Home screen activity: when no credentials are stored it runs a login flow, which then opens the
 * tutorial or restarts this screen; otherwise onCreate warms achievements, store items, inventory
 * and single-player data. onResume runs injected flows, and only for signed-in users.
 * setContentView may add an ambient particle overlay, whose start is deferred through the
 * inherited handler and retried; onDestroy stops it. Pressing back calls kill on the game and
 * splash activities as well as this one.
 */
package com.renvifen.core.modules.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.RelativeLayout;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.modules.achievements.AchievementManager;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.login.LoginFlow;
import com.renvifen.core.modules.singleplayer.SinglePlayerManager;
import com.renvifen.core.modules.splash.SplashActivity;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.StoreListener;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.vendor.amazon.AmazonTestHarness;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.util.gfx.AmbientParticleSystemSurfaceView;

import java.util.List;

import timber.log.Timber;

public class HomeActivity extends AbstractHomeActivity {
    private static final String TAG = HomeActivity.class.getCanonicalName();
    private AmbientParticleSystemSurfaceView ambientParticleSystemSurfaceView;
    /**
     * Calls start on the overlay; if start throws NullPointerException, it reposts itself after
     * 1000 ms, so with the first post at 200 ms, retries follow at 1200, 2200 ms and so on until
     * start returns normally. A null view ends the chain without a repost.
     */
    private Runnable keepTryingToMakeItSnow = new Runnable() {
        @Override
        public void run() {
            try {
                Timber.d("trying again");
                if(ambientParticleSystemSurfaceView != null) {
                    ambientParticleSystemSurfaceView.start();
                }
            } catch (NullPointerException e) {
                Timber.e("failed again");
                handler.postDelayed(this, 1000);
            }

        }
    };

    @Override
    protected boolean handleLogin() {
        if (!Preferences.haveCredentials()) {
            final LoginFlow loginFlow = LoginFlow.constructDefaultLoginFlow(this, new LoginFlow.OnCompleteListener() {
                @Override
                public void onComplete() {
                    // DICE builds whose tutorial is unfinished go to the tutorial; every other
                    // case rebuilds home.
                    if (Config.GAME == Enums.Games.DICE && !Preferences.getInstance().isFinishedTutorial()) {
                        Intents.Builder intent = new Intents.Builder("tutorial.VIEW");
                        startActivity(intent.toIntent());
                        finish();
                    } else {
                        // Finishing first keeps the fresh home from stacking on this one; the zero
                        // transition here and the NO_ANIMATION flag below hide both the close and
                        // the open.
                        finish();
                        overridePendingTransition(0, 0);

                        Intent i = new Intents.Builder("home.VIEW").toIntent();
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                        startActivity(i);
                    }
                }
            });
            loginFlow.start();
            return true;
        }

        return false;
    }

    @Override
    void setContentView() {
        setContentView(R.layout.home_activity);

        // The overlay is created only when this setting is on; otherwise the field stays null,
        // which onDestroy and the runnable check for.
        if(Settings.getMutableBoolean(R.bool.ambient_particle_system_enabled)) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                                                                                               .MATCH_PARENT,
                                                                                       RelativeLayout.LayoutParams
                                                                                               .MATCH_PARENT);
            ambientParticleSystemSurfaceView = new AmbientParticleSystemSurfaceView(this);
            // Added after the layout with MATCH_PARENT on both sides, so it covers the whole
            // content area on top of it.
            addContentView(ambientParticleSystemSurfaceView, layoutParams);
            // Start is deferred 200 ms rather than called directly; failures there are absorbed by
            // the retry runnable.
            handler.postDelayed(keepTryingToMakeItSnow, 200);
        }
    }

    @Override
    protected void setupActionBar() {
        // The inherited action bar may be null, so Up and home-button navigation are disabled only
        // when one exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AchievementManager.achievementsEnabled()) {
            AchievementManager.getInstance().update(false);
        }

        // Pre-fetch the store items
        StoreHelper.getItems(new StoreListener() {
            @Override
            public void onCommoditiesLoaded(List<StoreCommodity> commodityList) {
                // The fetched list itself is unused here; the callback only writes Amazon test
                // data, and only in test mode on that store.
                if (Config.isTestMode() && Config.STORE == Enums.Store.AmazonMarketplace) {
                    AmazonTestHarness.writeAmazonTestData();
                }
            }
        });

        InventoryManager.getInstance().populate(false);

        if (getResources().getBoolean(R.bool.singleplayer_enabled)) {
            SinglePlayerManager.getWorldFromServer();
            SinglePlayerManager.getNextLevelFromServer();
        }

        // Continue with a pending redirect intent, if there is one
        if (Config.GAME == Enums.Games.DICE) {
            Intent redirectIntent = Application.takeRedirectIntent();
            if (redirectIntent != null) {
                Log.d(TAG, "Continuing with intent: " + redirectIntent.getAction());
                startActivity(redirectIntent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The new-user flow's home steps (its first bot game, the + pointer, its end) run here, as
        // the tablet home runs them on a home intent once logged in.
        if (!isFinishing() && Preferences.haveCredentials()) {
            FlowManager.execute(Flow.InjectionPoint.HomeActivityOnResume, null, this);
        }
    }

    @Override
    protected void doOnNewIntentIfNeeded() {
        // Non-DICE builds replay the launching intent through onNewIntent; DICE builds skip this.
        if (Config.GAME != Enums.Games.DICE) {
            Intent intent = getIntent();
            if (intent != null) {
                onNewIntent(intent);
            }
        }
    }

    // If we're loading the menu successfully
    // Hide the game list option (since we ARE the game list)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (super.onCreateOptionsMenu(menu)) {
            menu.findItem(R.id.menu_game_list).setVisible(false);
            return true;
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        // Null when the overlay setting was off, so stop is called only on a view that was
        // created.
        if(ambientParticleSystemSurfaceView != null) {
            ambientParticleSystemSurfaceView.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onBackPressed() {
        // Overrides default back handling: the game and splash activities are told to close via
        // their kill methods, then this activity kills and finishes itself.
        GameActivity.kill();
        SplashActivity.kill();
        kill();
        finish();
    }
}
