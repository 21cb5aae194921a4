/*
 * Sets up the minigolf app on top of the shared core application and supplies its game-specific
 * pieces. onCreate runs in a fixed order: it plants a debug logger, deletes stored analytics event
 * files once, sets the analytics endpoint property, initializes CyderoPlatform, writes the version
 * strings into Config and creates the Unity player wrapper. The remaining overrides are factory
 * hooks the core calls for minigolf variants: the game list fragment, the A/B test manager, a
 * commodity parser cached on first use, and a notification processor that opens EntryActivity when
 * tapped. MultiDex is installed in attachBaseContext, before onCreate runs.
 */
package com.cydero.game;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;

import com.cydero.analytics.model.EventPriority;
import com.cydero.minigolf.free.R;
import com.cydero.platform.CyderoPlatform;
import com.renvifen.core.StoreCommodityParser;
import com.renvifen.core.modules.home.EntryActivity;
import com.renvifen.core.modules.home.gamelist.GameListFragment;
import com.renvifen.core.modules.notification.LocalNotificationProcessor;
import com.renvifen.core.modules.notification.model.ScheduledNotification;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.abtesting.ABTestManager;
import com.renvifen.core.util.config.Settings;
import com.renvifen.jarcore.util.log.AndroidLogger;

import java.io.File;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/**
 * Minigolf specific override of the core Application.
 */
public class Application extends com.renvifen.core.Application{
    /**
     * Created on the first getStoreCommodityParser call and returned on every later call.
     */
    private MinigolfCommodityParser minigolfCommodityParser;

    @Override
    public void onCreate() {
        super.onCreate();
        if(Config.DEBUG) {
            Timber.plant(new AndroidLogger());
        }
        clearCache();

        // Copies the endpoint from the settings string resource into a system property before the
        // platform is initialized on the next statement.
        System.setProperty("override.analytics.endpoint", Settings.getMutableString(R.string.analytics_endpoint));

        // API_KEY is an instance field, so it is already assigned when onCreate runs. The third
        // argument is true only outside test mode.
        CyderoPlatform.getInstance().initialize(this,
                API_KEY,
                !Config.isTestMode(),
                "experiment_var",
                "default_var");

        // Written after platform initialization, so the two Config version values are not yet set
        // while initialize runs.
        Config.VERSION = "2.8.0";
        Config.VERSION_CODE = "2102800019";
        // Assigns the Unity player wrapper field inherited from the core application.
        unityPlayerWrapper = new RealUnityPlayer();
    }

    // Deletes the stored analytics event files once per install
    private void clearCache() {
        // The "clean_analytics" flag in this private preferences file records that the deletion
        // has already run.
        SharedPreferences prefs = getSharedPreferences("anal_clean", Context.MODE_PRIVATE);

        if( prefs.getBoolean("clean_analytics", false) )
            return;

        // An exception for one priority's file is swallowed inside the loop, so the remaining
        // files are still tried.
        try {
            File dir = getDir("analytics", Context.MODE_PRIVATE);
            for(EventPriority lvl: EventPriority.values()) {
                try {
                    // Each priority has its own file, named by its value followed by
                    // "analytics.events" in the app's private "analytics" directory.
                    File f = new File(dir, lvl.getValue()+"analytics.events");
                    f.delete();
                } catch(Exception e) { }
            }
        }
        catch(Exception e) { }

        // The flag is set even if some deletions failed, so the cleanup is not retried on later
        // launches. apply() writes it in the background.
        prefs.edit().putBoolean("clean_analytics", true).apply();
    }


    @Override
    public Map<String, String> getAppSettings() {
        Map<String, String> settings = super.getAppSettings();

        //Minigolf specific app settings
        String key = "mulligan_price";
        // Stored as a string. When no mulligan_price setting exists, the entry is "50".
        settings.put(key, ""+Settings.getInt(key, 50));

        return settings;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after the base context is attached because MultiDex.install needs it to load the
        // secondary dex files.
        MultiDex.install(this);
    }

    @Nullable
    @Override
    public BaseFragment getFragmentInstance(Class<? extends BaseFragment> fragmentClass) {
        // The core decides which fragment to create. Any GameListFragment it returns, including a
        // subclass, is replaced by the shared minigolf list instance. Other results, null
        // included, pass through unchanged.
        BaseFragment instance = super.getFragmentInstance(fragmentClass);
        if(instance instanceof GameListFragment) {
            instance = MiniGolfGameListFragment.getInstance();
        }
        return instance;
    }

