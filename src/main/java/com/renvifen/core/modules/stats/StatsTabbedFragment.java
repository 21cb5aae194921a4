/*
 * Shows a swipeable stats screen whose tabs are StatsFragment pages for the current user and, when
 * the launching intent carries a game id for a stored non-tournament game, that game's opponent.
 * onCreate calls createFragments, which reads the host activity's intent and fills the parallel
 * lists mFragments and mTitles, and may set showOpponentTabFirst. onCreateView then backs the
 * ViewPager with an adapter over those lists and links the TabPageIndicator to it. onViewCreated
 * selects the second tab if the flag was set, so both lists must be filled before the view is
 * built.
 */
package com.renvifen.core.modules.stats;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.home.api.v3.User;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.widgets.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class StatsTabbedFragment extends BaseFragment {

	/**
	 * Assigned in createFragments each time it runs; opponentStats is assigned only when an
	 * opponent tab is added.
	 */
	static StatsFragment myStats;
	static StatsFragment opponentStats;

	@Nullable
	private String gameId;
	private long userId;
	private long opponentId;
	
	/**
	 * Set only when a game id is present and the intent's user id differs from the stored own id;
	 * read once in onViewCreated.
	 */
	private boolean showOpponentTabFirst;
	/**
	 * Serves pages and titles by index from the outer fragment's lists, so index i of mFragments
	 * and mTitles must describe the same tab.
	 */
	public class StatsTabbedFragmentPagerAdapter extends FragmentStatePagerAdapter {

		public StatsTabbedFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public StatsFragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles.get(position);
		}
	}

	ViewPager mViewPager;
	
	/**
	 * Kept the same length as mTitles: one entry for the user, plus one for an opponent.
	 */
	List<StatsFragment> mFragments;
	List<String> mTitles;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createFragments();
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = null;
		if( Config.isLargeTablet() ) {
			root = inflater.inflate(R.layout.stats_tabbed_fragment, container, false);
		}
		else {
			root = inflater.inflate(R.layout.stats_tabbed_fragment, container, false);
		}
		mViewPager = (ViewPager)root.findViewById(R.id.pager);

		// Uses the child fragment manager so the stat pages are nested inside this fragment rather
		// than its activity.
		StatsTabbedFragmentPagerAdapter adapter = new StatsTabbedFragmentPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(adapter);
		TabPageIndicator tabs = (TabPageIndicator)root.findViewById(R.id.titles);
		tabs.setOnPageChangeListener(StatsOnPageChangeListener);
		tabs.setViewPager(mViewPager);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if( showOpponentTabFirst ) {
			// The flag can be set when only one page exists, for example when the game is a
			// tournament or is not in storage.
			mViewPager.setCurrentItem(1);
		}
	}

	/**
	 * Example: the intent has game.id for a stored non-tournament game and user.id 7, while the
	 * stored own id is 3. One tab is built for user 3 and one for the opponent, and the pager
	 * opens on the opponent tab.
	 */
	private void createFragments() {
		mFragments = new ArrayList<StatsFragment>();
		mTitles = new ArrayList<String>();

		// Stays true without an activity, intent or game id, or when the game is missing or a
		// tournament, leaving a single tab.
		boolean noOpponent = true;

		//If the intent has a gameId in it, then we can treat it as if the user id passed along should be included, otherwise we ONLY want user my stats
		Activity activity = getActivity();
		if (activity != null) {
			Intent intent = activity.getIntent();
			if (intent != null) {
				long myId = Preferences.getInstance().getUserId();

				// Defaults to the stored own id when the intent has no user.id extra.
				userId = intent.getLongExtra("user.id", myId);

				gameId = intent.getStringExtra("game.id");

				if (gameId != null) {

					// API version 2 stores games as DiceGame and later versions as Game; both give
					// the opponent the same way.
					if (Config.API_VERSION == 2) {
						DiceGame game = Application.getStorage().get(gameId, DiceGame.class);
						if (game != null && !game.isTournament()) {
							opponentId = game.getOpponentUserId();
							noOpponent = false;
						}

					} else {
						Game game = Application.getStorage().get(gameId, Game.class);
						if (game != null && !game.isTournament()) {
							opponentId = game.getOpponentUserId();
							noOpponent = false;
						}
					}

					//if we received a userId other than mine, keep my stats in the first tab and select the second tab
					if (userId != myId) {
						// Writes the own id back into the intent so later reads of user.id from
						// the same intent get it.
						userId = myId;
						intent.putExtra("user.id", myId);
						showOpponentTabFirst = true;
					}
				}
			}
		}

		//Existence of gameId in the intent will imply that we are viewing a specific game's stats and therefore should show opponent
		User me = Application.getStorage().get(String.valueOf(userId), User.class);
		mFragments.add(myStats = new StatsFragment(false));
		// Falls back to the device user's name when no User record is stored for this id.
		mTitles.add(me == null ? Preferences.getInstance().getDeviceUser().getName() : me.getName());

		if (!noOpponent) {
			User opponent = Application.getStorage().get(String.valueOf(opponentId), User.class);
			mFragments.add(opponentStats = new StatsFragment(true));
			// Uses the generic opponent label when the opponent's User record is not in storage.
			mTitles.add(opponent == null ? getString(R.string.stats_opponent) : opponent.getName());
		}
	}

	private ViewPager.OnPageChangeListener StatsOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
		}
	};

	@Override
	public void onNewIntent(Intent intent) {}
} // END StatsTabbedFragment
