/*
 * Shows the splash layout for at least one second, then opens the home screen. The delayedDismiss
 * runnable and the promo sync listener both can trigger goHome. The listener acts only after the
 * minimum time and if didDismiss is unset, and it removes the pending runnable first. The runnable
 * keeps waiting while a sync blocks, but gives up once 2.5 seconds have passed. The static killed
 * flag, set through kill(), makes the next instance finish as soon as it is created or resumed.
 */
package com.renvifen.core.modules.splash;

import android.os.Bundle;
import android.os.Handler;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.ads.CyderoClient;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.promo.PromoController;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;

import java.util.Date;

public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getCanonicalName();

    private final long splashDurationMs = 1000;
    private final long splashMaxDurationMs = 2500;

    private boolean blockedForSync = false;
    private boolean didDismiss = false;
    private Handler handler = new Handler();
    private long showTime = 0;
    // Keeps the splash up while a promo sync is pending, up to the maximum duration
    private Runnable delayedDismiss = new Runnable() {
        @Override
        public void run() {
            // If the sync is still pending at 1 s, the runnable reposts and checks again at about
            // 2 s and 3 s. At 3 s more than 2500 ms have elapsed, so it dismisses even though the
            // sync has not finished.
            if (blockedForSync && !isMaxTimeElapsed()) {
                handler.postDelayed(delayedDismiss, 1000);
            } else {
                didDismiss = true;
                goHome();
            }
        }
    };
    private static boolean killed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // killed is static, so it outlives any instance. It is cleared right after one finish, so
        // only the next instance closes.
        if (killed) {
            finish();
            killed = false;
            return;
        }

        if (LimitedEvent.isFirst("app_install"))
            Application.getAnalytics().log(Analytics.APP_install);

        setContentView(R.layout.splash_activity);

        showTime = new Date().getTime();

        // The return value decides whether the runnable waits. If the sync completes before the 1
        // s mark, the listener only clears the flag and the runnable dismisses at 1 s.
        blockedForSync = PromoController.shouldBlockForSync(new PromoController.SyncCompleteListener() {
            @Override
            public void onSyncComplete() {
                blockedForSync = false;
                if (isTimeElapsed() && !didDismiss) {
                    didDismiss = true;
                    handler.removeCallbacks(delayedDismiss);
                    goHome();
                }
            }
        });

        // Setup Cydero client
        CyderoClient.setupSharedClientWithInterstitialAdActivity(this);

        handler.postDelayed(delayedDismiss, splashDurationMs);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (killed) {
            finish();
            killed = false;
            return;
        }
    }

    public static void kill() {
        killed = true;
    }

    public static void revive() {
        killed = false;
    }

    private boolean isTimeElapsed() {
        // The comparison is strict, so at exactly 1000 ms the minimum time still counts as not
        // elapsed.
        return new Date().getTime() - showTime > splashDurationMs;
    }

    private boolean isMaxTimeElapsed() {
        return new Date().getTime() - showTime > splashMaxDurationMs;
    }

    private static final boolean DEBUG_SKIP_NUF = false;

    private void goHome() {
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                startActivity(new Intents.Builder("home.VIEW").toIntent());
                overridePendingTransition(R.animator.fade_in, R.animator.fade_out);
            }
        };

        // With stored credentials, the login flow runs without a callback and home starts
        // immediately. Otherwise the flow receives runner and decides when home starts.
        if (Preferences.haveCredentials()) {
            FlowManager.execute(Flow.InjectionPoint.ExistingUserLoginSuccess, null, this);
            runner.run();
        } else {
            FlowManager.execute(Flow.InjectionPoint.SplashActivityGoHome, runner, this);
        }
    }
}
