/*
 * Acts as the process-wide Android application object. onCreate publishes the instance and
 * application context to static fields, initialises configuration, flow, push and the bridge, then
 * posts deferred config, user, analytics and incentive work to the main handler. Most other
 * members are lazily created singletons or overridable hooks with neutral defaults (empty
 * collections, null, pass-through or zero data sources) that game-specific subclasses can replace.
 * Static accessors such as getContext, getStorage and getFormatForStringResource read state set in
 * onCreate, so they only work after it has run. getStorage also needs the subclass's getKey.
 */
package com.renvifen.core;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.google.gson.JsonElement;
import com.renvifen.bridge.JavaBridge;
import com.renvifen.bridge.log.BridgeMessageLogEventCategory;
import com.renvifen.core.ads.log.banner.BannerAdLogEventCategory;
import com.renvifen.core.ads.log.interstitial.InterstitialAdLogEventCategory;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.datasources.CommodityDisplayDataSource;
import com.renvifen.core.inventory.datasources.ZeroCommodityDisplayDataSource;
import com.renvifen.core.modules.achievements.GameAchievementActionListener;
import com.renvifen.core.modules.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.harness.LogEventCategory;
import com.renvifen.core.modules.invite.api.v3.IncentiveGetRequest;
import com.renvifen.core.modules.invite.api.v3.IncentiveGetResponse;
import com.renvifen.core.modules.notification.LocalNotificationProcessor;
import com.renvifen.core.modules.notification.model.ScheduledNotification;
import com.renvifen.core.modules.promo.PromoController;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.singleplayer.model.SinglePlayerLevelMetaData;
import com.renvifen.core.modules.stats.v3.Stats;
import com.renvifen.core.modules.tournaments.datasource.LevelBadgeDrawableDataSource;
import com.renvifen.core.modules.tournaments.datasource.ZeroLevelBadgeDrawableDataSource;
import com.renvifen.core.purchasing.api.DefaultCommodityParser;
import com.renvifen.core.push.PushController;
import com.renvifen.core.db.DatabaseHelper;
import com.renvifen.core.storage.IStorage;
import com.renvifen.core.storage.StorageProxy;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.StringProcessor;
import com.renvifen.core.util.abtesting.ABTestManager;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.log.AnalyticsLogEventCategory;
import com.renvifen.core.util.config.ConfigManager;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.jarcore.GameContext;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.util.log.AndroidLogger;
import com.renvifen.unity.NoOpUnityPlayer;
import com.renvifen.unity.UnityPlayerWrapper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/**
 * Base class for maintaining global application state.
 */
public abstract class Application extends android.app.Application {

    /**
     * Set once in onCreate and null before that, so static accessors that reach it must not run
     * earlier.
     */
    protected static Application instance;
    protected static Context applicationContext;

    /**
     * Builds a fresh MessageFormat from the resource text on each call, so callers can fill
     * placeholders such as {0}. It needs applicationContext, which onCreate sets.
     */
    public static MessageFormat getFormatForStringResource(int resource) {
        return new MessageFormat(getContext().getString(resource));
    }

    private CommodityDisplayDataSource commodityDisplayDataSource;
    private LevelBadgeDrawableDataSource levelBadgeDrawableDataSource;

