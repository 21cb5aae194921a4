/*
 * Routes named analytics events to a fixed set of receivers, one per recipient, and records each
 * dispatch in the harness log when that log is enabled. The constructor fills the
 * recipient-to-receiver map and registers the instance on the application event bus. The many
 * static AnalyticsEvent fields are the catalogue that callers pass to log. Each log overload that
 * takes an event or a batch posts its work to a Handler, so receivers are called on the thread
 * whose Looper was current when the instance was built, in posting order. The property setters and
 * the user identity calls go straight to the Cydero receiver on the caller's thread, and inventory
 * events keep a star-count property up to date.
 */
package com.renvifen.core.util.analytics;

import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonElement;
import com.cydero.core.EventBusCallable;
import com.renvifen.core.Application;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.harness.LogEventManager;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.log.AnalyticsLogEvent;
import com.renvifen.core.util.analytics.recipients.FacebookReceiver;
import com.renvifen.core.util.analytics.recipients.CyderoReceiver;
import com.renvifen.core.util.analytics.recipients.RenviFenReceiver;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/**
 * Instance state is the receiver map and a Handler. The event catalogue is static, so every
 * instance shares it, while each instance has its own receivers.
 */
public class Analytics {
    /**
     * Filled only in the constructor, with exactly three recipients (RENVIFEN, FACEBOOK and
     * CYDERO), and only read after that, from both the handler thread and callers' threads. A
     * lookup for any other recipient returns null: the dispatch loops skip it, and getReceiver
     * hands the null to its caller.
     */
    private final Map<AnalyticsRecipient, AnalyticsReceiver> RECEIVER_MAP = new HashMap<AnalyticsRecipient, AnalyticsReceiver>();

    private static final String TAG = Analytics.class.getCanonicalName();
    public static final String NOTIFICATION_FIREABLE = "com.renvifen.core.analytics.notificationfireable";

    private LocalBroadcastManager broadcastManager;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * every posted dispatch runs on that thread, one runnable at a time. Building the object on a
     * thread with no Looper throws. Field initializers run before the constructor body, so the
     * handler already exists when the instance registers on the bus.
     */
    private Handler handler = new Handler();

    /**
     * The receivers go into the map before registerForEvents, so an inventory event delivered
     * right after registration already finds the Cydero receiver for its property update.
     */
    public Analytics() {
        // set up receivers
        RECEIVER_MAP.put(AnalyticsRecipient.RENVIFEN, new RenviFenReceiver());
        RECEIVER_MAP.put(AnalyticsRecipient.FACEBOOK, new FacebookReceiver());
        RECEIVER_MAP.put(AnalyticsRecipient.CYDERO, new CyderoReceiver());
        registerForEvents();
    }

    public void log(Throwable throwable) {
    }

