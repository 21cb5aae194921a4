/*
 * Hosts the tournament tabs in a ViewPager. Config.GAME decides which fragments and titles are
 * used: four for SKEEBALL and five otherwise. onCreate builds the lists before onCreateView hands
 * them to the pager adapter, which serves the pre-built instances. Static fields keep the last
 * instances created, and the static getters expose them to other code. An intent extra can open
 * the pager on tab index 2.
 */
package com.renvifen.core.modules.tournaments.v2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.stats.StatsFragment;
import com.renvifen.core.modules.tournaments.MyTournamentsFragment;
import com.renvifen.core.modules.tournaments.NewBuddiesLeaderboardsFragment;
import com.renvifen.core.modules.tournaments.NewGlobalLeaderboardsFragment;
import com.renvifen.core.modules.tournaments.NewStandingsFragment;
import com.renvifen.core.util.Config;
import com.renvifen.core.widgets.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class TournamentsV2TabbedFragment extends BaseFragment {

    /**
     * Parallel lists: a title's index matches its fragment's index, and both must have the same
     * length, or getPageTitle fails for the extra page.
     */
    List<BaseFragment> mFragments;
    List<String> mTitles;

    /**
     * Static, so they outlive this fragment. Each createFragments call sets only the fields for
     * the active game, and the others keep earlier values or null.
     */
    static TournamentsV2LandingPageFragment tournamentsV2LandingPageFragment;
    static TournamentsV2BuddiesLeaderboardFragment tournamentsV2BuddiesLeaderboardFragment;
    static StatsFragment statsFragment;
    static TournamentHistoryFragment tournamentHistoryFragment;

    static NewBuddiesLeaderboardsFragment buddiesLeaderboardsFragment;
    static NewGlobalLeaderboardsFragment globalLeaderboardsFragment;
    static NewStandingsFragment standingsFragment;
    static MyTournamentsFragment myTournamentsFragment;
    ViewPager mViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createFragments();
    }

    private void createFragments() {
        mFragments = new ArrayList<BaseFragment>();
        mTitles = new ArrayList<String>();
        // SKEEBALL order: landing, buddies leaderboard, stats, history. Otherwise: standings,
        // global, buddies, stats, my tournaments.
        if(Config.GAME == Enums.Games.SKEEBALL) {
            mFragments.add(tournamentsV2LandingPageFragment = new TournamentsV2LandingPageFragment());
            mFragments.add(tournamentsV2BuddiesLeaderboardFragment = new TournamentsV2BuddiesLeaderboardFragment());
            mFragments.add(statsFragment = new StatsFragment());
            mFragments.add(tournamentHistoryFragment = new TournamentHistoryFragment());
            mTitles.add(getString(R.string.tournament_v2_tab_landing_page).toUpperCase());
            mTitles.add(getString(R.string.tournament_v2_tab_buddies_leaderboard).toUpperCase());
            mTitles.add(getString(R.string.tournament_V2_tab_my_stats).toUpperCase());
            mTitles.add(getString(R.string.tournament_v2_tab_my_tournaments).toUpperCase());
        } else {
            mFragments.add(standingsFragment = new NewStandingsFragment());
            mFragments.add(globalLeaderboardsFragment = new NewGlobalLeaderboardsFragment());
            mFragments.add(buddiesLeaderboardsFragment = new NewBuddiesLeaderboardsFragment());
            mFragments.add(statsFragment = new StatsFragment());
            mFragments.add(myTournamentsFragment = new MyTournamentsFragment());
            mTitles.add(getString(R.string.tournament_v2_tab_landing_page).toUpperCase());
            mTitles.add(getString(R.string.global_leaderboard).toUpperCase());
            mTitles.add(getString(R.string.tournament_friends_and_buddies).toUpperCase());
            mTitles.add(getString(R.string.tournament_V2_tab_my_stats).toUpperCase());
            mTitles.add(getString(R.string.tournament_v2_tab_my_tournaments).toUpperCase());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result;
        if (Config.isLargeTablet()) {
            result = inflater.inflate(R.layout.tournaments_v2_tabbed_fragment, container, false);
        } else {
            result = inflater.inflate(R.layout.tournaments_v2_tabbed_fragment, container, false);
        }

        mViewPager = (ViewPager) result.findViewById(R.id.pager);

        // The pages are nested in this fragment, so they are managed by the child fragment
        // manager.
        TournamentV2TabbedFragmentPagerAdapter adapter = new TournamentV2TabbedFragmentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
        // With at most five pages, a limit of 4 on each side keeps every page of either tab set
        // alive from any position.
        mViewPager.setOffscreenPageLimit(4);

        final TabPageIndicator titleIndicator = (TabPageIndicator) result.findViewById(R.id.titles);
        titleIndicator.setViewPager(mViewPager);

        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getActivity() == null || getActivity().getIntent() == null) {
            return;
        }
        Intent intent = getActivity().getIntent();
        // Index 2 is the buddies leaderboard in the five-tab set and the stats tab in the SKEEBALL
        // set.
        final boolean leaderboardHasFocus = intent.getBooleanExtra("tournament.show.leaderboard", false);
        if(leaderboardHasFocus) {
            mViewPager.setCurrentItem(2);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }


    /**
     * getItem returns the fragments built in createFragments instead of creating new ones for each
     * position.
     */
    public class TournamentV2TabbedFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public TournamentV2TabbedFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }
    }

    /**
     * These return null until a TournamentsV2TabbedFragment has been created for the SKEEBALL
     * game; statsFragment is set in both tab sets.
     */
    public static TournamentsV2LandingPageFragment getTournamentsV2LandingPageFragment() {
        return tournamentsV2LandingPageFragment;
    }

    public static TournamentsV2BuddiesLeaderboardFragment getTournamentsV2BuddiesLeaderboardFragment() {
        return tournamentsV2BuddiesLeaderboardFragment;
    }


    public static StatsFragment getStatsFragment() {
        return statsFragment;
    }

    public static TournamentHistoryFragment getTournamentHistoryFragment() {
        return tournamentHistoryFragment;
    }
}
