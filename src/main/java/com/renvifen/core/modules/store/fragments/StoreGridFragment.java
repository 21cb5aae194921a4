/*
 * Overrides two StoreFragment hooks: one inflates the grid layout as the root view, the other
 * supplies a provider that builds views for store commodities.
 */
package com.renvifen.core.modules.store.fragments;

import android.view.LayoutInflater;
import android.view.View;

import com.cydero.viewutils.providers.ModelDrivenViewProvider;
import com.renvifen.core.R;
import com.renvifen.core.modules.store.StoreFragment;
import com.renvifen.core.modules.store.views.GridView;
import com.renvifen.core.purchasing.api.StoreCommodity;

public class StoreGridFragment extends StoreFragment {

    private static final String TAG = StoreGridFragment.class.getCanonicalName();

    @Override
    protected View getRoot(LayoutInflater inflater) {
        // With no parent passed, the view comes back unattached, and its root layout_ attributes
        // are not applied.
        return inflater.inflate(R.layout.store_fragment_grid, null, false);
    }


    @Override
    protected ModelDrivenViewProvider<? super StoreCommodity, ? extends View> getModelDrivenViewProvider() {
        // Each call creates a new provider bound to this fragment.
        return new GridView.GridViewProvider(this);
    }
}