    /**
     * Each catalogue entry is a mutable static field built once at class load. addRecipient
     * returns the event, so it can be chained in the initializer. Here it adds RENVIFEN, so the
     * recipient loop in log looks up the RenviFenReceiver for APP_install.
     */
    public static AnalyticsEvent APP_install = new AnalyticsEvent("APP_install").addRecipient(AnalyticsRecipient.RENVIFEN);
    public static AnalyticsEvent APP_open = new AnalyticsEvent("APP_open");
    public static AnalyticsEvent ADS_Remove_Ads_Clicked = new AnalyticsEvent("ADS_Remove_Ads_Clicked");
    public static AnalyticsEvent ADS_Tournament_Used = new AnalyticsEvent("ADS_Tournament_Used");
    public static AnalyticsEvent ADS_MOBCLIX_fail_showing_buddies = new AnalyticsEvent("ADS_MOBCLIX_fail_showing_buddies");
    // old ad stack (ads.banner, ads.interstitial)
    public static AnalyticsEvent ADS_AppLovin_Banner_Requested = new AnalyticsEvent("ADS_AppLovin_Banner_Requested");
    public static AnalyticsEvent ADS_AppLovin_Banner_Showing = new AnalyticsEvent("ADS_AppLovin_Banner_Showing");
    public static AnalyticsEvent ADS_BB_Prestitial_Showing = new AnalyticsEvent("ADS_BB_Prestitial_Showing");
    public static AnalyticsEvent ADS_BB_Showing = new AnalyticsEvent("ADS_BB_Showing");
    public static AnalyticsEvent ADS_GS_Banner_Requested = new AnalyticsEvent("ADS_GS_Banner_Requested");
    public static AnalyticsEvent ADS_GS_Banner_Showing = new AnalyticsEvent("ADS_GS_Banner_Showing");
    public static AnalyticsEvent ADS_MOBCLIX_Banner_Requested = new AnalyticsEvent("ADS_MOBCLIX_Banner_Requested");
    public static AnalyticsEvent ADS_MOBCLIX_Banner_Showing = new AnalyticsEvent("ADS_MOBCLIX_Banner_Showing");
    public static AnalyticsEvent ADS_MOPUB_Failed_Final = new AnalyticsEvent("ADS_MOPUB_Failed_Final");
    public static AnalyticsEvent ADS_MOPUB_Not_Ready = new AnalyticsEvent("ADS_MOPUB_Not_Ready");
    public static AnalyticsEvent ADS_MOPUB_Requested = new AnalyticsEvent("ADS_MOPUB_Requested");
    public static AnalyticsEvent ADS_MOPUB_Showing = new AnalyticsEvent("ADS_MOPUB_Showing");
    public static AnalyticsEvent ADS_MP_Banner_Requested = new AnalyticsEvent("ADS_MP_Banner_Requested");
    public static AnalyticsEvent ADS_MP_Imp_Banner_Failed = new AnalyticsEvent("ADS_MP_Imp_Banner_Failed");
    public static AnalyticsEvent ADS_MP_Imp_Banner_Shown = new AnalyticsEvent("ADS_MP_Imp_Banner_Shown");
    public static AnalyticsEvent ADS_WHERE_Banner_Requested = new AnalyticsEvent("ADS_WHERE_Banner_Requested");
    public static AnalyticsEvent ADS_WHERE_Banner_Showing = new AnalyticsEvent("ADS_WHERE_Banner_Showing");

    public static AnalyticsEvent ANDROID_back = new AnalyticsEvent("ANDROID_back");
    public static AnalyticsEvent SYSTEM_crash = new AnalyticsEvent("SYSTEM_crash");
    public static AnalyticsEvent FB_brag_open = new AnalyticsEvent("FB_brag_open");
    public static AnalyticsEvent FB_brag_sent = new AnalyticsEvent("FB_brag_sent");
    public static AnalyticsEvent FB_connected = new AnalyticsEvent("FB_connected");
    public static AnalyticsEvent FB_connected_decline = new AnalyticsEvent("FB_connected_decline");

    public static AnalyticsEvent FB_invite_open = new AnalyticsEvent("FB_invite_open");
    public static AnalyticsEvent FB_invite_sent = new AnalyticsEvent("FB_invite_sent");
    public static AnalyticsEvent FB_invite_failed_no_session = new AnalyticsEvent("FB_invite_failed_no_session");

    public static AnalyticsEvent GAME_endofturn_gift_clicked = new AnalyticsEvent("GAME_endofturn_gift_clicked");
    public static AnalyticsEvent GAME_endofturn_gift_close = new AnalyticsEvent("GAME_endofturn_gift_close");
    public static AnalyticsEvent GAME_endofturn_gift_shown = new AnalyticsEvent("GAME_endofturn_gift_shown");
    public static AnalyticsEvent GAME_endofturn_new_facebook = new AnalyticsEvent("GAME_endofturn_new_facebook");
    public static AnalyticsEvent GAME_endofturn_new_random = new AnalyticsEvent("GAME_endofturn_new_random");
    public static AnalyticsEvent GAME_endofturn_new_rematch = new AnalyticsEvent("GAME_endofturn_new_rematch");
    public static AnalyticsEvent GAME_endofturn_nudge = new AnalyticsEvent("GAME_endofturn_nudge");
    public static AnalyticsEvent GAME_endofturn_playturn = new AnalyticsEvent("GAME_endofturn_playturn");
    public static AnalyticsEvent GAME_endofturn_rate_accept = new AnalyticsEvent("GAME_endofturn_rate_accept");
    public static AnalyticsEvent GAME_endofturn_rate_shown = new AnalyticsEvent("GAME_endofturn_rate_shown");
    public static AnalyticsEvent GAME_endofturn_rate_skip = new AnalyticsEvent("GAME_endofturn_rate_skip");
    public static AnalyticsEvent GAME_endofturn_shown = new AnalyticsEvent("GAME_endofturn_shown");
    public static AnalyticsEvent GAME_endofturn_start = new AnalyticsEvent("GAME_endofturn_start");
    public static AnalyticsEvent GAME_forfeit_accept = new AnalyticsEvent("GAME_forfeit_accept");
    public static AnalyticsEvent GAME_gameover = new AnalyticsEvent("GAME_gameover");
    public static AnalyticsEvent GAME_gameover_brag_click = new AnalyticsEvent("GAME_gameover_brag_click");
    public static AnalyticsEvent GAME_gameover_rematch_click = new AnalyticsEvent("GAME_gameover_rematch_click");
    public static AnalyticsEvent GAME_gameover_getmore = new AnalyticsEvent("GAME_gameover_getmore");
    public static AnalyticsEvent GAME_prestitial_show = new AnalyticsEvent("GAME_prestitial_show");
    public static AnalyticsEvent GAME_prestitial_turnstart = new AnalyticsEvent("GAME_prestitial_turnstart");
    public static AnalyticsEvent GAME_play = new AnalyticsEvent("GAME_play");
    public static AnalyticsEvent GAME_turn_started = new AnalyticsEvent("GAME_turn_started");
    public static AnalyticsEvent GAME_turn_finished = new AnalyticsEvent("GAME_turn_finished");