    @Override
    public ABTestManager getABTestManager() {
        // A new manager is built on every call, unlike the cached commodity parser.
        return new GolfABTestManager();
    }

    @NotNull
    @Override
    public StoreCommodityParser getStoreCommodityParser() {
        if(minigolfCommodityParser == null) minigolfCommodityParser = new MinigolfCommodityParser();
        return minigolfCommodityParser;
    }

    @Override
    public LocalNotificationProcessor getLocalNotificationProcessor() {
        // A new processor is made on each call. For every notification it sets the same content
        // intent, request code 0 with no flags, so tapping any notification opens EntryActivity.
        return new LocalNotificationProcessor() {
            @Override
            public NotificationCompat.Builder process(NotificationCompat.Builder builder, ScheduledNotification notification) {
                Intent intent = new Intent(com.renvifen.core.Application.getContext(), EntryActivity.class);
                PendingIntent contentIntent = PendingIntent.getActivity(com.renvifen.core.Application.getContext(), 0, intent, 0);
                builder.setContentIntent(contentIntent);
                return builder;
            }
        };
    }

    private final String API_KEY = "eyJUaXRhbktleSI6ImY5MWY5OTI0LWQ5N2ItNDAzMy1iZmMwLThlNTZlZWU5L7AeLEGlJfotqHYseSwkeZMeLBKdiTVIxNPHDSU4FjJxn6IccOflkXycnAQchm0nDnQmHWAiGQzpVdV8FAW1YISbGjBrGESdC0RgQco0CYRlGucdCNFgxXAusTV8NJ8wIZslCfoxq3IasALemD4yJEmja1lvSnYfM17sWptqUOXmmBUdhAA2dZ3DPLRjUUAfOpLqQ47oLDd0T1AmFUGun1UjXpIfGPGiIFS7LCQ3AFQfKOH1HWR2PXgcJQYyUWPpGfSoLjLgHjovhJIxrKgizKAopMhkrVP6VcZ5RDVtGIG8NxAlEDtsUYVlGjYcOXTuMcFhIlszBRW1UkfiLQSbxsKjqE2UkOICYAX9DuRlsI4cYGRJSR6bfxHLw88TEzk1YoL8Q69TL3J8JDEJs8NrS3vhDyTkMQsXCTK7TjlwHHZxopMsnJ5Xrm6xN9R1LulwmTJzQL1JYPQTQnQ8Znu2XuugSUyKWjP1WMiQA7RRNy0AFaWfVyjPjMZ0vFF1HGJXGpkxOPFakbPczK3SVVEXQVfxPpEdXCGyeyt2nVdoQcDBzTPbf29XNVIoNogVSXdyPQEqRWE0T0pBBN9JZYVeCSDlzjQxZcqsSA6oxEDlH3IpC1EjASJfJWRvLuNvFowmXEHbhPD8LA0fT6U9ERRktAVMa7yjzsG4Wzi1hmSserVnRlQfcfMoaIwak8EpzJTcIQGODSTuk4BjJlahA8HuJ1kfXchbZLXbcZU3GY6oJ8SbVAZwcJZbmkVesQNZa8cwrnT7XgO1EnAvbvWuTtNznbTbuKBuRYOarLOLYOLEol0eq8Vzu3GxNrfwJOY8FA76CogcJEFjkGT1RP5iou4pEBRusVFdLMNRDAAhx1UqZgxzZI26kKoaSbfuHXGmxYM7BL2zwp3ySJtjnuCiMCoWWUBbhbXjCH1wQX9vMlTiHnPtLgIoDBRPOBv1j7VKtoJcl7rbRMUxSZ4iRB0nQvRbxCzgnt12EAafgI5hBFLKACh2o1YFj3JXaXBCm0zemiR7BtOfPCeksOrqQ3m9AOWzHf9kqHEodoPmlNuvTOYDNIA6SqA1MdLrGLKWHXPAo097HLBvaZ0rH2L3MgzkSyIzJ9KcBoL2Cur0AQLwRpQlCCCkKUKpLQN1IHg4GNtwbJ==";

    /**
     * Returns a fixed string, separate from the API_KEY passed to platform initialization.
     */
    @Override
    public String getKey() {
        return "BjkTOnQ0XzoveXEFUlENCzxOJTgsJiAUFQRUEUpqHwMGGzVlABIXKA==";
    }
}
