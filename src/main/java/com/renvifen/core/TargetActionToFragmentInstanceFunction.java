/*
 * Chooses the fragment to show for a navigation intent: it looks up the intent's exact action in a
 * table of factories and builds a fresh fragment from the matching one, falling back to
 * GameListFragment for any other action. The table is built lazily on the first lookup, whether
 * evaluate or handlesIntent runs first, and the shared instance is also created lazily.
 * handlesIntent reports whether an intent has a table entry, which lets a caller tell a real match
 * from the fallback.
 */
package com.renvifen.core;

import android.content.Intent;

import com.cydero.functional.Function;
import com.renvifen.core.modules.achievements.AchievementsFragment;
import com.renvifen.core.modules.help.HelpFragment;
import com.renvifen.core.modules.home.gamelist.GameListFragment;
import com.renvifen.core.modules.invite.IncentivizedInviteFragment;
import com.renvifen.core.modules.invite.IncentivizedMultiInviteFragment;
import com.renvifen.core.modules.invite.IncentivizedMultiInviteTabbedFragment;
import com.renvifen.core.modules.invite.RematchFragment;
import com.renvifen.core.modules.newGameMenu.SearchUserFragment;
import com.renvifen.core.modules.settings.BlockedUsersFragment;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.stats.StatsFragment;
import com.renvifen.core.modules.tournaments.MyTournamentsFragment;
import com.renvifen.core.modules.tournaments.NewLeaderboardsFragment;
import com.renvifen.core.modules.tournaments.NewStandingsFragment;
import com.renvifen.core.modules.tournaments.PostGameFragment;
import com.renvifen.core.modules.tournaments.TournamentInfoFragment;
import com.renvifen.core.modules.tournaments.v2.TournamentsV2PostGameFragment;
import com.renvifen.core.modules.tournaments.v2.TournamentsV2TabbedFragment;
import com.renvifen.core.social.aid.AidInboxFragment;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Holds no instance state, so every instance behaves the same; getSharedInstance only saves
 * creating new ones.
 */
public class TargetActionToFragmentInstanceFunction implements Function<Intent, BaseFragment> {
    private static final String TAG = TargetActionToFragmentInstanceFunction.class.getCanonicalName();

    private static TargetActionToFragmentInstanceFunction sharedInstance = null;

    /**
     * Table keyed by the full action string; stays null until the first lookup builds it.
     */
    private static Map<String, BaseFragmentSource> stringBaseFragmentSourceMap = null;

    /**
     * Every read goes through here, so the table exists before use whichever public method is
     * called first.
     */
    private static Map<String, BaseFragmentSource> getStringBaseFragmentSourceMap() {
        if (stringBaseFragmentSourceMap == null) {
            initializeStringBaseFragmentSourceMap();
        }

        return stringBaseFragmentSourceMap;
    }

    @Override
    @NotNull
    public BaseFragment evaluate(@NotNull Intent intent) {
        final Map<String, BaseFragmentSource> stringBaseFragmentSourceMap = getStringBaseFragmentSourceMap();

        // The lookup uses exact keys, unlike the suffix match in Intents.isTargetAction, so an
        // action with any prefix or other variation misses the table and yields GameListFragment.
        final String action = Intents.getActionForIntent(intent);

        // A null action also lands here, since the table has no null key, so the result is
        // GameListFragment rather than an exception.
        if (!stringBaseFragmentSourceMap.containsKey(action)) {
            return new GameListFragment();
        }
        // Each call builds a new fragment, since the sources never cache one, so two evaluations
        // never share an instance.
        return stringBaseFragmentSourceMap.get(action).newBaseFragmentInstance();
    }