    public static AnalyticsEvent HELP_contact_us = new AnalyticsEvent("HELP_contact_us");
    public static AnalyticsEvent HELP_tutorial_start = new AnalyticsEvent("HELP_tutorial_start");
    public static AnalyticsEvent HELP_tutorial_finish = new AnalyticsEvent("HELP_tutorial_finish");
    public static AnalyticsEvent HELP_tutorial_skip = new AnalyticsEvent("HELP_tutorial_skip");
    public static AnalyticsEvent HELP_tutorial_skip_shown = new AnalyticsEvent("HELP_tutorial_skip_shown");
    public static AnalyticsEvent HELP_tutorial_newgame = new AnalyticsEvent("HELP_tutorial_newgame");
    public static AnalyticsEvent HELP_tutorial_randomgame = new AnalyticsEvent("HELP_tutorial_randomgame");

    public static AnalyticsEvent LOGIN_create_success = new AnalyticsEvent("LOGIN_create_success");
    public static AnalyticsEvent LOGIN_login_success = new AnalyticsEvent("LOGIN_login_success");
    public static AnalyticsEvent LOGIN_show_login = new AnalyticsEvent("LOGIN_show_login");
    public static AnalyticsEvent LOGIN_autologin_prompt = new AnalyticsEvent("LOGIN_autologin_prompt");
    public static AnalyticsEvent LOGIN_autologin_accept = new AnalyticsEvent("LOGIN_autologin_accept");
    /**
     * The constructor string need not match the field name. This field is built with FriendFinder,
     * and the CamelCase group below follows the same pattern, so anything keyed on the event's
     * string sees that value, not the Java identifier.
     */
    public static AnalyticsEvent LOGIN_friend_finder = new AnalyticsEvent("FriendFinder");

    public static AnalyticsEvent NEW_LOGIN_auto_login = new AnalyticsEvent("AutoLogin");
    public static AnalyticsEvent NEW_LOGIN_FB_login_prompt = new AnalyticsEvent("FBLoginPrompt");
    public static AnalyticsEvent NEW_LOGIN_registration_email_match = new AnalyticsEvent("RegistrationEmailMatch");
    public static AnalyticsEvent NEW_LOGIN_registration_account_picker = new AnalyticsEvent("RegistrationAccountPicker");
    public static AnalyticsEvent NEW_LOGIN_google_sso_prompt = new AnalyticsEvent("GoogleSSOPrompt");
    public static AnalyticsEvent NEW_LOGIN_cydero_existing_email_login = new AnalyticsEvent("CyderoExistingEmailLogin");
    public static AnalyticsEvent NEW_LOGIN_username_prompt = new AnalyticsEvent("UsernamePrompt");
    public static AnalyticsEvent NEW_LOGIN_registration_invite = new AnalyticsEvent("RegistrationInvite");


    public static AnalyticsEvent MENU_facebook = new AnalyticsEvent("MENU_facebook");
    public static AnalyticsEvent MENU_facebook_gamestarted = new AnalyticsEvent("MENU_facebook_gamestarted");
    public static AnalyticsEvent MENU_facebook_invite_cancel = new AnalyticsEvent("MENU_facebook_invite_cancel");

