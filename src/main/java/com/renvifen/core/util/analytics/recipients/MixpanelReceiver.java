/*
 * Sends the app's analytics events to Mixpanel and keeps Mixpanel super properties in step with
 * user, purchase, invite and inventory state. The constructor builds the client with its own HTTP
 * poster and seeds the properties. It then registers with the event bus and the activity
 * lifecycle. log updates the relevant properties for selected events before tracking the verb with
 * its params. Counters are incremented by reading back the persisted super properties, and queued
 * events are flushed whenever an activity is destroyed.
 */
package com.renvifen.core.util.analytics.recipients;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.mixpanel.android.mpmetrics.HttpPoster;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.cydero.core.EventBusCallable;
import com.renvifen.core.api.Enums;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.AnalyticsReceiver;
import com.renvifen.core.util.analytics.Params;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MixpanelReceiver implements AnalyticsReceiver, Application.ActivityLifecycleCallbacks {
    /**
     * Endpoints handed to the HttpPoster, plus super property keys shared by more than one method.
     */
    public static final String
            BASE_ENDPOINT = "https://api.mixpanel.com",
            FALLBACK_ENDPOINT = "http://api.mixpanel.com",
            PROPERTY_USER_ID = "_userId",
            PROPERTY_USER_NAME = "_userName",
            FACEBOOK_CONNECTED = "_facebookConnected",
            REGISTRATION_SENT_INVITES = "_registrationSentInvites";

    private MixpanelAPI mixpanelAPI;

    /**
     * User identity properties are set here only when a positive user id is already stored;
     * otherwise they wait for LOGIN_create_success in log.
     */
    public MixpanelReceiver() {
        HttpPoster overridePoster = new HttpPoster(BASE_ENDPOINT, FALLBACK_ENDPOINT);
        mixpanelAPI = MixpanelAPI.getInstance(com.renvifen.core.Application.getContext(), Config.MIXPANEL_KEY, overridePoster);
        if (Preferences.getInstance().getUserId() > 0) {
            initializeUserInfo();
        }

        setSuperProperty("_pushEnabled", true);

        setSuperProperty(FACEBOOK_CONNECTED, FacebookHelper.getInstance().isAuthenticated());
        setSuperProperty("_guestUser", Preferences.getBoolean("guest_mode"));
        setSuperProperty("_guestName", Preferences.getBoolean("name_auto_generated"));
        setSuperProperty("_appBundle", Config.BUNDLE.name().toLowerCase(Locale.US));
        setSuperProperty("_appVersion", Config.VERSION);
        setSuperProperty("_store", Config.STORE.name());

        // Event bus registration is what lets onEventAsync receive inventory changes, and
        // lifecycle registration is what lets onActivityDestroyed flush.
        com.renvifen.core.Application.getEventBus().register(this);
        com.renvifen.core.Application.getInstance().registerActivityLifecycleCallbacks(this);
    }

    private void initializeUserInfo() {
        long userId = Preferences.getInstance().getUserId();
        setSuperProperty(PROPERTY_USER_ID, "" + userId);
        setSuperProperty(PROPERTY_USER_NAME, Preferences.getInstance().getName());
    }

    /**
     * Dice GAME_play events are dropped before any property change or tracking. FB_connected only
     * refreshes the connected flag and is never tracked itself. Every other event may first update
     * properties and is then tracked under verb.
     */
    @Override
    public void log(AnalyticsEvent event, String verb, Params params) {
        if (Config.GAME == Enums.Games.DICE && event == Analytics.GAME_play) {
            Timber.d("Skipping RoundEnd for Dice");
            return;
        }

        if (event == Analytics.FB_connected) {
            setSuperProperty(FACEBOOK_CONNECTED, FacebookHelper.getInstance().isAuthenticated());
        } else {
            // Besides the normal tracking below, a guest conversion also sends a separate
            // BecameARealUser event carrying the guest day count.
            if (event == Analytics.CYDERO_convert_guest) {
                mixpanelAPI.track("BecameARealUser", new Params()
                        .put("Date", new Date())
                        .put("Days", countDaysAsGuest())
                        .toJson());
                setSuperProperty(FACEBOOK_CONNECTED, FacebookHelper.getInstance().isAuthenticated());
            }
            if (event == Analytics.LOGIN_show_login) {
                incrementProperty("_loginShown", 1);
            }
            if (event == Analytics.LOGIN_create_success) {
                initializeUserInfo();
                setSuperProperty("_dateRegistered", new Date());
            }

            if(event == Analytics.PURCH_buy_success) {
                setSuperProperty("_lastPurchaseDate", new Date());
                setSuperProperty("_hasPurchased", true);
                // Any successful purchase sets _hasPurchased. _hasPurchasedIAP is set only when
                // the price is above zero cents.
                if (params.getInt("PriceInCents") > 0) {
                    setSuperProperty("_hasPurchasedIAP", true);
                }
            }

            if(event == Analytics.FB_invite_sent || event == Analytics.NEW_invite_sms_sent) {
                setSuperProperty("_sentInvites", true);
            }

            if(event == Analytics.VIRAL_sms_virality) {
                incrementProperty("_viral_smsall_sent", params.getInt("quantity"));
            }
            if(event == Analytics.VIRAL_fbchat_virality) {
                incrementProperty("_viral_fbchat_sent", params.getInt("quantity"));
            }
            if(event == Analytics.SYSTEM_crash) {
                incrementProperty("_androidCrashes", 1);
            }

            // With no params, the event is still tracked, with an empty JSON object.
            if(params == null) {
                JSONObject json = new JSONObject();
                Timber.v("Event: %s; Params: %s", verb, json.toString());
                mixpanelAPI.track(verb, json);
            } else {
                JSONObject json = params.toJson();
                Timber.v("Event: %s; Params: %s", verb, json.toString());
                mixpanelAPI.track(verb, json);
            }
        }
    }

    public void setSuperProperty(String key, @Nullable String value) {
        try {
            mixpanelAPI.registerSuperProperties(new JSONObject().accumulate(key, value));
        } catch (JSONException e) {
            Timber.e("Exception setting superproperty");
        }
    }

    public void setSuperProperty(String key, boolean value) {
        try {
            mixpanelAPI.registerSuperProperties(new JSONObject().accumulate(key, value));
        } catch (JSONException e) {
            Timber.e("Exception setting superproperty");
        }
    }

    public void setSuperProperty(String key, int value) {
        try {
            mixpanelAPI.registerSuperProperties(new JSONObject().accumulate(key, value));
        } catch (JSONException e) {
            Timber.e("Exception setting superproperty");
        }
    }

    /**
     * The time of day is written as literal midnight in the default time zone, so stored dates
     * have day precision.
     */
    public void setSuperProperty(String key, Date value) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00");
        try {
            mixpanelAPI.registerSuperProperties(new JSONObject().accumulate(key, dateFormatter.format(value)));
        } catch (JSONException e) {
            Timber.e("Exception setting superproperty");
        }
    }

    /**
     * The current value comes from the persisted super properties and is 0 when absent. For
     * example, a stored _loginShown of 3 plus 1 registers 4. The sum is narrowed to int before it
     * is stored.
     */
    public void incrementProperty(String key, long incValue) {
        long value = getSuperProperties().optLong(key, 0L);
        setSuperProperty(key, (int)(value + incValue));

        Timber.d("Incremented %s by %d", key, incValue);
    }

    // Reads the super properties Mixpanel persists in its own shared preferences
    private JSONObject getSuperProperties() {
        SharedPreferences prefs = com.renvifen.core.Application.getContext().getSharedPreferences(
                "com.mixpanel.android.mpmetrics.MixpanelAPI_" + Config.MIXPANEL_KEY, Context.MODE_PRIVATE);
        String props = prefs.getString("super_properties", "{}");
        // If the stored text does not parse, an empty object is returned, so increments restart
        // from 0.
        JSONObject object = null;
        try {
            object = new JSONObject(props);
        } catch (JSONException e) {
            Timber.e("Cannot parse stored superProperties");
            object = new JSONObject();
        }
        return object;
    }

    /**
     * Returns whole days since the stored _dateRegistered, or -1 when that property is missing or
     * unparsable. The parse pattern matches the midnight-formatted string written by
     * setSuperProperty(Date). The count therefore runs from midnight of the registration day: 36
     * hours later, diff / 86400000.0 is 1.5 and the cast gives 1.
     */
    private int countDaysAsGuest() {
        int days = -1;
        try {
            String dateRegistered = getSuperProperties().getString("_dateRegistered");
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date dateRegisteredTime = dateFormatter.parse(dateRegistered);
            Date dateNow = new Date();
            long diff = dateNow.getTime() - dateRegisteredTime.getTime();
            days = (int)(diff / 86400000.0);
        } catch (JSONException e) {
            Timber.e(e, "Exception");
        } catch (ParseException e) {
            Timber.e(e, "date parse error");
        }
        return days;
    }

    /**
     * Mixpanel's distinct id for this install, read straight from the client.
     */
    public String getMixpanelId() {
        return mixpanelAPI.getDistinctId();
    }

    /**
     * Runs on every inventory change and sets _removeAds to true exactly when the NoAds commodity
     * is present.
     */
    @EventBusCallable
    public void onEventAsync(InventoryManager.InventoryChangeEvent e) {
        setSuperProperty("_removeAds", InventoryManager.getInstance().getCommodity(CommodityKey.NoAds) != null);
    }

    /**
     * Required by ActivityLifecycleCallbacks; only destruction is acted on.
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    public void onActivityStarted(Activity activity) {}
    public void onActivityResumed(Activity activity) {}
    public void onActivityPaused(Activity activity) {}
    public void onActivityStopped(Activity activity) {}
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    /**
     * Flushes queued events each time any activity is destroyed, not only the last one.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        mixpanelAPI.flush();
    }
}
