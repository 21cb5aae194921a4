/*
 * Lists coin packs as a radio-style picker and buys the chosen one. onViewCreated asks StoreHelper
 * for items, and storeListener passes them to populate. populate builds one row per coin-category
 * commodity, up to one per pile image, and records each listed commodity in commodities in the
 * same order as the rows in storeItems. Tapping a row's background calls selectSku, which moves
 * the checked image and stores that shared index in selectedSku. The buy button then purchases
 * commodities.get(selectedSku), and mListener handles the outcome. onCreateView must run first,
 * because it looks up the views that the later steps use.
 */
package com.renvifen.core.modules.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.purchasing.DefaultPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.Store;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.StoreListener;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.config.Settings;
import com.renvifen.jarcore.GameContext;

import java.util.ArrayList;
import java.util.List;

public class StoreRadioFragment extends BaseFragment {

    private static final String TAG = StoreRadioFragment.class.getCanonicalName();

    /**
     * Only commodities whose price category id equals this value get a row; populate skips all
     * others.
     */
    private static final int PRICE_CATEGORY_COINS = 3;

    /**
     * populate uses one image per row in list order, so the array length of six caps how many coin
     * rows are shown.
     */
    private static final int[] pileImages = {
        R.drawable.iap_v1_icon_00,
        R.drawable.iap_v1_icon_01,
        R.drawable.iap_v1_icon_02,
        R.drawable.iap_v1_icon_03,
        R.drawable.iap_v1_icon_04,
        R.drawable.iap_v1_icon_05,
    };

    /**
     * Holds only the listed commodities, in the same order as the children of storeItems, so one
     * index works for both.
     */
    private List<StoreCommodity> commodities = new ArrayList<StoreCommodity>();

    private LinearLayout storeItems;
    private ImageButton buyButton;
    /**
     * Index of the checked row in commodities and storeItems, or null while nothing is checked.
     */
    private Integer selectedSku = null;

    private GenericPurchasingListener mListener = new DefaultPurchasingListener() {
        @Override
        public void onPurchasingSupported(boolean isSupported) {
            // If purchasing is unsupported, the user sees a toast and the host activity is closed,
            // provided it is still attached.
            if (!isSupported) {
                Toast.makeText(StoreRadioFragment.this.getActivity(), R.string.purchasing_not_supported, Toast.LENGTH_SHORT).show();
                if (StoreRadioFragment.this.getActivity() != null) {
                    StoreRadioFragment.this.getActivity().finish();
                }
            }
        }

        @Override
        public void onSuccess(List<StoreCommodity> purchasedCommodities) {
            GameContext.getInstance().log().d(TAG, "success!");
        }
    };

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.store_radio_fragment, null, false);

        storeItems = (LinearLayout)root.findViewById(R.id.storeItems);
        buyButton = (ImageButton)root.findViewById(R.id.buy);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The item list arrives later through storeListener, which hands it to populate.
        StoreHelper.getItems(storeListener);
        buyButton.setOnClickListener(buyButtonListener);
    }

    private View.OnClickListener buyButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a checked row, a hint toast is shown and no purchase starts.
            if (selectedSku == null) {
                Toast.makeText(Application.getContext(), R.string.store_select_item_for_purchase, Toast.LENGTH_SHORT).show();
            } else {
                Store.purchase(StoreRadioFragment.this.getActivity(), commodities.get(selectedSku), Enums.IapContext.IAP_SCREEN, mListener);
            }
        }
    };

    private StoreListener storeListener = new StoreListener() {
        @Override
        public void onCommoditiesLoaded(List<StoreCommodity> commodityList) {
            populate(commodityList);
        }

        @Override
        public void onStoreSettings(String header, String subheader) {
        }
    };

    private void selectSku(StoreCommodity commodity) {
        // indexOf matches by equals; a commodity not in the list gives -1, getChildAt(-1) returns
        // null, and the selection stays unchanged.
        int index = commodities.indexOf(commodity);
        // Tapping the row that is already checked does nothing, so a row cannot be unchecked.
        if (selectedSku == null || index != selectedSku) {
            View newSelectedSku = storeItems.getChildAt(index);

            if (newSelectedSku != null) {
                ((ImageView)newSelectedSku.findViewById(R.id.checkbox)).setImageDrawable(Application.getContext().getResources().getDrawable(R.drawable.iap_v1_icon_check_selected));
                // The new row gets the selected check image before the previous row, if any, is
                // reset to the empty one.
                if (selectedSku != null) {
                    View oldSelectedSku = storeItems.getChildAt(selectedSku);
                    ((ImageView)oldSelectedSku.findViewById(R.id.checkbox)).setImageDrawable(Application.getContext().getResources().getDrawable(R.drawable.iap_v1_icon_check_empty));
                }
                selectedSku = index;
            }
        }
    }

    private void populate(List<StoreCommodity> commodityList) {
        LayoutInflater inflater;
        try {
            // If getCheckedActivity throws, populate returns early and the existing rows and list
            // are kept.
            inflater = LayoutInflater.from(getCheckedActivity());
        } catch (BaseFragment.FragmentException e) {
            return;
        }

        // Both are cleared together so the list indexes and the child view indexes stay aligned.
        storeItems.removeAllViews();
        commodities.clear();

        int counter = 0;
        for (final StoreCommodity commodity : commodityList) {
            if (commodity.getPriceCategoryId() == PRICE_CATEGORY_COINS) {
                // The break ends the loop at the seventh coin commodity, so no later commodities
                // are shown.
                if (counter >= pileImages.length)
                    break;

                View storeItem = inflater.inflate(R.layout.store_radio_item, storeItems, false);

                storeItem.findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectSku(commodity);
                    }
                });

                ImageView pile = (ImageView) storeItem.findViewById(R.id.pile);
                // counter is incremented here, so from this point on it holds the 1-based position
                // of the row being built.
                pile.setImageDrawable(Application.getContext().getResources().getDrawable(pileImages[counter++]));
                TextView name = (TextView) storeItem.findViewById(R.id.name);
                name.setText(commodity.getName());
                TextView subtitle = (TextView) storeItem.findViewById(R.id.subtitle);
                subtitle.setText(commodity.getSubtitle());
                TextView amount = (TextView) storeItem.findViewById(R.id.amount);
                // For example, a quantity of 500 is shown as "500 Coins".
                amount.setText(commodity.getQuantity() + " Coins");
                TextView price = (TextView) storeItem.findViewById(R.id.price);
                price.setText(commodity.getPrice() + "");

                commodities.add(commodity);
                storeItems.addView(storeItem);

                // Compares the 1-based position with the setting: with the default of 3, the third
                // coin row (index 2) starts out checked.
                if (counter == Settings.getInt("ab_iap_selected_index", 3)) {
                    selectSku(commodity);
                }
            }
        }
    }
}