    public static AnalyticsEvent MENU_facebook_invite_send = new AnalyticsEvent("MENU_facebook_invite_send");
    public static AnalyticsEvent MENU_facebook_invite_shown = new AnalyticsEvent("MENU_facebook_invite_shown");
    public static AnalyticsEvent MENU_facebook_share_cancel = new AnalyticsEvent("MENU_facebook_share_cancel");
    public static AnalyticsEvent MENU_facebook_share_post = new AnalyticsEvent("MENU_facebook_share_post");
    public static AnalyticsEvent MENU_facebook_share_shown = new AnalyticsEvent("MENU_facebook_share_shown");
    public static AnalyticsEvent MENU_free_currency = new AnalyticsEvent("MENU_free_currency");
    public static AnalyticsEvent MENU_help = new AnalyticsEvent("MENU_help");
    public static AnalyticsEvent MENU_invite = new AnalyticsEvent("MENU_invite");
    public static AnalyticsEvent MENU_leaders = new AnalyticsEvent("MENU_leaders");
    public static AnalyticsEvent MENU_newgame_button = new AnalyticsEvent("MENU_newgame_button");
    public static AnalyticsEvent MENU_newgame_plusbutton = new AnalyticsEvent("MENU_newgame_plusbutton");
    public static AnalyticsEvent MENU_nudge = new AnalyticsEvent("MENU_nudge");
    public static AnalyticsEvent MENU_rematch = new AnalyticsEvent("MENU_rematch");
    public static AnalyticsEvent MENU_settings = new AnalyticsEvent("MENU_settings");
    public static AnalyticsEvent MENU_store = new AnalyticsEvent("MENU_store");
    public static AnalyticsEvent MENU_suggestedAccept = new AnalyticsEvent("MENU_suggestedAccept");
    public static AnalyticsEvent MENU_suggestedConfirmShown = new AnalyticsEvent("MENU_suggestedConfirmShown");
    public static AnalyticsEvent MENU_suggestedgame_create = new AnalyticsEvent("MENU_suggestedgame_create");
    public static AnalyticsEvent MENU_twitter = new AnalyticsEvent("MENU_twitter");
    public static AnalyticsEvent MENU_twitter_send = new AnalyticsEvent("MENU_twitter_send");
    public static AnalyticsEvent MENU_share = new AnalyticsEvent("MENU_share");
    public static AnalyticsEvent MENU_show = new AnalyticsEvent("MENU_show");

    public static AnalyticsEvent NEW_fb_game_started = new AnalyticsEvent("NEW_fb_game_started");
    public static AnalyticsEvent NEW_fb_sms = new AnalyticsEvent("NEW_fb_sms");
    public static AnalyticsEvent NEW_invite_sms_cancel = new AnalyticsEvent("NEW_invite_sms_cancel");
    public static AnalyticsEvent NEW_invite_sms_created = new AnalyticsEvent("NEW_invite_sms_created");
    public static AnalyticsEvent NEW_invite_sms_sent = new AnalyticsEvent("NEW_invite_sms_sent");
    public static AnalyticsEvent NEW_passandplay = new AnalyticsEvent("NEW_passandplay");
    public static AnalyticsEvent NEW_tournament = new AnalyticsEvent("NEW_tournament");
    public static AnalyticsEvent NEW_random = new AnalyticsEvent("NEW_random");
    public static AnalyticsEvent NEW_rematch_click = new AnalyticsEvent("NEW_rematch_click");
    public static AnalyticsEvent NEW_rematch_started = new AnalyticsEvent("NEW_rematch_started");
    public static AnalyticsEvent NEW_username_clicked = new AnalyticsEvent("NEW_username_clicked");
    public static AnalyticsEvent NEW_username_started = new AnalyticsEvent("NEW_username_started");

    public static AnalyticsEvent NEW_guest_action_denied = new AnalyticsEvent("NEW_guest_action_denied");
    public static AnalyticsEvent NEW_guest_action_denied_connect = new AnalyticsEvent("NEW_guest_action_denied_connect");
    public static AnalyticsEvent GUEST_connect_shown = new AnalyticsEvent("GUEST_connect_shown");
    public static AnalyticsEvent GUEST_connect_facebook_clicked = new AnalyticsEvent("GUEST_connect_facebook_clicked");
    public static AnalyticsEvent GUEST_connect_email_clicked = new AnalyticsEvent("GUEST_connect_email_clicked");
    public static AnalyticsEvent GUEST_connect_email_submit = new AnalyticsEvent("GUEST_connect_email_submit");
    public static AnalyticsEvent GUEST_connect_email_existing = new AnalyticsEvent("GUEST_connect_email_existing");
    public static AnalyticsEvent GUEST_connect_no_thanks = new AnalyticsEvent("GUEST_connect_no_thanks");
    public static AnalyticsEvent GUEST_set_name_shown = new AnalyticsEvent("GUEST_set_name_shown");
    public static AnalyticsEvent GUEST_set_name_submit = new AnalyticsEvent("GUEST_set_name_submit");

