/*
 * Common base for the app's screens. It ties lifecycle events to session tracking, promos,
 * purchases, overlays, analytics and a debug harness. It also passes activity callbacks on to the
 * BaseFragment instances it collects in onAttachFragment: new intents, local broadcast actions,
 * window focus, back presses and activity results. onPause records the time that the next onResume
 * uses to decide whether a new session starts, and it releases the purchasing manager, which
 * onResume binds again. A static back-press queue and a static reference to the last resumed
 * screen are shared by every subclass.
 */
package com.renvifen.core.modules.shared;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.renvifen.core.ads.MoPubInterstitialAdActivity;
import com.cydero.core.EventBusCallable;
import com.cydero.platform.CyderoPlatform;
import com.cydero.services.util.OnActivityResultListener;
import com.cydero.services.util.OnActivityResultObservable;
import com.squareup.seismic.ShakeDetector;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.harness.HarnessView;
import com.renvifen.core.modules.harness.LogEventManager;
import com.renvifen.core.modules.home.HomeActivity;
import com.renvifen.core.modules.home.HomeTabletActivity;
import com.renvifen.core.modules.overlay.OverlayManager;
import com.renvifen.core.modules.promo.PromoController;
import com.renvifen.core.modules.scratchers.ScratcherManager;
import com.renvifen.core.modules.splash.SplashActivity;
import com.renvifen.core.modules.virality.ViralityManager;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.social.Picture;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.LimitedQueue;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.Update;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.FireableAnalyticsEvent;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.analytics.reporting.ReportController;
import com.renvifen.core.util.config.ConfigManager;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.util.opens.OpensManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public abstract class BaseActivity extends FragmentActivity implements OnActivityResultObservable {
    private static final int BACKPRESS_TRACKING_PERIOD_MS = 1000; // if you pressed it X times in 1 second
    private static final int BACKPRESS_LIMIT = 3; // and you've "performed" a backpress X times total
    /**
     * Default gap, in minutes since the last pause, after which a resume counts as a new session;
     * the setting "android_inactivity_minutes_for_new_session" overrides it.
     */
    private static final int DEFAULT_INACTIVITY_MINUTES_FOR_NEW_SESSION = 5;
    /**
     * Key shared by onPause, which records the event, and onResume, which measures time since it.
     */
    private static final String EVENT_BASEACTIVITY_ONPAUSE = "EVENT_BASEACTIVITY_ONPAUSE";

    private static final String TAG = BaseActivity.class.getCanonicalName();

    /**
     * Static, so back presses on any screen count toward the same limit; the queue is sized by
     * BACKPRESS_LIMIT.
     */
    private static LimitedQueue<Long> limitedBackPressCountQueue = new LimitedQueue<>(BACKPRESS_LIMIT);
    /**
     * Set in onResume and left in place after pause, so static helpers such as showMedRectAd act
     * on the most recently resumed screen.
     */
    private static BaseActivity activeInstance = null;
    /**
     * Created lazily by getPurchasingManager, released in onPause, and initialized again in
     * onResume only if it had already been created.
     */
    private GenericPurchasingManager purchasingManager;

    /** the fragments handle generic useful things. onAction, onNewIntent, onBackPress, onActivityResult, etc. */
    private ArrayList<BaseFragment> fragments = new ArrayList<>();

    /**
     * On first use, fetches the default manager and binds it to this activity; later calls return
     * that same manager.
     */
    public GenericPurchasingManager getPurchasingManager() {
        if (purchasingManager == null) {
            purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
            initializePurchasingManager();
        }
        return purchasingManager;
    }

    private void initializePurchasingManager() {
        // The forwarding listener reads purchasingListener when each callback fires, so a listener
        // set after initialization still gets results, and callbacks are dropped while none is
        // set.
        purchasingManager.initialize(this, this, new GenericPurchasingListener() {
            @Override
            public void onPurchasingSupported(boolean purchasingSupported) {
                if (purchasingListener != null) {
                    purchasingListener.onPurchasingSupported(purchasingSupported);
                }
            }

            @Override
            public void onSuccess(List<StoreCommodity> commodities) {
                if (purchasingListener != null) {
                    purchasingListener.onSuccess(commodities);
                }
            }

            @Override
            public void onError() {
                if (purchasingListener != null) {
                    purchasingListener.onError();
                }
            }

            @Override
            public void onCancel() {
                if (purchasingListener != null) {
                    purchasingListener.onCancel();
                }
            }
        });
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        try {
            // Only BaseFragment subclasses are tracked; any other fragment fails the cast and is
            // just logged.
            getFragments().add((BaseFragment) fragment);
        } catch (ClassCastException e) {
            Timber.e(e, "Couldn't add fragment: %s: %s", fragment.toString(), e.getLocalizedMessage());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // An intent without an action is ignored before setIntent, so getIntent keeps returning
        // the previous intent.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        setIntent(intent);

        // Collected first and removed after the loop, because removing from the list while
        // iterating it would throw ConcurrentModificationException.
        ArrayList<BaseFragment> detachedFragments = new ArrayList<BaseFragment>();
        for (BaseFragment frag : getFragments()) {
            if (frag.isDetached() || frag.isRemoving()) {
                detachedFragments.add(frag);
            } else {
                frag.onNewIntent(intent);
            }
        }

        // stop tracking fragments that are detached or being removed
        for (BaseFragment detachedFrag : detachedFragments) {
            getFragments().remove(detachedFrag);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Media keys should always control the volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // delay performed actions
        handler = new Handler();
        // The receiver registration, config load and other startup work run 100 ms later on the
        // main thread; onDestroy clears the handler, so this work is skipped if the screen is
        // destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLocalBroadcastManager = LocalBroadcastManager.getInstance(BaseActivity.this);

                IntentFilter filter = new IntentFilter();
                filter.addAction("com.renvifen.core.push.NEW_TURN");
                filter.addAction("com.renvifen.core.push.NEW_MESSAGE");
                filter.addAction("com.renvifen.core.push.ADMIN_MESSAGE");
                filter.addAction("com.renvifen.core.modules.achievements.ACHIEVEMENT_CHANGE_EVENT");
                filter.addAction("com.renvifen.core.chat.CHAT_CHANGE_EVENT");

                mReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The activity handles each broadcast action first, then every tracked
                        // fragment gets the same action and extras.
                        onAction(intent.getAction(), intent.getExtras());
                        for (BaseFragment frag : getFragments()) {
                            frag.onAction(intent.getAction(), intent.getExtras());
                        }
                    }
                };
                mLocalBroadcastManager.registerReceiver(mReceiver, filter);

                ConfigManager.getInstance().load(false);

                FacebookHelper.getInstance();

                // The report is sent only for a logged-in user.
                if (Preferences.getInstance().isLoggedIn()) {
                    ReportController.report(false);
                }

                // prefetch incentives info
                Application.getInstance().getIncentives();
            }
        }, 100);

        // The home button is enabled only when the resource flag allows it; getActionBar can still
        // return null for themes without an action bar.
        if ( getResources().getBoolean(R.bool.action_bar_enabled)) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) { // yes, this can happen
                actionBar.setHomeButtonEnabled(true);
            }
        }

        // Registers for event-bus posts delivered to onEvent; onDestroy unregisters.
        registerForEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // we need to re-bind to the inapp purchasing manager to receive inapp purchasing service
        if (purchasingManager != null) {
            initializePurchasingManager();
        }

        activeInstance = this;

        // broadcast the resumed activity on the event bus
        Application.getEventBus().post(this);

        // track open and conditionally start new session
        // ex. new session = user hasn't viewed the game for at least 5 minutes
        boolean startSession = LimitedEvent.sinceIntervalInMinutes(EVENT_BASEACTIVITY_ONPAUSE,
                Settings.getInt("android_inactivity_minutes_for_new_session", DEFAULT_INACTIVITY_MINUTES_FOR_NEW_SESSION));
        // Open tracking, the app-open analytics event, the platform open call and the
        // onStartNewSession hook all run only when a new session starts.
        if (startSession) {
            OpensManager.open(true);
            Application.getAnalytics().log(Analytics.APP_open);

            CyderoPlatform.getInstance().trackAppOpen(this, null);

            // hook for session-transition activities to make any relevant event calls
            onStartNewSession();
        }

        // log analytics events carried by the launching intent
        Intent intent = getIntent();
        // Runs on every resume and logs each carried event once, because the extra is stripped
        // after logging.
        processIntentForAnalytics(intent);

        // launch new session events like scratchers and promos
        if (!isPromoFlowActivity) {
            // A "promo.id" extra forces that promo and makes this resume count as a new session
            // for the checks below; getIntExtra gives -1 when the extra is not an int.
            if (intent != null && intent.hasExtra("promo.id")) {
                PromoController.setForceLaunchPromo(intent.getIntExtra("promo.id", -1));
                startSession = true;
            }
            // A true result skips the scratcher; otherwise a scratcher is fetched and shown only
            // on a new session, and only when ScratcherManager allows it.
            boolean launchPromo = PromoController.onResume(this, startSession);
            if (launchPromo){
                //dont show scratcher
            } else if (startSession) {
                if (ScratcherManager.getInstance().shouldShowScratcher()) {
                    ScratcherManager.getInstance().fetchAndShow(this, getPurchasingManager(), "Gamelist");
                }
            }
        }

        OverlayManager.onResume(this);

        // A finishing screen neither shows the update dialog nor replays its intent.
        if (!isFinishing()) {
            // A forced update shows a dialog with server-supplied text, falling back to local
            // strings that include the game name.
            if (Settings.getBoolean("force_update", false)) {
                String force_update_text = Settings.getString("force_update_text", Application.getContext().getString(R.string.need_update_msg, Config.GAME_NAME));
                String update_button_text = Settings.getString("force_update_button_text", Application.getContext().getString(R.string.go_to_store));
                Update.showUpdateDialog(this, force_update_text, update_button_text);
            } else if (!Config.isLargeTablet() && (getIntent() != null)) {
                onNewIntent(getIntent());
            }
        }

        // Paired with the teardown in onPause.
        setupShakeDetectionForHarness();
    }

    @Override
    protected void onPause() {
        // Recorded first, so the next onResume measures inactivity from this pause.
        LimitedEvent.occur(EVENT_BASEACTIVITY_ONPAUSE);

        if (purchasingManager != null) {
            // Released on each pause; because the field stays set, onResume binds it again.
            purchasingManager.destroy();
        }

        teardownShakeDetectionForHarness();

        OverlayManager.onPause(this);

        super.onPause();
    }

    public static BaseActivity getActiveInstance() {
        return activeInstance;
    }

    /**
     * Opens the full-screen ad screen, over the active screen, for the view handed to
     * MoPubInterstitialAdManager.setAdContentView. False when no screen is active.
     */
    public static boolean showMedRectAd() {
        BaseActivity activity = getActiveInstance();
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        activity.startActivity(new Intent(activity, MoPubInterstitialAdActivity.class));
        return true;
    }

    /**
     * Logs the analytics events attached to the launching intent (e.g. by a notification)
     * and removes them from the intent.
     */
    private void processIntentForAnalytics(Intent intent) {
        // Events arrive as a parcelable list under a fixed extra key; a missing bundle or list
        // logs nothing.
        Bundle extras = intent.getExtras();
        if (extras == null) return;

        ArrayList<FireableAnalyticsEvent> events = extras.getParcelableArrayList("com.renvifen.core.analytics.notificationfireable");
        if (events == null) return;

        for (FireableAnalyticsEvent event : events) {
            // Events that have params are logged with them, and the others as bare events.
            if (event.getParams() != null) {
                Application.getAnalytics().log(event.getEvent(), event.getParams());
            } else {
                Application.getAnalytics().log(event.getEvent());
            }
        }

        // prevent it from firing again if there are multiple 'openings' of this activity
        intent.removeExtra("com.renvifen.core.analytics.notificationfireable");
    }

    public void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Hides the keyboard only when a focused view is attached to a window; otherwise does
        // nothing.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0 /* flags */);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Passed to every tracked fragment after the activity's own handling.
        for (BaseFragment frag : getFragments()) {
            frag.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the bus and cancels the delayed startup work before super.onDestroy.
        unregisterForEvents();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();

        /** protect against leaked receiver */
        if (mLocalBroadcastManager != null) {
            // mLocalBroadcastManager is set only inside the delayed runnable, so it stays null,
            // and nothing was registered, when the screen is destroyed within the first 100 ms.
            mLocalBroadcastManager.unregisterReceiver(mReceiver);
        }
    }

    /** hook for session-transition activities to do stuff when a new session begins */
    protected void onStartNewSession() {
        // The default posts a SessionStartEvent; an override that skips super also skips that
        // post.
        Application.getEventBus().post(new SessionStartEvent(this));
    }

    protected void onAction(String action, Bundle extras) {
        // Default for broadcast actions this screen does not use; subclasses override it, and
        // fragments receive the same action separately.
        Timber.d("Unhandled action: %s", action);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.global, menu);

        // The leaderboard item is always hidden here; the harness item is only ever made visible,
        // and only when logs are enabled.
        MenuItem googleLeaderboard = menu.findItem(R.id.menu_google_leaderboard);
        if (googleLeaderboard != null) {
            googleLeaderboard.setVisible(false);
        }

        MenuItem item = menu.findItem(R.id.menu_harness);
        if (item != null && LogEventManager.areLogsEnabled()) {
            item.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; unknown ids fall through to the default handling.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The home button acts exactly like back, including the analytics log and the
            // rapid-press limit.
            onHomePressed();
        } else if (itemId == R.id.menu_store) {
            startActivity(new Intents.Builder("store.VIEW").toIntent());
        } else if (itemId == R.id.menu_help) {
            startActivity(new Intents.Builder("help.VIEW").toIntent());
        } else if (itemId == R.id.menu_new_game) {
            startActivity(new Intents.Builder("newGameMenu.VIEW").toIntent());
        } else if (itemId == R.id.menu_game_list) {
            Intent intent = new Intents.Builder("home.VIEW").toIntent();
            // CLEAR_TOP returns to an existing home screen instead of stacking a new one, and the
            // reverse slide plays.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
        } else if (itemId == R.id.menu_settings) {
            startActivity(new Intents.Builder("settings.VIEW").toIntent());
        } else if (itemId == R.id.menu_item_share) {
            ViralityManager.generalShare(this, new Picture(R.string.share_message, R.drawable.promo_facebook_photo_share, R.string.general_share_filename));
        } else if (itemId == R.id.menu_harness) {
            showHarness();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void onHomePressed() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        // Android: Track 'back' button press
        log(Analytics.ANDROID_back);

        // Track rapid back presses
        incrementBackPressLimit();
        // Maybe exit
        if(isBackPressLimitExceeded()) {
            // The press is counted before this check, so the press that fills the window finishes
            // the screen and skips overlays, flow and fragments.
            finish();
            return;
        }

        boolean backPressHandled = false;

        // Check for overlay
        backPressHandled = OverlayManager.onBackPressed(this);

        // Check for fragment manager
        if (letFragmentManagerHandleBack && !backPressHandled) {
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                // if back pressed during onSaveInstanceState
                Timber.e(e, "Unsafe back press");
            }
            return;
        }

        // --------- generic bps from here down ----------
        // --------- do not put bps below generic back -

        if (!backPressHandled) {
            // Check for flow
            backPressHandled = FlowManager.onBackPressed(this);
        }

        // Large tablet handled already.
        if (!backPressHandled && !Config.isLargeTablet()) {
            // onBackPressed for fragments (may handle app exit)
            for (BaseFragment frag : getFragments()) {
                // Every fragment is asked even after one returns true, so several fragments may
                // react to the same press.
                if (frag.onBackPressed()) {
                    backPressHandled = true;
                }
            }

            // The default back runs only when nothing above took the press; on a large tablet an
            // unhandled press ends earlier with no effect.
            if (!backPressHandled) {
                try {
                    super.onBackPressed();
                } catch (IllegalStateException e) {
                    // if back pressed during onSaveInstanceState
                    Timber.e(e, "Unsafe back press");
                    return;
                }

                // back transition mirrors the forward transition
                overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
            }
        }
    }

    /**
     * Keyed by request code, so registering the same code again replaces the earlier listener.
     */
    protected SparseArray<OnActivityResultListener> onActivityResultListeners = new SparseArray<>();

    @Override
    public void registerOnActivityResultListener(int requestCode, OnActivityResultListener listener) {
        onActivityResultListeners.put(requestCode, listener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // An exit request closes the splash and home activities along with this one.
        if (intent != null && intent.getBooleanExtra("home.EXIT", false)) {
            // The exit flag closes the splash screen and the home screen matching the device size,
            // then this one, and skips all dispatch below.
            SplashActivity.kill();
            if (Config.isLargeTablet()) {
                HomeTabletActivity.kill();
            } else {
                HomeActivity.kill();
            }
            finish();
            return;
        }

        // Dispatch order is super first, then every tracked fragment, then the listener for this
        // request code, then the FacebookHelper callback manager.
        super.onActivityResult(requestCode, resultCode, intent);
        for (BaseFragment frag : getFragments()) {
            frag.onActivityResult(requestCode, resultCode, intent);
        }

        // listeners
        OnActivityResultListener onActivityResultListener = onActivityResultListeners.get(requestCode);
        if (onActivityResultListener != null) {
            onActivityResultListener.onActivityResult(resultCode, intent);
        }

        // Facebook
        if (FacebookHelper.getInstance().callbackManager != null) {
            FacebookHelper.getInstance().callbackManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    // set to delegate the back button functionality to the fragment manager
    private boolean letFragmentManagerHandleBack = false;

    /**
     * A promo-flow screen skips the promo and scratcher launch in onResume, while session tracking
     * still runs.
     */
    public void setPromoFlowActivity(boolean promoFlowActivity) {
        this.isPromoFlowActivity = promoFlowActivity;
    }

    /**
     * hook used to determine if new session checks should be performed
     */
    private boolean isPromoFlowActivity = false;

    /**
     * Created in onCreate and cleared in onDestroy; protected so subclasses can post to it too.
     */
    protected Handler handler;
    private HarnessView harnessView;

    /**
     * Assigned inside the delayed onCreate runnable, so it is null until that runs.
     */
    BroadcastReceiver mReceiver;
    protected LocalBroadcastManager mLocalBroadcastManager;
    private ShakeDetector shakeDetector;

    /* event hooks */
    @EventBusCallable
    public void onEvent(Object event) {
    }

    /* analytics proxies */
    protected void log(AnalyticsEvent event) {
        Application.getAnalytics().log(event);
    }

    protected void log(AnalyticsEvent event, Params params) {
        Application.getAnalytics().log(event, params);
    }

    /* back press tracking */
    public static void incrementBackPressLimit() {
        // Adds the current time in milliseconds to the shared queue.
        limitedBackPressCountQueue.add(new Date().getTime());
    }

    /**
     * Presses at 0, 400 and 800 ms fill the queue; at 800 the first entry, 0, is greater than 800
     * - 1000 = -200, so this returns true. For presses at 0, 700 and 1500, 0 is not greater than
     * 500, so it returns false.
     */
    public static boolean isBackPressLimitExceeded() {
        // Queue is only full if the app has been backpressed {BACKPRESS_LIMIT} times
        if (limitedBackPressCountQueue.size() == BACKPRESS_LIMIT) {
            if (limitedBackPressCountQueue.getFirst() > (new Date().getTime() - BACKPRESS_TRACKING_PERIOD_MS)) {
                return true;
            }
        }
        return false;
    }

    private GenericPurchasingListener purchasingListener;

    public void setPurchasingListener(GenericPurchasingListener purchasingListener) {
        // Read by the purchasing callbacks when each fires; setting null drops later callbacks.
        this.purchasingListener = purchasingListener;
    }

    /* spinner helpers */
    public void showSpinner() {
        SpinnerHelper.showSpinner(this);
    }
    public void showSpinner(String text) {
        SpinnerHelper.showSpinner(this, text);
    }
    public void hideSpinner() {
        SpinnerHelper.hideSpinner();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every started activity gets a slide; "home.VIEW" slides the opposite way, and an intent
        // with no action takes the forward slide.
        if ("home.VIEW".equals(intent.getAction())) {
            // going home plays the reverse transition
            overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
        } else {
            overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Always plays the forward slide, whatever the action.
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
    }

    @Override
    public void finish() {
        super.finish();
    }

    // Fragment Helpers
    public void setLetFragmentManagerHandleBack(boolean letFragmentManagerHandleBack) {
        this.letFragmentManagerHandleBack = letFragmentManagerHandleBack;
    }

    /** get list of fragments attached to this activity. */
    protected ArrayList<BaseFragment> getFragments() {
        // Returns the live list, so callers that add or remove entries change which fragments
        // receive callbacks.
        return fragments;
    }

    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public Fragment findFragmentById(int fragId) {
        return getSupportFragmentManager().findFragmentById(fragId);
    }

    private void registerForEvents() {
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    /************Debug Gesture Harness Method*****************/

    private void setupShakeDetectionForHarness( ){
        // A shake opens the harness unless one is already shown.
        if(LogEventManager.areLogsEnabled()){ // Do not show harness for production load.
            SensorManager sensorManager = (SensorManager) Application.getContext().getSystemService(Context.SENSOR_SERVICE);
            if(sensorManager != null){
                shakeDetector = new ShakeDetector(new ShakeDetector.Listener() {
                    @Override
                    public void hearShake() {
                        if(harnessView == null) {
                            showHarness();
                        }

                    }
                });
                shakeDetector.start(sensorManager);
            }
        }
    }
    private void teardownShakeDetectionForHarness( ){
        // Closes an open harness on pause; the detector is stopped under the same logs check it
        // was started under.
        if(harnessView != null){
            hideHarness();
        }
        if(LogEventManager.areLogsEnabled()){
            shakeDetector.stop();
        }
    }

    private void showHarness(){
        if(harnessView != null) { // avoid creation again in case its gesture is called twice.
            return;
        }
        // The dismiss callback goes through hideHarness, which clears the field so that a later
        // shake or menu tap can show the harness again.
        harnessView = new HarnessView(this, new HarnessView.HarnessViewDelegate() {
            @Override
            public void dismissHarnessView(HarnessView harnessView) {
                hideHarness();
            }
        });
        // Added as a full-screen view on top of the existing content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(harnessView, params);
    }
    private void hideHarness(){
        if(harnessView == null){
            return;
        }
        // Detached from the content view before being destroyed, then the field is cleared.
        removeContentView(harnessView);
        harnessView.destroy();
        harnessView = null;
    }

    /**
     * Lets calling classes check if this activity is finishing
     * or already destroyed.
     *
     * @return true if this activity is finishing, or (on SDK 17 and up) is destroyed
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isFinishingOrDestroyed() {
        if (isFinishing()) {
            return true;
        }

        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && isDestroyed();
    }

    /**
     * Remove view from activity.
     */
    public void removeContentView(View rootView){
        ((ViewGroup)findViewById(android.R.id.content)).removeView(rootView);
    }
}
