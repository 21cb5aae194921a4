/*
 * Collects the intent extra keys and action strings the app navigates by, and turns an action
 * string into a launchable Intent for a concrete Activity. Two static maps link each action to an
 * Activity class: a general one, and one consulted first when Config.isLargeTablet() is true.
 * Builder gathers extras and analytics events, then toIntent asks resolve() for the class, and the
 * application's resolveIntent hook takes precedence over both maps. isTargetAction lets a receiver
 * test an incoming intent against one of these action strings. The two store presets are built
 * when the class loads, so Application.getContext() must already work the first time this class is
 * touched.
 */
package com.renvifen.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Parcelable;

import com.renvifen.core.ads.config.AdConfigActivity;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.modules.achievements.AchievementsActivity;
import com.renvifen.core.modules.chat.ChatActivity;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.game.GameOverActivity;
import com.renvifen.core.modules.help.HelpActivity;
import com.renvifen.core.modules.home.HomeActivity;
import com.renvifen.core.modules.home.HomeTabletActivity;
import com.renvifen.core.modules.invite.IncentivizedInviteActivity;
import com.renvifen.core.modules.invite.IncentivizedMultiInviteActivity;
import com.renvifen.core.modules.invite.RematchActivity;
import com.renvifen.core.modules.newGameMenu.NewGameMenuActivity;
import com.renvifen.core.modules.newGameMenu.SearchUserActivity;
import com.renvifen.core.modules.newUserExperience.FirstOpponentSelectionActivity;
import com.renvifen.core.modules.newUserExperience.TutorialActivity;
import com.renvifen.core.modules.promo.PromoRunnerActivity;
import com.renvifen.core.modules.settings.BlockedUserActivity;
import com.renvifen.core.modules.settings.SettingsActivity;
import com.renvifen.core.modules.splash.LandscapeSplashActivity;
import com.renvifen.core.modules.splash.SplashActivity;
import com.renvifen.core.modules.stats.StatsActivity;
import com.renvifen.core.modules.store.StoreActivity;
import com.renvifen.core.modules.tournaments.LeaderboardsActivity;
import com.renvifen.core.modules.tournaments.MyTournamentsActivity;
import com.renvifen.core.modules.tournaments.PostGameActivity;
import com.renvifen.core.modules.tournaments.StandingsActivity;
import com.renvifen.core.modules.tournaments.TournamentInfoActivity;
import com.renvifen.core.modules.tournaments.v2.TournamentPrizeActivity;
import com.renvifen.core.modules.tournaments.v2.TournamentsV2PostGameActivity;
import com.renvifen.core.modules.tournaments.v2.TournamentsV2TabbedActivity;
import com.renvifen.core.social.aid.AidInboxActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.FireableAnalyticsEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class Intents {
    /**
     * Holds only static members; the private constructor keeps it from being instantiated.
     */
    private Intents() {
    }

    /**
     * Extra keys: sender and receiver must use the same string, so code that writes a literal
     * instead of the constant must change too if a value here changes.
     */
    public static final String GAME_ID = "game.id";
    public static final String USER_ID = "user.id";
    public static final String PROMO_ID = "promo.id";
    public static final String RETURN_ACTION = "return.action";
    public static final String IS_NEW_PHANTOM = "game.isNewPhantom";
    public static final String IS_LOCAL = "game.isLocal";
    public static final String IS_SINGLEPLAYER = "game.isSinglePlayer";
    public static final String IS_TOURNAMENT = "game.isTournament";
    public static final String IS_TOURNAMENT_INVITE = "tournament.invite";
    public static final String IS_TUTORIAL = "game.isTutorial";
    public static final String IS_TUTORIAL_FROM_HELP = "game.isTutorialFromHelp";
    // Tournament Stuff
    public static final String TOURNAMENT_ID = "tournament.id";
    public static final String SHOULD_SHOW_LEADERBOARD = "tournament.show.leaderboard";
    public static final String LEADERBOARDS_LEADERBOARD = "leaderboards.leaderboard";
    //RETURN_ACTION Values
    public static final int RETURN_ACTION_VANILLA_BACK = 1;
    /**
     * Leaderboard selectors share the small integer range with RETURN_ACTION_VANILLA_BACK, and
     * BUDDIES_LEADERBOARD and RETURN_ACTION_VANILLA_BACK are both 1, so only the extra key a
     * number travels under tells them apart.
     */
    public static final int GLOBAL_LEADERBOARD = 0;
    public static final int BUDDIES_LEADERBOARD = 1;
    /**
     * EXIT and EXIT_APP do not end in ".VIEW" and have no entry in either resolution map, so
     * resolve() finds no Activity for them unless the application hook supplies one.
     */
    public static final String EXIT = "game.EXIT";
    public static final String EXIT_APP = "home.EXIT";
    // Social
    public static final String INVITE_FROM_ACHIEVEMENT = "invite.from.achievement";
    public static final String SOCIAL_SENDER_ID = "social.senderId";
    public static final String SOCIAL_SENDER_NAME = "social.senderName";
    // Invite
    public static final String INVITE_TYPE = "invite.type";
    /**
     * Values stored under INVITE_TYPE.
     */
    public static final int INVITE_TYPE_SMS = 1;
    public static final int INVITE_TYPE_FACEBOOK = 2;
    public static final int INVITE_TYPE_START_GAME = 3;
    public static final String INVITE_TEXT = "invite.text";
    public static final String SKU = "store.Sku";
    public static final String STORE_START_CONTEXT = "store.startContext";
    /**
     * Each ".VIEW" string is at once the Builder's action, the key into both resolution maps here
     * and the key into TargetActionToFragmentInstanceFunction's table, so a new screen needs at
     * least a RESOLUTION_MAP entry to be launchable.
     */
    public static final String TUTORIAL_VIEW = "tutorial.VIEW";
    public static final String NEW_GAME_MENU_VIEW = "newGameMenu.VIEW";
    public static final String GAME_VIEW = "game.VIEW";
    public static final String SEARCH_USER_VIEW = "searchUser.VIEW";
    /**
     * DAILY_BONUS has no entry in either map.
     */
    public static final String DAILY_BONUS = "dailyBonus.VIEW";
    public static final String INVITE_VIEW = "invite.VIEW";
    public static final String INCENTIVIZED_INVITE_VIEW = "incentivizedInvite.VIEW";
    public static final String INCENTIVIZED_MULTI_INVITE_VIEW = "incentivizedMultiInvite.VIEW";
    public static final String REMATCH_VIEW = "rematch.VIEW";
    public static final String STATS_VIEW = "stats.VIEW";
    /**
     * HELP_SECTION is an extra key, not an action, despite sitting among the view actions.
     */
    public static final String HELP_SECTION = "help.section";

    /**
     * Splash screen
     */
    public static final String SPLASH_VIEW = "splash.VIEW";

    /**
     * Home view
     */
    public static final String HOME_VIEW = "home.VIEW";

    public static final String ACHIEVEMENTS_VIEW = "achievements.VIEW";

    public static final String AID_INBOX_VIEW = "aidInbox.VIEW";
    public static final String AD_CONFIG_VIEW = "adConfig.VIEW";
    public static final String TEST_PROMO_VIEW = "testPromo.VIEW";
    public static final String SETTINGS_VIEW = "settings.VIEW";
    public static final String BLOCKED_USERS_VIEW = "blockedUsers.VIEW";
    public static final String HELP_VIEW = "help.VIEW";
    public static final String STORE_VIEW = "store.VIEW";
    public static final String CHAT_VIEW = "chat.VIEW";
    public static final String STANDINGS_VIEW = "standings.VIEW";
    public static final String TOURNAMENT_INFO_VIEW = "tournamentInfo.VIEW";
    public static final String TOURNAMENT_V2_TABBED_VIEW = "tournamentV2Tabbed.VIEW";
    public static final String LEADERBOARDS_VIEW = "leaderboards.VIEW";
    public static final String MY_TOURNAMENTS_VIEW = "myTournaments.VIEW";
    public static final String POST_GAME_VIEW = "postGame.VIEW";
    public static final String FIRST_OPPONENT_SELECTION_VIEW = "firstOpponentSelection.VIEW";
    public static final String GAME_OVER_VIEW = "gameOver.VIEW";
    public static final String TOURNAMENT_PRIZE = "tournamentPrize.VIEW";
    public static final String TOURNAMENTS_V2_POST_GAME_VIEW = "tournamentsV2PostGame.VIEW";

    /**
     * Default action-to-Activity table, used on every device when the application hook and, on
     * large tablets, the tablet map both return null; filled once by the static block and not
     * changed after.
     */
    private static final Map<String, Class<? extends Activity>> RESOLUTION_MAP = new HashMap<String, Class<? extends Activity>>();
    /**
     * Large-tablet table; most actions open HomeTabletActivity, and GAME_OVER_VIEW and
     * FIRST_OPPONENT_SELECTION_VIEW are absent, so on a tablet they fall through to
     * RESOLUTION_MAP.
     */
    private static final Map<String, Class<? extends Activity>> TABLET_RESOLUTION_MAP;

    static {
        RESOLUTION_MAP.put(HOME_VIEW, HomeActivity.class);
        RESOLUTION_MAP.put(NEW_GAME_MENU_VIEW, NewGameMenuActivity.class);
        RESOLUTION_MAP.put(GAME_VIEW, GameActivity.class);
        RESOLUTION_MAP.put(SEARCH_USER_VIEW, SearchUserActivity.class);
        // INVITE_VIEW and INCENTIVIZED_MULTI_INVITE_VIEW open the same Activity; the action string
        // still differs, so a receiver that checks it can tell them apart.
        RESOLUTION_MAP.put(INVITE_VIEW, IncentivizedMultiInviteActivity.class);
        RESOLUTION_MAP.put(INCENTIVIZED_INVITE_VIEW, IncentivizedInviteActivity.class);
        RESOLUTION_MAP.put(INCENTIVIZED_MULTI_INVITE_VIEW, IncentivizedMultiInviteActivity.class);
        RESOLUTION_MAP.put(REMATCH_VIEW, RematchActivity.class);
        RESOLUTION_MAP.put(SETTINGS_VIEW, SettingsActivity.class);
        RESOLUTION_MAP.put(BLOCKED_USERS_VIEW, BlockedUserActivity.class);
        RESOLUTION_MAP.put(TEST_PROMO_VIEW, PromoRunnerActivity.class);
        RESOLUTION_MAP.put(AD_CONFIG_VIEW, AdConfigActivity.class);
        RESOLUTION_MAP.put(STATS_VIEW, StatsActivity.class);
        RESOLUTION_MAP.put(HELP_VIEW, HelpActivity.class);
        RESOLUTION_MAP.put(TUTORIAL_VIEW, TutorialActivity.class);
        RESOLUTION_MAP.put(STORE_VIEW, StoreActivity.class);
        RESOLUTION_MAP.put(CHAT_VIEW, ChatActivity.class);
        RESOLUTION_MAP.put(SPLASH_VIEW, SplashActivity.class);
        RESOLUTION_MAP.put(STANDINGS_VIEW, StandingsActivity.class);
        RESOLUTION_MAP.put(TOURNAMENT_INFO_VIEW, TournamentInfoActivity.class);
        RESOLUTION_MAP.put(TOURNAMENT_V2_TABBED_VIEW, TournamentsV2TabbedActivity.class);
        RESOLUTION_MAP.put(LEADERBOARDS_VIEW, LeaderboardsActivity.class);
        RESOLUTION_MAP.put(MY_TOURNAMENTS_VIEW, MyTournamentsActivity.class);
        RESOLUTION_MAP.put(POST_GAME_VIEW, PostGameActivity.class);
        RESOLUTION_MAP.put(GAME_OVER_VIEW, GameOverActivity.class);
        RESOLUTION_MAP.put(ACHIEVEMENTS_VIEW, AchievementsActivity.class);
        RESOLUTION_MAP.put(FIRST_OPPONENT_SELECTION_VIEW, FirstOpponentSelectionActivity.class);
        RESOLUTION_MAP.put(AID_INBOX_VIEW, AidInboxActivity.class);
        RESOLUTION_MAP.put(Intents.TOURNAMENT_PRIZE, TournamentPrizeActivity.class);
        RESOLUTION_MAP.put(Intents.TOURNAMENTS_V2_POST_GAME_VIEW, TournamentsV2PostGameActivity.class);

        TABLET_RESOLUTION_MAP = new HashMap<String, Class<? extends Activity>>();
        TABLET_RESOLUTION_MAP.put(HOME_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(NEW_GAME_MENU_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(GAME_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(SEARCH_USER_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(INVITE_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(INCENTIVIZED_INVITE_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(INCENTIVIZED_MULTI_INVITE_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(REMATCH_VIEW, HomeTabletActivity.class);
        // SETTINGS_VIEW and TOURNAMENT_PRIZE keep their own Activity on tablets instead of
        // HomeTabletActivity.
        TABLET_RESOLUTION_MAP.put(SETTINGS_VIEW, SettingsActivity.class);
        TABLET_RESOLUTION_MAP.put(BLOCKED_USERS_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(TEST_PROMO_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(AD_CONFIG_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(STATS_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(HELP_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(TUTORIAL_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(STORE_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(CHAT_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(STANDINGS_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(TOURNAMENT_INFO_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(TOURNAMENT_V2_TABBED_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(LEADERBOARDS_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(MY_TOURNAMENTS_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(POST_GAME_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(ACHIEVEMENTS_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(AID_INBOX_VIEW, HomeTabletActivity.class);
        TABLET_RESOLUTION_MAP.put(Intents.TOURNAMENT_PRIZE, TournamentPrizeActivity.class);
        TABLET_RESOLUTION_MAP.put(Intents.TOURNAMENTS_V2_POST_GAME_VIEW, HomeTabletActivity.class);
        // Config.IS_LANDSCAPE is read once while the class initializes, so the tablet splash entry
        // cannot change afterwards.
        if (Config.IS_LANDSCAPE) {
            TABLET_RESOLUTION_MAP.put(SPLASH_VIEW, LandscapeSplashActivity.class);
        } else {
            TABLET_RESOLUTION_MAP.put(SPLASH_VIEW, SplashActivity.class);
        }
    }

    /**
     * Returns true if this intent's action name ends with the given string.
     *
     * @param intent the intent to check.
     * @param target the target action for the intent. Example: Intents.STANDINGS_VIEW
     *               would return true for any action ending in standings.VIEW
     * @return true if the intent's action name ends with the given string.
     */
    public static boolean isTargetAction(Intent intent, String target) {
        // A null intent or null action yields false instead of throwing, so this can be called on
        // any received intent.
        if (intent == null || intent.getAction() == null) {
            return false;
        }
        // The match is case-sensitive: "tournamentsV2PostGame.VIEW" does not end with
        // POST_GAME_VIEW ("postGame.VIEW") because of the capital P, while an action exactly equal
        // to the target always matches.
        return intent.getAction().endsWith(target);
    }

    /**
     * Each preset is a single Builder holding a single Intent, so every toIntent call on it
     * returns that same Intent object, and extras a caller puts on it remain for later callers;
     * the literal true autoboxes to Boolean and goes through add(String, Serializable).
     */
    public static final Builder THEME_STORE = new Builder(STORE_VIEW)
            .add("store.header.text", Application.getContext().getString(R.string.purchase_skins))
            .add("store.commodity.extra.filter", true)
            .add("store.commodity.extra.filter.commoditycategorykey", new Parcelable[]{CommodityCategoryKey.Themes});
    /**
     * Same store action as THEME_STORE, with the category filter set to the BonusRolls and Coins
     * keys.
     */
    public static final Builder CURRENCY_STORE = new Builder(STORE_VIEW)
            .add("store.header.text", Application.getContext().getString(R.string.purchase_extra_currency))
            .add("store.commodity.extra.filter", true)
            .add("store.commodity.extra.filter.commoditycategorykey", new Parcelable[]{CommodityCategoryKey.BonusRolls, CommodityCategoryKey.Coins});

    /**
     * No null check on the intent, so callers must pass a non-null one;
     * TargetActionToFragmentInstanceFunction.handlesIntent tests for null before calling.
     */
    public static String getActionForIntent(Intent intent) {
        return intent.getAction();
    }

    /**
     * Extras go onto one Intent and events into a list as they are added; the action and component
     * are set only in toIntent, so the add calls may come in any order before it.
     */
    public static class Builder {
        private final Intent intent;
        private final String actionSuffix;
        private final ArrayList<FireableAnalyticsEvent> analyticsEvents = new ArrayList<FireableAnalyticsEvent>();

        /**
         * The suffix is kept verbatim, becomes the whole action string in toIntent, and is the
         * lookup key in resolve().
         */
        public Builder(String actionSuffix) {
            this.actionSuffix = actionSuffix;
            this.intent = new Intent();
        }

        /**
         * A String argument binds here rather than to the Serializable overload because String is
         * the more specific type.
         */
        public Builder add(String key, String value) {
            intent.putExtra(key, value);
            return this;
          }

        public Builder add(String key, Parcelable[] value) {
            intent.putExtra(key, value);
            return this;
          }

        public Builder add(String key, CharSequence[] value) {
            intent.putExtra(key, value);
            return this;
          }

        /**
         * Int literals bind here; there is no boolean overload, so a boolean argument autoboxes to
         * Boolean and lands in add(String, Serializable).
         */
        public Builder add(String key, int value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder add(String key, int[] value) {
            intent.putExtra(key, value);
            return this;
          }

        public Builder add(String key, Serializable value) {
            intent.putExtra(key, value);
            return this;
          }

        /**
         * Events are only collected here and are attached to the intent in toIntent.
         */
        public Builder add(FireableAnalyticsEvent analyticsEvent) {
            analyticsEvents.add(analyticsEvent);
            return this;
          }

        /**
         * resolve() hands this builder to the application's resolveIntent hook, which can read the
         * suffix through this getter.
         */
        public String getActionSuffix() {
            return actionSuffix;
        }

        /**
         * Each call re-runs resolve() and returns the same Intent object, updated with the current
         * class, action and events.
         */
        public Intent toIntent() {
            // resolve() has to find a class for the suffix, because the ComponentName is built
            // from the class it returns.
            intent.setComponent(new ComponentName(Application.getContext(), resolve()));
            intent.setAction(actionSuffix);
            if (!analyticsEvents.isEmpty()) {
                // Attached only when at least one event was added, so receivers find the extra
                // absent rather than empty; putParcelableArrayListExtra accepts this list only
                // because FireableAnalyticsEvent is Parcelable.
                intent.putParcelableArrayListExtra("com.renvifen.core.analytics.notificationfireable", analyticsEvents);
            }
            return intent;
          }

        /**
         * Lookup order: a non-null class from the application hook wins on every device; otherwise
         * a large tablet tries the tablet map and a phone skips it; RESOLUTION_MAP is the last
         * step. On a large tablet STORE_VIEW gives HomeTabletActivity, while GAME_OVER_VIEW gets
         * null from the tablet map and so resolves to GameOverActivity.
         */
        public Class<? extends Activity> resolve() {
            Class<? extends Activity> clazz = Application.getInstance().resolveIntent(this);
            if (clazz != null) {
                return clazz;
            }
            if (Config.isLargeTablet()) {
                clazz = TABLET_RESOLUTION_MAP.get(actionSuffix);
            }
            return (clazz == null) ? RESOLUTION_MAP.get(actionSuffix) : clazz;
          }
    }
}