    public static AnalyticsEvent PURCH_buy_fail = new AnalyticsEvent("PURCH_buy_fail");
    public static AnalyticsEvent PURCH_buy_cancel = new AnalyticsEvent("PURCH_buy_cancel");
    public static AnalyticsEvent PURCH_buy_package = new AnalyticsEvent("PURCH_buy_package");
    /**
     * Adds FACEBOOK, which the constructor maps to a FacebookReceiver. A purchase success logged
     * through the event overloads therefore reaches that receiver, under the name the event holds
     * for FACEBOOK.
     */
    public static AnalyticsEvent PURCH_buy_success = new AnalyticsEvent("PURCH_buy_success").addRecipient(AnalyticsRecipient.FACEBOOK);
    public static AnalyticsEvent PURCH_store_shown = new AnalyticsEvent("PURCH_store_shown");
    public static AnalyticsEvent FastTrack = new AnalyticsEvent("FastTrack");

    public static AnalyticsEvent AidRequest = new AnalyticsEvent("AidRequest");
    public static AnalyticsEvent AidInbox = new AnalyticsEvent("AidInbox");

    public static AnalyticsEvent SCRATCHER_event = new AnalyticsEvent("Scratcher");
    public static AnalyticsEvent SCRATCHER_exit = new AnalyticsEvent("ScratcherExit");

    public static AnalyticsEvent PUSH_ignore = new AnalyticsEvent("PUSH_ignore");
    /**
     * Exactly three entries in the catalogue call addRecipient: APP_install, PURCH_buy_success and
     * this one. Every other entry is built from its constructor string alone.
     */
    public static AnalyticsEvent PUSH_open = new AnalyticsEvent("PUSH_open").addRecipient(AnalyticsRecipient.RENVIFEN);
    public static AnalyticsEvent PUSH_received = new AnalyticsEvent("PUSH_received");

    public static AnalyticsEvent ShowedLocalNotification = new AnalyticsEvent("ShowedLocalNotification");
    public static AnalyticsEvent ClickedLocalNotification = new AnalyticsEvent("ClickedLocalNotification");

    public static AnalyticsEvent SECURITY_license_failure = new AnalyticsEvent("SECURITY_license_failure");
    public static AnalyticsEvent SECURITY_sms_banned_app = new AnalyticsEvent("SECURITY_sms_banned_app");

    public static AnalyticsEvent TOURNAMENT_standings_enter = new AnalyticsEvent("TOURNAMENT_standings_enter");
    public static AnalyticsEvent TOURNAMENT_standings_leaderboards = new AnalyticsEvent("TOURNAMENT_standings_leaderboards");
    public static AnalyticsEvent TOURNAMENT_standings_history = new AnalyticsEvent("TOURNAMENT_standings_history");
    public static AnalyticsEvent TOURNAMENT_standings_stats = new AnalyticsEvent("TOURNAMENT_standings_stats");
    public static AnalyticsEvent TOURNAMENT_leaders_friends = new AnalyticsEvent("TOURNAMENT_leaders_friends");
    public static AnalyticsEvent TOURNAMENT_leaders_enter = new AnalyticsEvent("TOURNAMENT_leaders_enter");
    public static AnalyticsEvent TOURNAMENT_newgametakeover_enter = new AnalyticsEvent("TOURNAMENT_newgametakeover_enter");
    public static AnalyticsEvent TOURNAMENT_postgame_enter = new AnalyticsEvent("TOURNAMENT_postgame_enter");
    public static AnalyticsEvent TOURNAMENT_postgame_leaders = new AnalyticsEvent("TOURNAMENT_postgame_leaders");

    public static AnalyticsEvent TOURNAMENT_enterconfirm_accept = new AnalyticsEvent("TOURNAMENT_enterconfirm_accept");
    public static AnalyticsEvent TOURNAMENT_enterconfirm_cancel = new AnalyticsEvent("TOURNAMENT_enterconfirm_cancel");
    public static AnalyticsEvent TOURNAMENT_invite_tournamentfriend = new AnalyticsEvent("TOURNAMENT_invite_tournamentfriend");

