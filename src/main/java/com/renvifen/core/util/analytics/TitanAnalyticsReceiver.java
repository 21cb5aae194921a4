/*
 * Maps the app's analytics events onto the tracker's event categories and forwards each logged
 * event to Tracker.track. A static table, filled once when the class is initialized, pairs each
 * AnalyticsEvent with an EventType. log looks the event up in that table, turns the optional
 * Params into a map, and passes the name, category and map on. Events missing from the table are
 * sent as GAME, and any exception during forwarding is written to Timber instead of reaching the
 * caller.
 */
package com.renvifen.core.util.analytics;

import com.cydero.analytics.EventType;
import com.cydero.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Holds no per-instance state, so every instance forwards through the same static table; log is
 * the only method it overrides from AnalyticsReceiver.
 */
public class TitanAnalyticsReceiver implements AnalyticsReceiver
{
	/**
	 * Keyed by the event object, so lookups go through AnalyticsEvent's equals and hashCode, as
	 * with any HashMap key. It is written only in the static block below and only read by log
	 * afterwards.
	 */
	private static final Map<AnalyticsEvent, EventType> EVENT_TYPES = new HashMap<AnalyticsEvent, EventType>();

	/**
	 * Runs once at class initialization, before any log call can read the table. A second put for
	 * the same key would replace the first, so the later line would win. Because log already falls
	 * back to GAME, the GAME entries here do not change what is sent; only the USER, BUSINESS,
	 * ADVERTISEMENT and ERROR entries alter the category.
	 */
	static
	{
		EVENT_TYPES.put(Analytics.APP_install, EventType.GAME);
		EVENT_TYPES.put(Analytics.APP_open, EventType.GAME);
		// The only ADVERTISEMENT entry in the table; the other two ADS_ entries below it are GAME.
		EVENT_TYPES.put(Analytics.ADS_Remove_Ads_Clicked, EventType.ADVERTISEMENT);
		EVENT_TYPES.put(Analytics.ADS_Tournament_Used, EventType.GAME);
		EVENT_TYPES.put(Analytics.ADS_MOBCLIX_fail_showing_buddies, EventType.GAME);
		EVENT_TYPES.put(Analytics.ANDROID_back, EventType.GAME);
		// The only ERROR entry, so a crash is the one event sent in that category.
		EVENT_TYPES.put(Analytics.SYSTEM_crash, EventType.ERROR);
		// Every FB_ entry from here to FB_invite_failed_no_session is USER; FB_share further down
		// is mapped to GAME.
		EVENT_TYPES.put(Analytics.FB_brag_open, EventType.USER);
		EVENT_TYPES.put(Analytics.FB_brag_sent, EventType.USER);
		EVENT_TYPES.put(Analytics.FB_connected, EventType.USER);
		EVENT_TYPES.put(Analytics.FB_connected_decline, EventType.USER);
		EVENT_TYPES.put(Analytics.FB_invite_open, EventType.USER);
		EVENT_TYPES.put(Analytics.FB_invite_sent, EventType.USER);
		EVENT_TYPES.put(Analytics.FB_invite_failed_no_session, EventType.USER);
		EVENT_TYPES.put(Analytics.GAME_endofturn_gift_clicked, EventType.GAME);
		EVENT_TYPES.put(Analytics.GAME_endofturn_gift_close, EventType.GAME);
		EVENT_TYPES.put(Analytics.GAME_endofturn_gift_shown, EventType.GAME);
		EVENT_TYPES.put(Analytics.GAME_endofturn_new_facebook, EventType.GAME);
		EVENT_TYPES.put(Analytics.GAME_endofturn_new_random, EventType.GAME);
		EVENT_TYPES.put(Analytics.GAME_endofturn_new_rematch, EventType.GAME);
		EVENT_TYPES.put(Analytics.GAME_endofturn_nudge, EventType.GAME);
		EVENT_TYPES.put(Analytics.GAME_endofturn_playturn, EventType.GAME);
		EVENT_TYPES.put(Analytics.GAME_endofturn_rate_accept, EventType.GAME);
		EVENT_TYPES.put(Analytics.GAME_endofturn_rate_shown, EventType.GAME);
		EVENT_TYPES.put(Analytics.GAME_endofturn_rate_skip, EventType.GAME);
		EVENT_TYPES.put(Analytics.GAME_endofturn_shown, EventType.GAME);
		EVENT_TYPES.put(Analytics.GAME_endofturn_start, EventType.GAME);
		EVENT_TYPES.put(Analytics.GAME_forfeit_accept, EventType.GAME);
		EVENT_TYPES.put(Analytics.GAME_gameover, EventType.GAME);
		EVENT_TYPES.put(Analytics.GAME_gameover_brag_click, EventType.GAME);
		EVENT_TYPES.put(Analytics.GAME_gameover_rematch_click, EventType.GAME);
		EVENT_TYPES.put(Analytics.GAME_gameover_getmore, EventType.GAME);
		EVENT_TYPES.put(Analytics.GAME_prestitial_show, EventType.GAME);
		EVENT_TYPES.put(Analytics.GAME_prestitial_turnstart, EventType.GAME);
		EVENT_TYPES.put(Analytics.GAME_play, EventType.GAME);
		// The HELP_, LOGIN_ and NEW_LOGIN_ entries that follow all map to USER.
		EVENT_TYPES.put(Analytics.HELP_contact_us, EventType.USER);
		EVENT_TYPES.put(Analytics.HELP_tutorial_finish, EventType.USER);
		EVENT_TYPES.put(Analytics.HELP_tutorial_skip, EventType.USER);
		EVENT_TYPES.put(Analytics.HELP_tutorial_skip_shown, EventType.USER);
		EVENT_TYPES.put(Analytics.HELP_tutorial_newgame, EventType.USER);
		EVENT_TYPES.put(Analytics.HELP_tutorial_randomgame, EventType.USER);
		EVENT_TYPES.put(Analytics.LOGIN_create_success, EventType.USER);
		EVENT_TYPES.put(Analytics.LOGIN_login_success, EventType.USER);
		EVENT_TYPES.put(Analytics.LOGIN_show_login, EventType.USER);
		EVENT_TYPES.put(Analytics.LOGIN_autologin_prompt, EventType.USER);
		EVENT_TYPES.put(Analytics.LOGIN_autologin_accept, EventType.USER);
		EVENT_TYPES.put(Analytics.LOGIN_friend_finder, EventType.USER);
		EVENT_TYPES.put(Analytics.NEW_LOGIN_auto_login, EventType.USER);
		EVENT_TYPES.put(Analytics.NEW_LOGIN_FB_login_prompt, EventType.USER);
		EVENT_TYPES.put(Analytics.NEW_LOGIN_registration_email_match, EventType.USER);
		EVENT_TYPES.put(Analytics.NEW_LOGIN_registration_account_picker, EventType.USER);
		EVENT_TYPES.put(Analytics.NEW_LOGIN_google_sso_prompt, EventType.USER);
		EVENT_TYPES.put(Analytics.NEW_LOGIN_cydero_existing_email_login, EventType.USER);
		EVENT_TYPES.put(Analytics.NEW_LOGIN_username_prompt, EventType.USER);
		EVENT_TYPES.put(Analytics.NEW_LOGIN_registration_invite, EventType.USER);
		// MENU_facebook and MENU_show are the only MENU_ entries sent as USER; every other MENU_
		// entry is GAME.
		EVENT_TYPES.put(Analytics.MENU_facebook, EventType.USER);
		EVENT_TYPES.put(Analytics.MENU_facebook_gamestarted, EventType.GAME);
		EVENT_TYPES.put(Analytics.MENU_facebook_invite_cancel, EventType.GAME);
		EVENT_TYPES.put(Analytics.MENU_facebook_invite_send, EventType.GAME);
		EVENT_TYPES.put(Analytics.MENU_facebook_invite_shown, EventType.GAME);
		EVENT_TYPES.put(Analytics.MENU_facebook_share_cancel, EventType.GAME);
		EVENT_TYPES.put(Analytics.MENU_facebook_share_post, EventType.GAME);
		EVENT_TYPES.put(Analytics.MENU_facebook_share_shown, EventType.GAME);
		EVENT_TYPES.put(Analytics.MENU_free_currency, EventType.GAME);
		EVENT_TYPES.put(Analytics.MENU_help, EventType.GAME);
		EVENT_TYPES.put(Analytics.MENU_invite, EventType.GAME);
		EVENT_TYPES.put(Analytics.MENU_leaders, EventType.GAME);
		EVENT_TYPES.put(Analytics.MENU_newgame_button, EventType.GAME);
		EVENT_TYPES.put(Analytics.MENU_newgame_plusbutton, EventType.GAME);
		EVENT_TYPES.put(Analytics.MENU_nudge, EventType.GAME);
		EVENT_TYPES.put(Analytics.MENU_rematch, EventType.GAME);
		EVENT_TYPES.put(Analytics.MENU_settings, EventType.GAME);
		EVENT_TYPES.put(Analytics.MENU_store, EventType.GAME);
		EVENT_TYPES.put(Analytics.MENU_suggestedAccept, EventType.GAME);
		EVENT_TYPES.put(Analytics.MENU_suggestedConfirmShown, EventType.GAME);
		EVENT_TYPES.put(Analytics.MENU_suggestedgame_create, EventType.GAME);
		EVENT_TYPES.put(Analytics.MENU_twitter, EventType.GAME);
		EVENT_TYPES.put(Analytics.MENU_twitter_send, EventType.GAME);
		EVENT_TYPES.put(Analytics.MENU_share, EventType.GAME);
		EVENT_TYPES.put(Analytics.MENU_show, EventType.USER);
		// NEW_fb_game_started is the only entry in this NEW_ run sent as USER; the NEW_ entries
		// after it, from NEW_fb_sms on, are GAME.
		EVENT_TYPES.put(Analytics.NEW_fb_game_started, EventType.USER);
		EVENT_TYPES.put(Analytics.NEW_fb_sms, EventType.GAME);
		EVENT_TYPES.put(Analytics.NEW_invite_sms_cancel, EventType.GAME);
		EVENT_TYPES.put(Analytics.NEW_invite_sms_created, EventType.GAME);
		EVENT_TYPES.put(Analytics.NEW_invite_sms_sent, EventType.GAME);
		EVENT_TYPES.put(Analytics.NEW_passandplay, EventType.GAME);
		EVENT_TYPES.put(Analytics.NEW_tournament, EventType.GAME);
		EVENT_TYPES.put(Analytics.NEW_random, EventType.GAME);
		EVENT_TYPES.put(Analytics.NEW_rematch_click, EventType.GAME);
		EVENT_TYPES.put(Analytics.NEW_rematch_started, EventType.GAME);
		EVENT_TYPES.put(Analytics.NEW_username_clicked, EventType.GAME);
		EVENT_TYPES.put(Analytics.NEW_username_started, EventType.GAME);
		EVENT_TYPES.put(Analytics.NEW_guest_action_denied, EventType.GAME);
		EVENT_TYPES.put(Analytics.NEW_guest_action_denied_connect, EventType.GAME);
		EVENT_TYPES.put(Analytics.GUEST_connect_shown, EventType.GAME);
		EVENT_TYPES.put(Analytics.GUEST_connect_facebook_clicked, EventType.GAME);
		EVENT_TYPES.put(Analytics.GUEST_connect_email_clicked, EventType.GAME);
		EVENT_TYPES.put(Analytics.GUEST_connect_email_submit, EventType.GAME);
		EVENT_TYPES.put(Analytics.GUEST_connect_email_existing, EventType.GAME);
		EVENT_TYPES.put(Analytics.GUEST_connect_no_thanks, EventType.GAME);
		EVENT_TYPES.put(Analytics.GUEST_set_name_shown, EventType.GAME);
		EVENT_TYPES.put(Analytics.GUEST_set_name_submit, EventType.GAME);
		// From here through SCRATCHER_exit, every entry, including FastTrack and the two Aid
		// events, is BUSINESS.
		EVENT_TYPES.put(Analytics.PURCH_buy_fail, EventType.BUSINESS);
		EVENT_TYPES.put(Analytics.PURCH_buy_cancel, EventType.BUSINESS);
		EVENT_TYPES.put(Analytics.PURCH_buy_package, EventType.BUSINESS);
		EVENT_TYPES.put(Analytics.PURCH_buy_success, EventType.BUSINESS);
		EVENT_TYPES.put(Analytics.PURCH_store_shown, EventType.BUSINESS);
		EVENT_TYPES.put(Analytics.FastTrack, EventType.BUSINESS);
		EVENT_TYPES.put(Analytics.AidRequest, EventType.BUSINESS);
		EVENT_TYPES.put(Analytics.AidInbox, EventType.BUSINESS);
		EVENT_TYPES.put(Analytics.SCRATCHER_event, EventType.BUSINESS);
		EVENT_TYPES.put(Analytics.SCRATCHER_exit, EventType.BUSINESS);
		EVENT_TYPES.put(Analytics.PUSH_ignore, EventType.GAME);
		EVENT_TYPES.put(Analytics.PUSH_open, EventType.GAME);
		EVENT_TYPES.put(Analytics.PUSH_received, EventType.GAME);
		EVENT_TYPES.put(Analytics.ShowedLocalNotification, EventType.GAME);
		EVENT_TYPES.put(Analytics.ClickedLocalNotification, EventType.GAME);
		// SECURITY_license_failure is BUSINESS while SECURITY_sms_banned_app on the next line is
		// GAME, so the two SECURITY_ events land in different categories.
		EVENT_TYPES.put(Analytics.SECURITY_license_failure, EventType.BUSINESS);
		EVENT_TYPES.put(Analytics.SECURITY_sms_banned_app, EventType.GAME);
		EVENT_TYPES.put(Analytics.TOURNAMENT_standings_enter, EventType.GAME);
		EVENT_TYPES.put(Analytics.TOURNAMENT_standings_leaderboards, EventType.GAME);
		EVENT_TYPES.put(Analytics.TOURNAMENT_standings_history, EventType.GAME);
		EVENT_TYPES.put(Analytics.TOURNAMENT_standings_stats, EventType.GAME);
		EVENT_TYPES.put(Analytics.TOURNAMENT_leaders_friends, EventType.GAME);
		EVENT_TYPES.put(Analytics.TOURNAMENT_leaders_enter, EventType.GAME);
		EVENT_TYPES.put(Analytics.TOURNAMENT_newgametakeover_enter, EventType.GAME);
		EVENT_TYPES.put(Analytics.TOURNAMENT_postgame_enter, EventType.GAME);
		EVENT_TYPES.put(Analytics.TOURNAMENT_postgame_leaders, EventType.GAME);
		EVENT_TYPES.put(Analytics.TOURNAMENT_enterconfirm_accept, EventType.GAME);
		EVENT_TYPES.put(Analytics.TOURNAMENT_enterconfirm_cancel, EventType.GAME);
		EVENT_TYPES.put(Analytics.TOURNAMENT_invite_tournamentfriend, EventType.GAME);
		EVENT_TYPES.put(Analytics.ACHIEVEMENT_skip_goal, EventType.GAME);
		EVENT_TYPES.put(Analytics.OPS_maintenance_endpoint_requested, EventType.GAME);
		EVENT_TYPES.put(Analytics.OPS_maintenance_mode_start, EventType.GAME);
		EVENT_TYPES.put(Analytics.OPS_maintenance_mode_end, EventType.GAME);
		// STORE_shown and the three OFFERWALL_ entries are BUSINESS, as is PURCH_store_shown
		// above.
		EVENT_TYPES.put(Analytics.STORE_shown, EventType.BUSINESS);
		EVENT_TYPES.put(Analytics.OFFERWALL_impression, EventType.BUSINESS);
		EVENT_TYPES.put(Analytics.OFFERWALL_click, EventType.BUSINESS);
		EVENT_TYPES.put(Analytics.OFFERWALL_success, EventType.BUSINESS);
		EVENT_TYPES.put(Analytics.VIRAL_xmpp_prompt, EventType.GAME);
		EVENT_TYPES.put(Analytics.VIRAL_xmpp_permission, EventType.GAME);
		EVENT_TYPES.put(Analytics.VIRAL_fbchat_virality, EventType.GAME);
		EVENT_TYPES.put(Analytics.VIRAL_sms_virality, EventType.GAME);
		EVENT_TYPES.put(Analytics.VIRAL_intent_share, EventType.GAME);
		EVENT_TYPES.put(Analytics.FB_share, EventType.GAME);
		// All CYDERO_ entries map to GAME, the same category log would pick if they were left out.
		EVENT_TYPES.put(Analytics.CYDERO_finished_round, EventType.GAME);
		EVENT_TYPES.put(Analytics.CYDERO_tutorial_start, EventType.GAME);
		EVENT_TYPES.put(Analytics.CYDERO_tutorial_step, EventType.GAME);
		EVENT_TYPES.put(Analytics.CYDERO_tutorial_menu, EventType.GAME);
		EVENT_TYPES.put(Analytics.CYDERO_followed_prompt, EventType.GAME);
		EVENT_TYPES.put(Analytics.CYDERO_switch_accounts, EventType.GAME);
		EVENT_TYPES.put(Analytics.CYDERO_convert_guest, EventType.GAME);
		EVENT_TYPES.put(Analytics.CYDERO_received_currency, EventType.GAME);
		EVENT_TYPES.put(Analytics.CYDERO_tutorial, EventType.GAME);
		EVENT_TYPES.put(Analytics.CYDERO_purch_clicked_iap, EventType.GAME);
		EVENT_TYPES.put(Analytics.CYDERO_purch_currency_ran_out, EventType.GAME);
		EVENT_TYPES.put(Analytics.CYDERO_round_end, EventType.GAME);
		EVENT_TYPES.put(Analytics.CYDERO_powerup_select, EventType.GAME);
		EVENT_TYPES.put(Analytics.CYDERO_promo_step, EventType.GAME);
		EVENT_TYPES.put(Analytics.CYDERO_notification_inbox_shown, EventType.GAME);
		EVENT_TYPES.put(Analytics.CYDERO_incentivized_video, EventType.GAME);
		EVENT_TYPES.put(Analytics.CYDERO_TournamentGameEnd, EventType.GAME);
		EVENT_TYPES.put(Analytics.CYDERO_TournamentGameStart, EventType.GAME);
		EVENT_TYPES.put(Analytics.CYDERO_achievement_claimed, EventType.GAME);
		EVENT_TYPES.put(Analytics.CYDERO_daily_bonus_claimed, EventType.GAME);
	}

