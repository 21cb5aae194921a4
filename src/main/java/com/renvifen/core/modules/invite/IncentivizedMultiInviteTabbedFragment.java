/*
 * Builds a tabbed invite screen whose pages are a Facebook invite tab, an SMS invite tab when
 * InviteHelper reports SMS can be sent, and a start-game tab. onCreate fills parallel lists of
 * page fragments and titles, and onCreateView hands them to a ViewPager through the inner adapter
 * with a TabPageIndicator on top. onNewIntent picks the visible tab from the intent's
 * "invite.type" extra, and onViewCreated replays the launch intent once the pager exists.
 */
package com.renvifen.core.modules.invite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;
import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class IncentivizedMultiInviteTabbedFragment extends BaseFragment {

    private static final String TAG = IncentivizedMultiInviteTabbedFragment.class.getCanonicalName();
    private static final int FACEBOOK_INDEX = 0;
    private static final int SMS_INDEX = 1; //only if SMS is available
    /**
     * Fixed once when the class is initialised: 2 when SMS is available (Facebook, SMS, start
     * game), otherwise 1 because the SMS tab is left out.
     */
    private static final int START_GAME_INDEX = InviteHelper.canSendSMS() ? 2 : 1;

    List<Fragment> mFragments;
    List<String> mTitles;

    ViewPager mViewPager;

    @Override
    public void onNewIntent(Intent intent) {
        // A missing extra defaults to 2, so the Facebook tab is shown; a value outside 1–3 leaves
        // the current tab as it is.
        int inviteType = intent.getIntExtra("invite.type", 2);
        switch (inviteType) {
            case 1:
                // Without this check, index 1 would be the start-game tab when there is no SMS
                // tab.
                if (InviteHelper.canSendSMS())
                    mViewPager.setCurrentItem(SMS_INDEX);
                break;
            case 2:
                // mViewPager is only set in onCreateView, so this must not run before the view is
                // created.
                mViewPager.setCurrentItem(FACEBOOK_INDEX);
                break;
            case 3:
                mViewPager.setCurrentItem(START_GAME_INDEX);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mFragments and mTitles must be built in the same order and with the same conditions,
        // because the adapter looks up both by the same position.
        mFragments = new ArrayList<Fragment>();
        mFragments.add(new InviteTabFragment(IncentivizedMultiInviteFragment.InviteType.FACEBOOK, false));

        if (InviteHelper.canSendSMS())
            mFragments.add(new InviteTabFragment(IncentivizedMultiInviteFragment.InviteType.SMS, false));

        mFragments.add(new StartGameTabFragment());

        mTitles = new ArrayList<String>();
        mTitles.add(gimmeString(R.string.invite_tab_facebook));

        if (InviteHelper.canSendSMS())
            mTitles.add(gimmeString(R.string.invite_tab_sms));

        mTitles.add(gimmeString(R.string.start_a_new_game_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.incentivized_multi_invite_tabbed_fragment, container, false);

        mViewPager = (ViewPager) v.findViewById(R.id.pager);
        // Uses the child fragment manager so the tab fragments are kept within this fragment.
        IncentivizedMultiInviteTabbedFragmentPagerAdapter mPagerAdapter = new IncentivizedMultiInviteTabbedFragmentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        TabPageIndicator titleIndicator = (TabPageIndicator) v.findViewById(R.id.titles);
        titleIndicator.setViewPager(mViewPager);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // launchIntent comes from BaseFragment; it is replayed here because the pager only exists
        // from this point.
        if(launchIntent != null) {
        	onNewIntent(launchIntent);
        }
    }

    public class IncentivizedMultiInviteTabbedFragmentPagerAdapter extends FragmentPagerAdapter {
        public IncentivizedMultiInviteTabbedFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count follows mFragments, so mTitles must have at least as many entries.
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
}