    public static AnalyticsEvent ACHIEVEMENT_skip_goal = new AnalyticsEvent("SkipGoal");

    public static AnalyticsEvent OPS_maintenance_endpoint_requested = new AnalyticsEvent("OPS_maintenance_endpoint_requested");
    public static AnalyticsEvent OPS_maintenance_mode_start = new AnalyticsEvent("OPS_maintenance_mode_start");
    public static AnalyticsEvent OPS_maintenance_mode_end = new AnalyticsEvent("OPS_maintenance_mode_end");

    public static AnalyticsEvent STORE_shown = new AnalyticsEvent("STORE_shown");

    public static AnalyticsEvent OFFERWALL_impression = new AnalyticsEvent("offerwall_impression");
    public static AnalyticsEvent OFFERWALL_click = new AnalyticsEvent("offerwall_click");
    public static AnalyticsEvent OFFERWALL_success = new AnalyticsEvent("offerwall_success");

    // viral events
    public static AnalyticsEvent VIRAL_xmpp_prompt = new AnalyticsEvent("XmppPrompt");
    public static AnalyticsEvent VIRAL_xmpp_permission = new AnalyticsEvent("XmppPermission");
    public static AnalyticsEvent VIRAL_fbchat_virality = new AnalyticsEvent("FBChatPrompt");
    public static AnalyticsEvent VIRAL_sms_virality = new AnalyticsEvent("SmsViralPrompt");
    public static AnalyticsEvent VIRAL_intent_share = new AnalyticsEvent("IntentShareViralPrompt");
    public static AnalyticsEvent FB_share = new AnalyticsEvent("FBshare");

    // Cydero events
    public static AnalyticsEvent CYDERO_finished_round = new AnalyticsEvent("NUF_FinishedRound");
    /**
     * The CYDERO_ prefix does not route anything in this class. Where an event goes depends only
     * on the recipients it reports through getRecipients.
     */
    public static AnalyticsEvent CYDERO_tutorial_start = new AnalyticsEvent("TutorialStart");
    public static AnalyticsEvent CYDERO_tutorial_step = new AnalyticsEvent("TutorialStep");
    public static AnalyticsEvent CYDERO_tutorial_menu = new AnalyticsEvent("TutorialClickMenu");
    public static AnalyticsEvent CYDERO_followed_prompt = new AnalyticsEvent("NUF_FollowedPrompt");
    public static AnalyticsEvent CYDERO_switch_accounts = new AnalyticsEvent("SwitchAccounts");
    public static AnalyticsEvent CYDERO_convert_guest = new AnalyticsEvent("ConvertGuest");
    public static AnalyticsEvent CYDERO_received_currency = new AnalyticsEvent("NUF_ReceivedCurrency");
    public static AnalyticsEvent CYDERO_tutorial = new AnalyticsEvent("TutorialScreen");

    public static AnalyticsEvent CYDERO_purch_clicked_iap = new AnalyticsEvent("PurchClickedIap");
    public static AnalyticsEvent CYDERO_purch_currency_ran_out = new AnalyticsEvent("PurchCurrencyRanOut");
    public static AnalyticsEvent CYDERO_round_end = new AnalyticsEvent("RoundEnd");
    public static AnalyticsEvent CYDERO_powerup_select = new AnalyticsEvent("RoundPowerupSelectEnd");
    public static AnalyticsEvent CYDERO_promo_step = new AnalyticsEvent("PromoStep");
    public static AnalyticsEvent CYDERO_notification_inbox_shown = new AnalyticsEvent("NotificationInboxShown");
    public static AnalyticsEvent CYDERO_incentivized_video = new AnalyticsEvent("IncentivizedVideo");
    public static AnalyticsEvent CYDERO_TournamentGameEnd = new AnalyticsEvent("TournamentGameEnd");
    public static AnalyticsEvent CYDERO_TournamentGameStart = new AnalyticsEvent("TournamentGameStart");
    public static AnalyticsEvent CYDERO_achievement_claimed = new AnalyticsEvent("AchievementClaimed");
    public static AnalyticsEvent CYDERO_daily_bonus_claimed = new AnalyticsEvent("DailyBonusClaimed");