    public static TargetActionToFragmentInstanceFunction getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new TargetActionToFragmentInstanceFunction();
        }

        return sharedInstance;
    }

    /**
     * Uses the same exact-key lookup as evaluate; it returns false for a null intent or null
     * action and true only for the 17 actions registered below.
     */
    public static boolean handlesIntent(final Intent intent) {
        if (intent == null) {
            return false;
        }

        final Map<String, BaseFragmentSource> stringBaseFragmentSourceMap = getStringBaseFragmentSourceMap();

        final String action = Intents.getActionForIntent(intent);
        if (action == null) {
            return false;
        }

        return stringBaseFragmentSourceMap.containsKey(action);
    }

    /**
     * Every action registered here maps to HomeTabletActivity in Intents' tablet map, and each
     * entry's source returns a new fragment of its class.
     */
    private static void initializeStringBaseFragmentSourceMap() {
        stringBaseFragmentSourceMap = new HashMap<String, BaseFragmentSource>();

        // INVITE_VIEW builds the tabbed multi-invite fragment, while
        // INCENTIVIZED_MULTI_INVITE_VIEW below builds the untabbed one, although both actions open
        // IncentivizedMultiInviteActivity on phones.
        setForPhoneAndTablet(Intents.INVITE_VIEW, new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new IncentivizedMultiInviteTabbedFragment();
            }
        });

        setForPhoneAndTablet(Intents.REMATCH_VIEW, new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new RematchFragment();
            }
        });

        setForPhoneAndTablet(Intents.SEARCH_USER_VIEW, new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new SearchUserFragment();
            }
        });

        setForPhoneAndTablet(Intents.ACHIEVEMENTS_VIEW, new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new AchievementsFragment();
            }
        });

        setForPhoneAndTablet(Intents.HELP_VIEW, new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new HelpFragment();
            }
        });

        setForPhoneAndTablet(Intents.STATS_VIEW, new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new StatsFragment();
            }
        });

        setForPhoneAndTablet(Intents.INCENTIVIZED_MULTI_INVITE_VIEW, new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new IncentivizedMultiInviteFragment();
            }
        });

        setForPhoneAndTablet(Intents.INCENTIVIZED_INVITE_VIEW, new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new IncentivizedInviteFragment();
            }
        });

        setForPhoneAndTablet(Intents.BLOCKED_USERS_VIEW, new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new BlockedUsersFragment();
            }
        });

        setForPhoneAndTablet(Intents.POST_GAME_VIEW, new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new PostGameFragment();
            }
        });

        setForPhoneAndTablet(Intents.STANDINGS_VIEW, new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new NewStandingsFragment();
            }
        });

        setForPhoneAndTablet(Intents.TOURNAMENT_INFO_VIEW, new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new TournamentInfoFragment();
            }
        });

        setForPhoneAndTablet(Intents.LEADERBOARDS_VIEW, new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new NewLeaderboardsFragment();
            }
        });

        setForPhoneAndTablet(Intents.MY_TOURNAMENTS_VIEW, new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new MyTournamentsFragment();
            }
        });

        setForPhoneAndTablet(Intents.TOURNAMENT_V2_TABBED_VIEW, new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new TournamentsV2TabbedFragment();
            }
        });

        setForPhoneAndTablet(Intents.TOURNAMENTS_V2_POST_GAME_VIEW, new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new TournamentsV2PostGameFragment();
            }
        });

        setForPhoneAndTablet(Intents.AID_INBOX_VIEW, new BaseFragmentSource() {
            @Override
            public BaseFragment newBaseFragmentInstance() {
                return new AidInboxFragment();
            }
        });
    }

    /**
     * Puts into the single shared table, so it must run after
     * initializeStringBaseFragmentSourceMap has created it; a second call with the same action
     * replaces the earlier source.
     */
    private static void setForPhoneAndTablet(String intentsValue, BaseFragmentSource baseFragmentSource) {
        stringBaseFragmentSourceMap.put(intentsValue, baseFragmentSource);
    }


    /**
     * Factory stored in the table in place of a fragment, so each lookup can build a new instance
     * on demand.
     */
    private interface BaseFragmentSource {
        public BaseFragment newBaseFragmentInstance();
    }
}
