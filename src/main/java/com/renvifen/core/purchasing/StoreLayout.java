/*
 * Pairs each store display style with the activity layout resource to inflate and the fragment
 * class that renders it, so choosing one constant gives a caller both.
 */
package com.renvifen.core.purchasing;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.store.StoreFragment;
import com.renvifen.core.modules.store.fragments.StoreGridFragment;
import com.renvifen.core.modules.store.fragments.StoreQuantityListFragment;
import com.renvifen.core.modules.store.fragments.StoreRadioFragment;
import com.renvifen.core.modules.store.fragments.StoreRowFragment;
import com.renvifen.core.modules.store.fragments.StoreTabbedFragment;

public enum StoreLayout {

    GRID(R.layout.store_grid_activity, StoreGridFragment.class),
    RADIO(R.layout.store_radio_activity, StoreRadioFragment.class),
    LIST(R.layout.store_list_activity, StoreRowFragment.class),
    /**
     * Unlike the other constants, this one uses StoreFragment from the store package rather than a
     * class from its fragments subpackage.
     */
    RADIO_V2(R.layout.store_commodity_activity, StoreFragment.class),
    QUANTITY_LIST(R.layout.store_quantity_list_activity, StoreQuantityListFragment.class),
    TABBED(R.layout.store_tabbed_list_activity, StoreTabbedFragment.class);

    private int activityLayout;
    private Class<? extends BaseFragment> fragment;

    /**
     * Despite its name, the first parameter becomes the activity layout resource id for every
     * constant.
     */
    StoreLayout(int store_commodity, Class<? extends BaseFragment> fragment) {
        this.activityLayout = store_commodity;
        this.fragment = fragment;
    }

    public int getActivityLayout() {
        return this.activityLayout;
    }

    /**
     * Returns a class rather than an instance, so the caller must create the fragment itself.
     */
    public Class<? extends BaseFragment> getFragment() {
        return this.fragment;
    }
}