    @Override
    public void onCreate() {
        super.onCreate();

        // Debug builds route Timber output through AndroidLogger; release builds plant no tree, so
        // Timber calls log nothing there.
        if (Config.DEBUG) {
            Timber.plant(new AndroidLogger());
        }

        // Published before the initialisers below run, since they may call getInstance or
        // getContext.
        instance = this;
        applicationContext = getApplicationContext();

        // Must run before the Config values are read on the next line.
        Config.initialize(this);
        GameContext.getInstance().setApi(Config.API_VERSION, Config.GAME.toLowerString());

        FlowManager.init(R.string.nuf_flow_class_name);
        PushController.start();

        // Called for its effect; the returned bridge is not kept.
        JavaBridge.getSharedBridge();

        // Run the remaining start-up work shortly after onCreate.
        handler.postDelayed(new Runnable() {
            public void run() {
                // The handler is bound to the thread that constructed this object, so this
                // runnable runs there about 100 ms after onCreate returns, which keeps this work
                // out of onCreate itself.
                ConfigManager.getInstance().load(true);

                // Promo and user data load only once credentials exist; getIncentives applies the
                // same check on its own.
                if (Preferences.haveCredentials()) {
                    PromoController.onCreate();
                    UserController.populateUserDataForDeviceUser(null);
                }

                // The result is discarded; the call only makes sure the shared Analytics exists.
                getAnalytics();
                getIncentives();
            }
        }, 100);

        if (Config.MEMORY_PROFILE) {
            // This sampler thread posts a write to the handler once per second, so each file
            // append happens on the handler's thread. The loop has no exit, and an interruption is
            // only logged.
            new Thread(new Runnable() {
                public void run() {
                    File profileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Config.BUNDLE.name());
                    profileDir.mkdirs();
                    // The file is opened for appending below, so samples from earlier runs stay in
                    // it.
                    final File profileFile = new File(profileDir, "heap-profile.txt");

                    while (true) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            Timber.e(e, "Interrupted");
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FileOutputStream os = new FileOutputStream(profileFile, true);
                                    PrintWriter writer = new PrintWriter(os);
                                    // Each sample is one CSV row: epoch milliseconds, then native
                                    // heap size, free bytes and allocated bytes.
                                    writer.println(new Date().getTime() + "," + Debug.getNativeHeapSize() + "," + Debug.getNativeHeapFreeSize() + "," + Debug.getNativeHeapAllocatedSize());
                                    writer.flush();
                                    writer.close();
                                    os.close();
                                } catch (FileNotFoundException e) {
                                    Timber.e(e, "Exception writing memory usage");
                                } catch (IOException e) {
                                    Timber.e(e, "Exception writing memory usage");
                                }
                            }
                        });

                    }

                }
            }).start();
        }
    }

    /**
     * Field initialisers run when the object is constructed, before onCreate, so the posts above
     * can use this handler even though it is declared below them.
     */
    private final Handler handler = new Handler();

    @Override
    public void onLowMemory() {
        if (Build.VERSION.SDK_INT < 14) {
            onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        if (Build.VERSION.SDK_INT >= 14) {
            // With the platform constants, MODERATE (60) and COMPLETE (80) pass this test, while
            // BACKGROUND (40), UI_HIDDEN (20) and the RUNNING_* levels do not. Only those two
            // levels ask storage to release memory.
            if (level > ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
                getStorage().onLowMemory();
            }
        }
    }

    /**
     * Set only from the success callback, so every call to getIncentives sends a new request until
     * a successful response arrives.
     */
    private boolean haveIncentives;

    /**
     * Do the incentive request through
     * {@link com.renvifen.core.modules.invite.api.v3.IncentiveGetRequest}, unless incentives were already received
     * or there are no credentials yet.
     */
    public void getIncentives() {
        // Incentives can't be requested until we have credentials
        if (!Preferences.haveCredentials()) {
            Timber.d("Deferring incentive request until we have credentials");
            return;
        }

        // If incentives have already been received, don't request them again.
        if (!haveIncentives) {
            APIAsyncClient.run(new IncentiveGetRequest(), new TypedAsyncHttpResponseHandler<IncentiveGetResponse>(IncentiveGetResponse.TYPE) {
                @Override
                public void onSuccess(int statusCode, APIResponse<IncentiveGetResponse> response) {
                    // Runs when the response arrives; a failure leaves the flag false, so a later
                    // call tries again.
                    haveIncentives = true;
                }
            });
        }
    }

    public static Context getContext() {
        return applicationContext;
    }

    public static Application getInstance() {
        return instance;
    }

    protected static Analytics analytics;

    /**
     * Created on the first call and shared after that.
     */
    public static Analytics getAnalytics() {
        if (analytics == null) {
            analytics = new Analytics();
        }
        return analytics;
    }

    private static DatabaseHelper databaseHelper;

    /**
     * The app's local database, opened on the first call.
     */
    public static synchronized DatabaseHelper getHelper() {
        // synchronized keeps concurrent first callers from creating two helpers.
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(getContext());
        }
        return databaseHelper;
    }

    public static IStorage getStorage() {
        // Requires onCreate to have run, and takes the storage key from the subclass's getKey.
        return StorageProxy.getInstance(getContext(), getInstance().getKey());
    }

    private static DeepLink deepLink = null;

    public static void setDeepLink(DeepLink deepLink) {
        Application.deepLink = deepLink;
    }

    /**
     * Hands the pending deep link to one caller only; later calls get null until setDeepLink
     * stores another one.
     */
    public static DeepLink getAndNullifyDeepLink() {
        DeepLink deepLink = Application.deepLink;
        Application.deepLink = null;
        return deepLink;
    }

    private static Intent redirectIntent = null;

    @Nullable
    public static Intent takeRedirectIntent() {
        Intent intent = Application.redirectIntent;
        redirectIntent = null;
        return intent;
    }

    /**
     * Defaults to a no-op player; subclasses may assign a real wrapper to this protected field.
     */
    protected static UnityPlayerWrapper unityPlayerWrapper = new NoOpUnityPlayer();

    public static UnityPlayerWrapper getUnityPlayer() {
        return unityPlayerWrapper;
    }

    /**
     * Returns a new manager on every call, so nothing is cached here.
     */
    public ABTestManager getABTestManager() {
        return new ABTestManager();
    }

    private StoreCommodityParser storeCommodityParser;

    public Map<String, String> getAppSettings() {
        // By default there are no settings. A new map is made each call, so one caller's changes
        // never reach another.
        return new HashMap<>();
    }

    public StringProcessor getStringProcessor() {
        return new StringProcessor() {
            @Override
            public String process(String string) {
                // String.replace swaps every literal occurrence, so "Play $GameName with $GameName
                // fans" gets both tokens replaced by Config.GAME_NAME.
                return string.replace("$GameName", Config.GAME_NAME);
            }

            @Override
            public String process(int resourceId) {
                // This overload applies the same $GameName replacement to the resource text.
                return process(getContext().getString(resourceId));
            }
        };
    }

    @Nullable
    public Class<? extends Activity> resolveIntent(Intents.Builder intent) {
        return null;
    }

    @NotNull
    public GameAchievementActionListener getGameAchievementActionListener() {
        // The default listener does nothing and reports every achievement as not handled by the
        // game.
        return new GameAchievementActionListener() {
            @Override
            public void doAchievementAction(@NotNull Activity activity, AchievementWithProgressDto achievement) {
            }

            @Override
            public boolean isHandledByGame(AchievementWithProgressDto achievement) {
                return false;
            }
        };
    }

    public LocalNotificationProcessor getLocalNotificationProcessor() {
        return new LocalNotificationProcessor() {
            @Override
            public NotificationCompat.Builder process(NotificationCompat.Builder builder, ScheduledNotification scheduledNotification) {
                // The default passes the builder through unchanged.
                return builder;
            }
        };
    }

    @Nullable
    public BaseFragment getFragmentInstance(Class<? extends BaseFragment> clazz) {
        // Needs a public no-argument constructor. Each of the four reflective failures is logged
        // and null is returned, so callers must handle null. An exception thrown inside the
        // constructor arrives as InvocationTargetException.
        BaseFragment fragment = null;
        try {
            Constructor<? extends BaseFragment> constructor = clazz.getConstructor();
            if (constructor != null) {
                fragment = constructor.newInstance();
            }
        } catch (NoSuchMethodException e) {
            Timber.e(e, "NoSuchMethodException");
        } catch (InvocationTargetException e) {
            Timber.e(e, "InvocationTargetException");
        } catch (InstantiationException e) {
            Timber.e(e, "InstantiationException");
        } catch (IllegalAccessException e) {
            Timber.e(e, "IllegalAccessException");
        }
        return fragment;
    }

    @NotNull
    public StoreCommodityParser getStoreCommodityParser() {
        // Created once per instance on the first call; subclasses may override this to supply
        // another parser.
        if (storeCommodityParser == null) {
            storeCommodityParser = new DefaultCommodityParser();
        }
        return storeCommodityParser;
    }

    @NotNull
    public FastTrackProcessor getFastTrackProcessor() {
        // Returns a new processor on every call.
        return new FastTrackProcessor();
    }

    @NotNull
    public CommodityDisplayDataSource getCommodityDisplayDataSource() {
        // Falls back to the Zero data source. This class never assigns the field otherwise, so
        // subclasses override the getter to supply their own.
        if (commodityDisplayDataSource == null) {
            commodityDisplayDataSource = new ZeroCommodityDisplayDataSource();
        }

        return commodityDisplayDataSource;
    }

    @NotNull
    public LevelBadgeDrawableDataSource getLevelBadgeDrawableDataSource() {
        if (levelBadgeDrawableDataSource == null) {
            // The same lazy Zero fallback as the commodity data source.
            levelBadgeDrawableDataSource = new ZeroLevelBadgeDrawableDataSource();
        }

        return levelBadgeDrawableDataSource;
    }

    public int getVersion() {
        // Stays 0 when the package manager cannot find this package, so 0 means the version is
        // unknown.
        int versionCode = 0;
        android.content.pm.PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // nothing needs to be done here.
        }
        return versionCode;
    }

    private static EventBus sEventBus;

    /**
     * One bus is shared by the whole app; synchronized makes concurrent first calls get the same
     * bus.
     */
    public static synchronized EventBus getEventBus() {
        if (sEventBus == null) {
            sEventBus = new EventBus();
        }

        return sEventBus;
    }

    public List<String> getKnownSkinDomains() {
        return new ArrayList<>();
    }

    private static List<LogEventCategory> logEventCategoryList;

    @NotNull
    public List<LogEventCategory> getLogEventCategoryList() {
        // The static list is built once with four categories in this order. The same mutable list
        // is returned each time, so an entry added by one caller is seen by every later caller.
        if (logEventCategoryList == null) {
            logEventCategoryList = new ArrayList<>();
            logEventCategoryList.add(InterstitialAdLogEventCategory.INTERSTITIAL_AD_LOG_EVENT_CATEGORY);
            logEventCategoryList.add(BannerAdLogEventCategory.BANNER_AD_LOG_EVENT_CATEGORY);
            logEventCategoryList.add(BridgeMessageLogEventCategory.BRIDGE_MESSAGE_LOG_EVENT_CATEGORY);
            logEventCategoryList.add(AnalyticsLogEventCategory.INSTANCE);
        }

        return logEventCategoryList;
    }

    /**
     * Key passed to the storage proxy; derived classes supply it.
     */
    public abstract String getKey();

    public SinglePlayerLevelMetaData getSinglePlayerLevelMetaData(SinglePlayerLevelMetaData levelMetaData) {
        // An identity hook: the given metadata comes back as it is, and subclasses may substitute
        // their own.
        return levelMetaData;
    }

    @Nullable
    public Stats.GameSpecificStats getStatsForJson(JsonElement elementForSwap) {
        // By default no JSON element yields game-specific stats.
        return null;
    }
}
