/*
 * A singleton that caches the daily bonus state in storage under KEY and keeps a reminder pending
 * for it. Construction reuses cached data that has not expired, or else fetches fresh data.
 * refresh and claim run async API calls; their success handlers write storage first, then post bus
 * events and reschedule. Scheduling posts a delayed Runnable that announces readiness on the event
 * bus and registers a local notification. The manager keeps that notification's handle so a later
 * claim can cancel and dismiss it.
 */
package com.renvifen.core.modules.dailyBonus;

import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.modules.notification.LocalNotificationController;
import com.renvifen.core.modules.notification.model.LocalNotificationConfigDto;
import com.renvifen.core.modules.notification.model.LocalNotificationType;
import com.renvifen.core.modules.notification.model.ScheduledNotification;
import com.renvifen.core.storage.IStorage;
import com.renvifen.core.util.Duration;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;

public class DailyBonusManager
{
    public static final String TAG = DailyBonusManager.class.getCanonicalName();
    private static final TypeToken<APIResponse<DailyBonusPostResponse>> POST_TOKEN = new TypeToken<APIResponse<DailyBonusPostResponse>>()
    {
    };
    private static final TypeToken<APIResponse<DailyBonusGetResponse>> GET_TOKEN = new TypeToken<APIResponse<DailyBonusGetResponse>>()
    {
    };
    public static final String KEY = "DailyBonusGet";
    private static final DailyBonusEvent DAILY_BONUS_EVENT = new DailyBonusEvent();
    private static final DailyBonusClaimEvent DAILY_BONUS_CLAIM_EVENT = new DailyBonusClaimEvent();
    public static final String NOTIFICATION_NAME = "retention_bonus";

    private static DailyBonusManager instance;
    private IStorage storageManager = Application.getStorage();

    private LocalNotificationController controller = new LocalNotificationController();

    /**
     * new Handler() binds to the Looper of the thread that creates the manager, so the first
     * getInstance call must come from a thread that has a Looper; NOTIFY_BONUS_READY then runs on
     * that thread.
     */
    private Handler handler = new Handler();

    /**
     * Holds the last notification handed to the controller; it stays null until
     * scheduleNotifAndIconUpdate schedules one, and until then clearBonusNotification does
     * nothing.
     */
    ScheduledNotification notification;

    /**
     * Instance field initializers, including config and NOTIFY_BONUS_READY declared below, run
     * before this body whatever their textual position, so both are ready when scheduling starts
     * here.
     */
    private DailyBonusManager()
    {
        DailyBonusGetResponse data = storageManager.get(KEY, DailyBonusGetResponse.class);
        if (data != null && !data.isExpired())
        {
            scheduleNotifAndIconUpdate(data);
        }
        else
            refresh();
    }

    /**
     * Its initializer calls controller, so it must stay textually after that field. The same
     * config object is reused, and its initial time is overwritten on every scheduling.
     */
    LocalNotificationConfigDto config = controller.getConfiguration(NOTIFICATION_NAME);

    private final Runnable NOTIFY_BONUS_READY =
            new Runnable()
            {
                @Override
                public void run()
                {
                    Application.getEventBus().post(DAILY_BONUS_EVENT);
                }
            };

    public static DailyBonusManager getInstance()
    {
        if (instance == null)
            instance = new DailyBonusManager();
        return instance;
    }

    public boolean isBonusReady()
    {
        DailyBonusGetResponse data = storageManager.get(KEY, DailyBonusGetResponse.class);
        if (data != null)
            return data.isBonusReady();
        else return false;
    }

    public void refresh()
    {
        APIAsyncClient.run(new DailyBonusGetRequest(), new TypedAsyncHttpResponseHandler<DailyBonusGetResponse>(GET_TOKEN)
        {
            @Override
            public void onSuccess(int statusCode, APIResponse<DailyBonusGetResponse> response)
            {
                DailyBonusGetResponse data = response.getData();
                // Stored before scheduling, because scheduleNotifAndIconUpdate checks readiness
                // through storage rather than through its argument.
                storageManager.put(KEY, data);
                Application.getEventBus().post(DAILY_BONUS_EVENT);
                scheduleNotifAndIconUpdate(data);
            }
        });
    }

    public void claim()
    {
        APIAsyncClient.run(new DailyBonusPostRequest(), new TypedAsyncHttpResponseHandler<DailyBonusPostResponse>(POST_TOKEN)
        {
            @Override
            public void onSuccess(int statusCode, APIResponse<DailyBonusPostResponse> response)
            {
                DailyBonusPostResponse data = response.getData();
                // The claim response embeds the next bonus state; it replaces the cached one so
                // later isBonusReady calls and the scheduling below see it.
                storageManager.put(KEY, data.getCurrentBonus());
                InventoryManager.getInstance().setInventoryFromServer(data.getInventory());
                Application.getEventBus().post(DAILY_BONUS_CLAIM_EVENT);
                // Cancels and dismisses the pending reminder before a new one is scheduled from
                // the updated state below.
                clearBonusNotification();
                fireAnalytics(data);
                scheduleNotifAndIconUpdate(data.getCurrentBonus());
            }
        });
    }

    public DailyBonusGetResponse getDailyBonusGetData()
    {
        return storageManager.get(KEY, DailyBonusGetResponse.class);
    }

    private void fireAnalytics(DailyBonusPostResponse data)
    {
        Params params = new Params();
        params.put("BonusItemsCredited", data.getCreditedAsStringSimple());
        params.put("Consecutive", data.getConsecutiveCount());
        Application.getAnalytics().log(Analytics.CYDERO_daily_bonus_claimed, params);
    }

    private void scheduleNotifAndIconUpdate(DailyBonusGetResponse data)
    {
        // Readiness comes from storage; when the stored bonus is already claimable, no delayed
        // event or notification is set.
        if (isBonusReady())
            return;
        // For example, with startTime 90,000 ms ahead, the bus event posts after 90 seconds and
        // the notification is configured with the same delay.
        long waitTime = data.getTimeUntilReady();
        handler.postDelayed(NOTIFY_BONUS_READY, waitTime);
        config.setInitialTime(new Duration(waitTime));
        notification = new ScheduledNotification(NOTIFICATION_NAME, config);
        controller.schedule(notification);
    }

    public void clearBonusNotification()
    {
        if (notification != null)
        {
            controller.unschedule(notification);
            controller.clearCount(notification);
            controller.dismiss(Application.getContext(), LocalNotificationType.DailyBonus );
        }
    }

    public static class DailyBonusEvent
    {
    }

    public static class DailyBonusClaimEvent
    {
    }


}
