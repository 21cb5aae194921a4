/*
 * Abstract store screen that loads a list of commodities and routes taps on them to purchase,
 * upsell, bundle or gifting flows. A CommodityFetcher is either filtered from intent extras or
 * taken from the application defaults. It reports to storeListener, which sorts the results and
 * refills the shared commodities list that backs the adapter. Taps go through selectSku, and
 * purchase results come back to mListener, which sends scratchers to ScratcherManager, opens
 * gifting for gifts on hand and then fetches again. onCreateView must run before onViewCreated and
 * onNewIntent, because those use the views and the purchasing manager that it sets up.
 */
package com.renvifen.core.modules.store;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.core.EventBusCallable;
import com.cydero.viewutils.ModelDrivenListView;
import com.cydero.viewutils.adapters.ModelDrivenListAdapter;
import com.cydero.viewutils.interfaces.ItemAwareOnItemClickListener;
import com.cydero.viewutils.providers.ModelDrivenViewProvider;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.dialog.ListBodyDialogBuilder;
import com.renvifen.core.dialog.ThreePartPopupDialogBuilder;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.scratchers.ScratcherManager;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.store.views.RowView;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.DefaultPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.StoreListener;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public abstract class StoreFragment extends BaseFragment {

    private static final String TAG = StoreFragment.class.getCanonicalName();
    public static final String COMMODITY_FILTER = "store.commodity.extra.filter";
    public static final String COMMODITY_FILTER_COMMODITYKEY = "store.commodity.extra.filter.commoditykey";
    public static final String COMMODITY_FILTER_COMMODITYCATEGORYKEY = "store.commodity.extra.filter.commoditycategorykey";
    public static final String COMMODITY_FILTER_SKU = "store.commodity.extra.filter.sku";
    public static final String COMMODITY_FILTER_DENOMINATIONS = "store.commodity.extra.filter.denominations";
    public static final String HEADER_TEXT = "store.header.text";
    /**
     * Set by the one-argument constructor, onNewIntent or getStoreFetcher; refresh reuses
     * whichever fetcher was stored last, keeping its filters.
     */
    CommodityFetcher fetcher;
    private LayoutInflater inflater;
    private GenericPurchasingManager purchasingManager;
    private TextView headerText;
    protected AdapterView storeItems;
    protected BaseAdapter adapter;
    protected CountDownTimer timer;
    /**
     * The adapter wraps this same instance, so loads refill it in place with clear and addAll
     * instead of replacing the reference.
     */
    protected List<StoreCommodity> commodities = new ArrayList<>();

    public StoreFragment() {
        super();
    }

    /**
     * Field initializers run after super() and before the rest of this body, so storeListener is
     * already non-null when it is attached here.
     */
    public StoreFragment(CommodityFetcher fetcher) {
        super();
        this.fetcher = fetcher;
        fetcher.withListener(storeListener);
    }
    /**
     * Receives the sorted list on every load, just before the adapter is notified.
     */
    protected void setUpTimer(List<StoreCommodity> commodities){
        //  Hook for subclasses; does nothing by default
    }

    private void startGiftingFlow(InventoryLineItem lineItem) {
        try {
            new GiftingDialogBuilder(getCheckedActivity())
                    .withGifts(lineItem)
                    .setBodyBackground(android.R.color.white)
                    .show();
        } catch (FragmentException e) {
            Timber.e(e, "TEXT");
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        // headerText is assigned in onCreateView, so this relies on the view already existing.
        if (intent.hasExtra(HEADER_TEXT))
            this.headerText.setText(intent.getStringExtra(HEADER_TEXT));

        if (intent.hasExtra(COMMODITY_FILTER)) {
            // A new fetcher is built so that filters from an earlier intent do not carry over;
            // each extra that is present narrows it further.
            this.fetcher = new CommodityFetcher().withListener(this.storeListener);
            if (intent.hasExtra(COMMODITY_FILTER_COMMODITYKEY)) {
                Parcelable[] p = intent.getParcelableArrayExtra(COMMODITY_FILTER_COMMODITYKEY);
                // Arrays.copyOf with a target class turns the Parcelable array into a typed one;
                // it throws ArrayStoreException if an element is not a CommodityKey.
                CommodityKey[] keys = Arrays.copyOf(p, p.length, CommodityKey[].class);
                this.fetcher = this.fetcher.withCommodityKeys(keys);
            }
            if (intent.hasExtra(COMMODITY_FILTER_COMMODITYCATEGORYKEY)) {
                Parcelable[] p = intent.getParcelableArrayExtra(COMMODITY_FILTER_COMMODITYCATEGORYKEY);
                CommodityCategoryKey[] cat = Arrays.copyOf(p, p.length, CommodityCategoryKey[].class);
                this.fetcher = this.fetcher.withCommodityCategoryKeys(cat);
            }
            if (intent.hasExtra(COMMODITY_FILTER_DENOMINATIONS)) {
                Parcelable[] p = intent.getParcelableArrayExtra(COMMODITY_FILTER_DENOMINATIONS);
                CommodityKey[] keys = Arrays.copyOf(p, p.length, CommodityKey[].class);
                this.fetcher.withDenominations(keys);
            }
            if (intent.hasExtra(COMMODITY_FILTER_SKU)) {
                String[] s = intent.getStringArrayExtra(COMMODITY_FILTER_SKU);
                this.fetcher = this.fetcher.withSkus(s);
            }
            // Limits the results to displayable commodities before fetching; the results arrive
            // through storeListener.
            this.fetcher.withDisplayable().fetch();
        } else {
            // With no filter extra, the fetcher is replaced by the application's default store
            // fetcher.
            fetchWithDefaultFilters();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
        // Tags later purchases from this manager with the in-app-purchase screen context.
        purchasingManager.setContext(Enums.IapContext.IAP_SCREEN);

        // Subclasses supply the layout, which must contain the storeItems and headerText ids.
        View root = getRoot(inflater);
        storeItems = (AdapterView) root.findViewById(R.id.storeItems);
        headerText = (TextView) root.findViewById(R.id.headerText);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the row's action button starts selection; plain row taps are not wired here.
        adapter = new ModelDrivenListAdapter<StoreCommodity, View>(getActivity(), commodities, getModelDrivenViewProvider())
                .setOnActionButtonClickedListener(new ItemAwareOnItemClickListener<StoreCommodity>() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id, StoreCommodity item) {
                        selectSku(item);
                    }
                });
        storeItems.setAdapter(adapter);
        // The host activity must be a BaseActivity, or this cast throws.
        purchasingManager.initialize(getActivity(), (BaseActivity) getActivity(), mListener);
        // Registration is tied to the view's lifetime and undone in onDestroyView, so inventory
        // events only trigger refreshes while the list exists.
        registerForEvents();
    }

    @Override
    public void onDestroyView() {
        unregisterForEvents();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager is only created in onCreateView, so it can still be null if the view was
        // never built.
        if (purchasingManager != null) {
            purchasingManager.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showTitle(true, R.string.action_bar_title_store);
    }

    @Override
    public void onPause() {
        showTitle(false, 0);
        super.onPause();
    }

    /**
     * The order of checks matters: an item that cannot be bought never reaches purchase; an upsell
     * prompt wins over the gift-only bundle dialog; a direct purchase is the last case.
     */
    public void selectSku(final StoreCommodity storeCommodity) {
        if (!storeCommodity.isPurchasable()) {
            Runnable unpurchaseableAction = storeCommodity.getUnpurchaseableAction(this, new StoreCommodity.CommodityRunnableListener() {
                @Override
                public void onRunnableCompleted() {
                    // The completion callback may arrive off the UI thread, so the refetch is
                    // posted to it.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });

                }
            });
            // A null action means there is nothing to offer for this item, so only a toast is
            // shown.
            if (unpurchaseableAction == null) {
                SafeToast.show(R.string.purchasing_not_available, Toast.LENGTH_SHORT);
            } else {
                unpurchaseableAction.run();
            }

        } else {
            final StoreCommodity upsellCommodity = storeCommodity.getUpsellCommodity();
            if (upsellCommodity != null) {
                promptUpgradeToGiftPack(storeCommodity, upsellCommodity);
            } else if (storeCommodity.isGiftOnly()) {
                displayBundleDialog(storeCommodity);
            } else {
                purchaseCommodity(storeCommodity);
            }
        }
    }

    private void promptUpgradeToGiftPack(final StoreCommodity commodity, final StoreCommodity upsellCommodity) {
        new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Goes back through selectSku so that the upsell item gets the same
                        // purchasable, upsell and gift-only checks.
                        selectSku(commodity.getUpsellCommodity());
                    }
                })
                .setNeutralButton(R.string.buy_this_item, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        purchaseCommodity(commodity);
                    }
                })
                .setCancelable(false)
                .setTitle(String.format("For only $%.2f more!", upsellCommodity.getPrice() - commodity.getPrice()))
                .create()
                .show();
    }

    public void displayBundleDialog(final StoreCommodity storeCommodity) {
        try {
            // Rows list the bundle's credits, but tapping any row or the footer buys the whole
            // bundle commodity, not the tapped credit.
            final ListBodyDialogBuilder dialogBuilder = new ListBodyDialogBuilder<StoreCommodity>(getCheckedActivity());
            dialogBuilder.withList(storeCommodity.getCredits())
                    .withProvider(new RowView.RowViewProvider())
                    .withListener(new ItemAwareOnItemClickListener<StoreCommodity>() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id, StoreCommodity item) {
                            purchaseCommodity(storeCommodity);
                        }
                    });

            dialogBuilder.withDefaultHeader(R.string.buy_this_bundle);

            dialogBuilder.withFooterButton(R.string.buy_this_item, new ThreePartPopupDialogBuilder.DialogOnClickListener<ModelDrivenListView<StoreCommodity>>() {
                @Override
                public void onClick(View v, ThreePartPopupDialogBuilder.ThreePartDialogInterface<ModelDrivenListView<StoreCommodity>> threePartDialogInterface) {
                    // The dialog is closed before the purchase flow starts.
                    threePartDialogInterface.dismiss();
                    purchaseCommodity(storeCommodity);
                }
            });

            dialogBuilder.show();
        } catch (FragmentException e) {
            Timber.e(e, "Checked activity barfed");
        }
    }

    protected void purchaseCommodity(StoreCommodity storeCommodity) {
        purchasingManager.purchase(storeCommodity);
    }

    /**
     * Receives results from purchasingManager.initialize and purchase.
     */
    private GenericPurchasingListener mListener = new DefaultPurchasingListener() {
        @Override
        public void onPurchasingSupported(boolean supported) {
            // When purchasing is unsupported the screen is left: large tablets go back, other
            // devices finish the activity.
            if (!supported) {
                Toast.makeText(getActivity(), R.string.purchasing_not_supported, Toast.LENGTH_SHORT).show();
                if (Config.isLargeTablet()) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                } else {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        }

        @Override
        public void onSuccess(List<StoreCommodity> successfulCommodities) {
            super.onSuccess(successfulCommodities);
            //  Trap scratchers, and send them to the Scratchers manager
            for (StoreCommodity storeCommodity : successfulCommodities) {
                // Each scratcher in the batch triggers its own getAndShow call, so two scratchers
                // give two calls.
                if (CommodityCategoryKey.Scratchers.equals(storeCommodity.getCategoryKey())) {
                    try {
                        ScratcherManager.getInstance().getAndShow(getCheckedActivity(), purchasingManager, "Store", true);
                    } catch (FragmentException e) {
                        Timber.e(e, "ERROR");
                    }
                }
            }

            //  Sort out gifts
            for (StoreCommodity storeCommodity : successfulCommodities) {
                // Gifts are looked up by each purchased commodity's key; a zero quantity means
                // there is nothing to give, so no gifting dialog opens.
                InventoryLineItem gift = InventoryManager.getInstance().getGift(storeCommodity.getCommodityKey());
                if (gift.getQuantity() == 0) {
                    continue;
                }
                startGiftingFlow(gift);
            }

            // Refetches with the current fetcher so the list reflects the new inventory.
            refresh();
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            super.onError(errorCode, errorMessage);
            // The superclass handles the error first; the message is then shown to the user as a
            // long toast.
            SafeToast.show(errorMessage, Toast.LENGTH_LONG);
        }

        @Override
        public void onError() {
            super.onError();
        }
    };
    private StoreListener storeListener = new StoreListener() {
        @Override
        public void onCommoditiesLoaded(List<StoreCommodity> commodities) {
            // Sorts the caller's list in place by StoreCommodity's natural order before copying
            // it.
            Collections.sort(commodities);
            StoreFragment.this.commodities.clear();
            StoreFragment.this.commodities.addAll(commodities);
            setUpTimer(commodities);
            // If the adapter is not built yet, the data still shows later, because the adapter
            // wraps the same list.
            StoreFragment.this.onCommoditiesLoaded();
        }

        @Override
        public void onStoreSettings(String key, String value) {

        }
    };

    protected void onCommoditiesLoaded() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected abstract View getRoot(LayoutInflater inflater);

    /**
     * Requires fetcher to be set; it reruns with the filters of the last fetcher built.
     */
    public void refresh() {
        fetcher.fetch();
    }

    public CommodityFetcher getStoreFetcher() {
        // Each call replaces any filtered fetcher from onNewIntent with the default one and
        // reattaches the listener.
        this.fetcher = Application.getInstance().getStoreCommodityParser().getDefaultStoreFetcher();
        this.fetcher.withListener(this.storeListener);
        return this.fetcher;
    }

    public void skin() {
    }

    protected void fetchWithDefaultFilters() {
        getStoreFetcher().fetch();
    }

    private void registerForEvents() {
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    @EventBusCallable
    public void onEventMainThread(InventoryManager.InventoryEvent event) {
        refresh();
    }

    /**
     * Builds each row's view from a StoreCommodity for the list adapter.
     */
    protected abstract ModelDrivenViewProvider<? super StoreCommodity, ? extends View> getModelDrivenViewProvider();
}