    /**
     * Send a tag
     * @param event - the tag to send
     */
    public void log(final AnalyticsEvent event) {
        // Debug-logs the default name on the caller's thread. The same name is logged again when
        // the posted runnable calls the two-argument overload.
        Timber.d(event.getDefaultName());

        // Dispatch is deferred twice. This runnable only calls log(event, new Params()), which
        // posts a second runnable, so receivers see the event after two passes through the
        // handler's queue. Anything posted in between runs first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An empty Params is passed rather than null, so on this path receivers always get
                // a params object and the harness entry always includes params.
                log(event, new Params());
            }
        });
    }

    /**
     * Send a tag to all receivers
     * @param event - the tag to send
     * @param params - a set of params to attach to the tag
     */
    public void log(final AnalyticsEvent event, final Params params) {
        // Only this debug log runs synchronously. The anonymous runnable captures the caller's
        // params by reference, and this code does not copy it, so changes made before the runnable
        // runs are what the receivers see.
        Timber.d(event.getDefaultName());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The recipients are read inside the runnable, so they reflect the event's state
                // when the handler runs, not when log was called. The value for each key is passed
                // to that receiver as the event name.
                Map<AnalyticsRecipient, String> recipients = event.getRecipients();
                for (AnalyticsRecipient recipient : recipients.keySet()) {
                    AnalyticsReceiver receiver = RECEIVER_MAP.get(recipient);
                    // A recipient with no registered receiver is skipped before the harness step,
                    // so it leaves no harness entry either.
                    if (receiver == null) continue;
                    receiver.log(event, recipients.get(recipient), params);
                    // The harness records the event's default name, not the per-recipient string
                    // just handed to the receiver. Example: if FACEBOOK maps to a string that
                    // differs from the default, FacebookReceiver gets that string while the
                    // harness entry shows the default.
                    logForHarness(recipient, event.getDefaultName(), params);
                }
            }
        });
    }

    /**
     * Send a tag to all receivers
     * @param event - the tag to send
     * @param paramsMap - a map of recipients to params
     */
    public void log(final AnalyticsEvent event, final Map<AnalyticsRecipient, Params> paramsMap) {
        Timber.d(event.getDefaultName());
        // Here the recipient map is fetched on the caller's thread before posting, unlike the
        // single-Params overload, which reads it inside the runnable.
        final Map<AnalyticsRecipient, String> recipientStringMap = event.getRecipients();
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AnalyticsRecipient recipient : recipientStringMap.keySet()) {
                    AnalyticsReceiver receiver = RECEIVER_MAP.get(recipient);
                    if (receiver == null) continue;
                    // Params are looked up per recipient, and a recipient missing from paramsMap
                    // gets null. Example: with recipients CYDERO and FACEBOOK and a paramsMap
                    // holding only CYDERO, FacebookReceiver is called with null params, and its
                    // harness entry is built from the name alone.
                    receiver.log(event, recipientStringMap.get(recipient), paramsMap.get(recipient));
                    // Unlike the single-Params overload, this one records the recipient-specific
                    // name in the harness.
                    logForHarness(recipient, recipientStringMap.get(recipient), paramsMap.get(recipient));
                }
            }
        });
    }

    /**
     * Send each batched event to the Cydero receiver
     *
     * @param batchedAnalyticsDto
     */
    public void log(final BatchedAnalyticsDto batchedAnalyticsDto) {
        // A null batch returns at once, without posting anything to the handler.
        if (batchedAnalyticsDto == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only the Cydero section of the batch is dispatched. Each map key is the event
                // name. No AnalyticsEvent exists for these, so null is passed as the event.
                Map<String, JsonElement> data = batchedAnalyticsDto.getCydero();
                // The receiver is looked up once per batch, not once per event.
                AnalyticsReceiver receiver = RECEIVER_MAP.get(AnalyticsRecipient.CYDERO);
                // If the batch has no Cydero data, or no Cydero receiver is registered, the
                // posted runnable does nothing.
                if (data != null && receiver != null) {
                    // Events go out in the iteration order of the map that getCydero returns; this
                    // code does not sort them.
                    for (String eventName : data.keySet()) {
                        JsonElement jsonObject = data.get(eventName);
                        // For a key whose JSON value is null, params stays null, so the harness
                        // entry below is built from the name alone. Both branches pass the map key
                        // as the event name.
                        Params params = null;
                        if (jsonObject != null) {
                            params = new Params(jsonObject);
                            receiver.log(null, eventName, params);
                        } else {
                            receiver.log(null, eventName, null);
                        }
                        // Runs for every key, including null-valued ones, so each batched name
                        // gets a harness entry whenever harness logs are enabled.
                        logForHarness(AnalyticsRecipient.CYDERO, eventName, params);
                    }
                }
            }
        });
    }

    /**
     * Record a tag in the harness log when harness logging is enabled
     * @param recipient - recipient of the tag
     * @param name - name of the tag
     */
    private void logForHarness(AnalyticsRecipient recipient, String name, @Nullable Params params) {
        // The enabled check comes first, so no AnalyticsLogEvent is built while harness logging is
        // off. Every caller of this method calls it from inside a posted runnable, so it runs on
        // the handler thread.
        if (!LogEventManager.areLogsEnabled()) return;

        // log(event) always supplies a Params and never reaches this branch. The map and batch
        // paths reach it for missing or null params, as does a caller who passes null to
        // log(event, params).
        if (params == null) {
            LogEventManager.addLogEvent(new AnalyticsLogEvent(recipient, name));
        } else {
            LogEventManager.addLogEvent(new AnalyticsLogEvent(recipient, name, params));
        }
    }

    /**
     * Set a property in the analytics service
     * @param key - property name
     * @param value - property value
     */
    public void setProperty(String key, @Nullable String value) {
        // The CYDERO entry is always a CyderoReceiver, as set in the constructor, which is what
        // makes this cast hold. Unlike log, this runs on the caller's thread.
        AnalyticsReceiver receiver = RECEIVER_MAP.get(AnalyticsRecipient.CYDERO);
        // A null value is forwarded unchanged to setSuperProperty.
        if (receiver != null) {
            ((CyderoReceiver)receiver).setSuperProperty(key, value);
        }
    }

    /**
     * Set a property in the analytics service
     * @param key - property name
     * @param value - property value
     */
    public void setProperty(String key, boolean value) {
        // The boolean and int overloads repeat the same Cydero lookup and cast. Overload
        // resolution picks the setSuperProperty that matches the primitive type, so this code does
        // not turn the value into text.
        AnalyticsReceiver receiver = RECEIVER_MAP.get(AnalyticsRecipient.CYDERO);
        if (receiver != null) {
            ((CyderoReceiver)receiver).setSuperProperty(key, value);
        }
    }

    /**
     * Set a property in the analytics service
     * @param key - property name
     * @param value - property value
     */
    public void setProperty(String key, int value) {
        // onEventAsync uses this int overload for the star count.
        AnalyticsReceiver receiver = RECEIVER_MAP.get(AnalyticsRecipient.CYDERO);
        if (receiver != null) {
            ((CyderoReceiver)receiver).setSuperProperty(key, value);
        }
    }

    /**
     * Returns the receiver the constructor stored for this recipient, or null for any recipient
     * never registered. Callers must check the result, as setUserId and setUserName do.
     */
    @Nullable
    public AnalyticsReceiver getReceiver(AnalyticsRecipient recipient) {
        return RECEIVER_MAP.get(recipient);
    }

    private void registerForEvents() {
        // Runs last in the constructor, after the receivers exist. onEventAsync below is the
        // method marked EventBusCallable for this bus.
        Application.getEventBus().register(this);
    }

    /**
     * On each InventoryEvent, the Stars quantity is read fresh from InventoryManager rather than
     * taken from the event, then stored as the _starsHeld property through the int setProperty on
     * whichever thread calls this method.
     */
    @EventBusCallable
    public void onEventAsync(InventoryManager.InventoryEvent event) {
        setProperty("_starsHeld", InventoryManager.getInstance().getQuantity(CommodityKey.Stars));
    }

    public void setUserId(String id) {
        // The receiver is fetched through Application.getAnalytics(), not from this object's own
        // map, and then cast. Casting a null does not throw, so the null check after it still
        // covers a missing receiver. The id sent comes from Preferences, turned into text with
        // String.valueOf.
        CyderoReceiver receiver = (CyderoReceiver) Application.getAnalytics().getReceiver(AnalyticsRecipient.CYDERO);
        if (receiver != null) {
            receiver.setUserId(String.valueOf(Preferences.getInstance().getUserId()));
        }
    }

    public void setUserName(String name) {
        // Uses the same lookup, cast and null check as setUserId. The name passed on is read from
        // Preferences through getName.
        CyderoReceiver receiver = (CyderoReceiver) Application.getAnalytics().getReceiver(AnalyticsRecipient.CYDERO);
        if (receiver != null) {
            receiver.setUserName(Preferences.getInstance().getName());
        }
    }

}
