/*
 * Shows store commodities as a quantity list, using QuantityListView rows in the
 * store_fragment_quantity_list layout, and adds an optional aid button whose visibility follows
 * the aid_requesting_enabled setting; tapping the button opens the aid inbox through an intent.
 */
package com.renvifen.core.modules.store.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cydero.viewutils.providers.ModelDrivenViewProvider;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.store.StoreFragment;
import com.renvifen.core.modules.store.views.QuantityListView;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.config.Settings;

public class StoreQuantityListFragment extends StoreFragment {
    private static final String TAG = StoreQuantityListFragment.class.getCanonicalName();

    @Override
    protected View getRoot(LayoutInflater inflater) {
        // Inflated with no parent and not attached, so layout params come only from the layout's
        // own root.
        return inflater.inflate(R.layout.store_fragment_quantity_list, null, false);
    }

    @Override
    protected ModelDrivenViewProvider<? super StoreCommodity, ? extends View> getModelDrivenViewProvider() {
        return new QuantityListView.QuantityListViewProvider();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View aidButton = view.findViewById(R.id.aid_button);

        // The button is optional, and layouts without aid_button skip this setup entirely.
        if (aidButton != null) {
            if (Settings.getMutableBoolean(R.bool.aid_requesting_enabled)) {
                aidButton.setVisibility(View.VISIBLE);

                aidButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The target screen is reached by the action name given to the builder
                        // rather than by a class.
                        final Intents.Builder builder = new Intents.Builder("aidInbox.VIEW");
                        startActivity(builder.toIntent());
                    }
                });
            } else {
                aidButton.setVisibility(View.GONE);
            }
        }
    }
}