	/**
	 * Forwards one event: event selects the category, eventName is the name actually sent, and
	 * params is optional. Returns normally in every case; a null name drops the event, and
	 * failures are only logged.
	 */
	@Override
	public void log(AnalyticsEvent event, String eventName, Params params)
	{
		// A null eventName sends nothing and logs nothing, even when event has an entry in the
		// table.
		if (eventName != null)
		{
			// Catches Exception from the lookup, params.toMap() and Tracker.track alike, so a
			// failing tracker or a bad Params never reaches the caller; Errors still propagate.
			try
			{
				// For example, Analytics.SYSTEM_crash yields ERROR. An event with no entry, or a
				// null event (HashMap accepts a null key and finds no mapping for it), yields null
				// and falls through to GAME below.
				EventType type = EVENT_TYPES.get(event);
				if (type == null)
				{
					type = EventType.GAME;
				}

				// Stays null when no params are given, so Tracker.track then receives a null map
				// rather than an empty one.
				Map<String, Object> paramsMap = null;
				if (params != null)
				{
					paramsMap = params.toMap();
				}

				// Receives eventName, not the AnalyticsEvent itself, so two events in the same
				// category are told apart only by the name the caller passed.
				Tracker.track(type, eventName, paramsMap);
			}
			catch (Exception e)
			{
				// The event is dropped after this; nothing retries it.
				Timber.e(e, "Failed to forward event");
			}
		}
	}
}
