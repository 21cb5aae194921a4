/*
 * Lets the user pick one commodity through selectSku and buy it with productBuyButton; only the
 * latest pick is kept, in the selected field.
 */
package com.renvifen.core.modules.store.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cydero.viewutils.providers.ModelDrivenViewProvider;
import com.renvifen.core.R;
import com.renvifen.core.modules.store.StoreFragment;
import com.renvifen.core.purchasing.api.StoreCommodity;

public class StoreRadioFragment extends StoreFragment {
    private static final String TAG = StoreRadioFragment.class.getCanonicalName();
    /**
     * Last commodity passed to selectSku; it stays null until one is chosen, and each new
     * selection replaces the previous one.
     */
    private StoreCommodity selected;

    @Override
    protected View getRoot(LayoutInflater inflater) {
        return inflater.inflate(R.layout.store_fragment_radio, null, false);
    }

    @Override
    protected ModelDrivenViewProvider<? super StoreCommodity, ? extends View> getModelDrivenViewProvider() {
        return null;
    }

    @Override
    public void selectSku(StoreCommodity commodity) {
        selected = commodity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // productBuyButton must exist in store_fragment_radio, because the result of findViewById
        // is used without a null check.
        view.findViewById(R.id.productBuyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping buy before any selection does nothing, so no purchase starts with a null
                // commodity.
                if (selected != null) {
                    purchaseCommodity(selected);
                }
            }
        });
    }
}
