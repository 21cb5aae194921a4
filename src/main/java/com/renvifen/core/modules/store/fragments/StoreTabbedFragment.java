/*
 * Hosts one StoreRowFragment per tab in a ViewPager, with the tabs built in onCreate from the
 * store_tab_categories setting. Each tab fetches displayable, dollar-priced commodities of its own
 * price category. onCreateView sets up the pager, its title indicator and the coin and ball
 * counts, then registers for inventory events, which keep those counts current until onDestroyView
 * unregisters. Children restored by the system are removed before the pager adapter is attached,
 * so the pager uses the fragments held in tabs.
 */
package com.renvifen.core.modules.store.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydero.core.EventBusCallable;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.ExpirationDateModel;
import com.renvifen.core.util.StoreTabInfo;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.widgets.TabPageIndicator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StoreTabbedFragment extends BaseFragment {

    private static final String TAG = StoreTabbedFragment.class.getCanonicalName();

    /**
     * Each pair holds a tab's fragment and its title in settings order, and the pager adapter
     * reads this list by position.
     */
    protected List<Pair<StoreRowFragment, String>> tabs;
    protected ViewPager mViewPager;
    private TextView coinsCount;
    private TextView ballsCount;
    private DecimalFormat df;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabs = getTabInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        if (Config.isLargeTablet()) {
            v = inflater.inflate(R.layout.store_tabbed_fragment, container, false);
        } else {
            v = inflater.inflate(R.layout.store_tabbed_fragment, container, false);
        }
        mViewPager = (ViewPager) v.findViewById(R.id.store_tabbed_pager);
        FragmentManager childFragmentManager = getChildFragmentManager();
        // Tabs restored after a configuration change have no fetcher, so the new ones in tabs
        // take their place in the pager.
        if (savedInstanceState != null && childFragmentManager.getFragments() != null) {
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            for (Fragment restored : childFragmentManager.getFragments()) {
                if (restored != null) {
                    transaction.remove(restored);
                }
            }
            transaction.commit();
            // The pending removal runs at once because FragmentPagerAdapter looks for an existing
            // child by its tag before it calls getItem; without this step the pager would reuse
            // the restored fragments.
            childFragmentManager.executePendingTransactions();
        }
        StoreTabbedFragmentPagerAdapter adapter = new StoreTabbedFragmentPagerAdapter(childFragmentManager);
        mViewPager.setAdapter(adapter);
        // Keeping as many offscreen pages as there are tabs means no tab's fragment is destroyed
        // while the user swipes.
        mViewPager.setOffscreenPageLimit(tabs.size());

        TabPageIndicator indicator = (TabPageIndicator) v.findViewById(R.id.store_tabbed_titles);
        indicator.setViewPager(mViewPager);

        coinsCount = (TextView)v.findViewById(R.id.store_tabbed_coins);
        ballsCount = (TextView)v.findViewById(R.id.store_tabbed_balls);
        df = new DecimalFormat();
        df.setGroupingUsed(true);
        setCommodityQuantities();
        // This registration pairs with the unregistration in onDestroyView, so the bus holds this
        // fragment only while its view exists.
        registerForEvents();

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each tab's fragment is asked to refresh once the pager view exists.
        for (Pair<StoreRowFragment, String> tab : tabs) {
            tab.first.refresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterForEvents();
    }

    /**
     * Builds a tab whose fetcher asks for commodities priced in dollars, marked displayable, and
     * in price category id.
     */
    private static StoreRowFragment buildCustomStoreRowFragment(int id) {
        return new StoreRowFragment(new CommodityFetcher()
                .withDenominations(CommodityKey.Dollar)
                .withDisplayable()
                .withPriceCategories(id));
    }

    public class StoreTabbedFragmentPagerAdapter extends FragmentPagerAdapter {

        public StoreTabbedFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment for the position rather than a new one, so the same
            // instance is reused.
            return tabs.get(position).first;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are shown in upper case, using the default locale.
            return tabs.get(position).second.toUpperCase();
        }
    }
    
    private List<Pair<StoreRowFragment, String>> getTabInfo() {
        final List<Pair<StoreRowFragment, String>> tabs = new ArrayList<>();
        // Adds one tab per StoreTabInfo from the store_tab_categories setting, read as an
        // ExpirationDateModel, in its order; an empty tab list gives an empty pager.
        for (StoreTabInfo info : Settings.getMutableObject(R.string.store_tab_categories, ExpirationDateModel.class).getTabs()) {
            tabs.add(new Pair<>(buildCustomStoreRowFragment(info.getId()), info.getName()));
        }
        return tabs;
    }

    private void setCommodityQuantities() {
        if (coinsCount != null && ballsCount != null) {
            coinsCount.setText(df.format(InventoryManager.getInstance().getQuantity(CommodityKey.Coins)));
            ballsCount.setText(df.format(InventoryManager.getInstance().getQuantity(CommodityKey.Balls)));
        }
    }

    /**
     * Called on the main thread for each inventory change while registered, and refreshes the
     * counts shown in the header.
     */
    @EventBusCallable
    public void onEventMainThread(InventoryManager.InventoryEvent event) {
        setCommodityQuantities();
    }

    private void registerForEvents() {
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    @Override public void onNewIntent(Intent newIntent) {}
}
