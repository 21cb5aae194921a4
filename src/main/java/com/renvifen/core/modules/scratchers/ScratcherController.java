/*
 * Runs one scratcher play for a single scratcher inventory item. determineAwards fetches the store
 * commodities that scratchers can buy and picks a prize, a teaser and filler items,
 * getScratcherContents lays these out as six items, and redeem spends the scratcher and claims the
 * prize. Results go back through the ScratcherDelegate. The award, teaserAward and backfillAwards
 * fields are set in determineAwards's asynchronous callback, so getScratcherContents and redeem
 * must run only after onAwardDetermined has fired. Static helpers count owned scratchers and show
 * a dialog for buying more.
 */
package com.renvifen.core.modules.scratchers;

import android.view.View;
import android.widget.AdapterView;

import com.android.internal.util.Predicate;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.cydero.viewutils.interfaces.ItemAwareOnItemClickListener;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.dialog.ListBodyDialogBuilder;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.store.views.RowView;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.GenericPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.PurchasingPredicates;
import com.renvifen.core.purchasing.StoreCommodityComparator;
import com.renvifen.core.purchasing.StoreListener;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class ScratcherController {

    private static final String TAG = ScratcherController.class.getCanonicalName();

    /**
     * Prize this scratcher wins, or null for a losing ticket; it is the only item placed
     * winningQuantity times.
     */
    @Nullable
    private StoreCommodity award;

    /**
     * Near-miss item placed winningQuantity - 1 times, so it never completes a winning set.
     */
    @Nullable
    private StoreCommodity teaserAward;

    /**
     * Candidates left after the award and teaser are taken; stays null until determineAwards gets
     * a non-null commodity list.
     */
    private List<StoreCommodity> backfillAwards;

    /**
     * Together with totalQuantity this fixes the layout: 3 matching items out of 6 make a win.
     */
    private int winningQuantity = 3;

    private int totalQuantity = 6;

    private ScratcherDelegate scratcherDelegate;

    private InventoryLineItem scratcherToSpend;

    public ScratcherController(InventoryLineItem scratcherToSpend, ScratcherDelegate scratcherDelegate) {
        this.scratcherToSpend = scratcherToSpend;
        this.scratcherDelegate = scratcherDelegate;

        // An exception here means the caller never receives the instance, even though the fields
        // were already assigned.
        if(!CommodityCategoryKey.Scratchers.equals(scratcherToSpend.getCategoryKey())) {
            throw new IllegalArgumentException("ScratcherController must be initialized with a scratcher item; got category " + scratcherToSpend.getCategoryKey());
        }
    }

    /**
     * Sums quantities across all scratcher line items, so items of quantity 2 and 3 give 5; an
     * empty inventory gives 0.
     */
    public static int getScratcherCount() {
        List<InventoryLineItem> scratcherslineItems = InventoryManager.getInstance().getCommoditiesForCategory(CommodityCategoryKey.Scratchers);

        int scratchersCount = 0;

        for (InventoryLineItem inventoryLineItem : scratcherslineItems) {
            scratchersCount = scratchersCount + inventoryLineItem.getQuantity();
        }

        return scratchersCount;
    }

    /**
     * A null commodity list reports onInventoryError and returns, leaving every award field
     * unchanged and onAwardDetermined uncalled.
     */
    public void determineAwards() {
        new CommodityFetcher()
                .withPurchasableWith(CommodityCategoryKey.Scratchers)
                .withListener(new StoreListener() {

                    @Override
                    public void onCommoditiesLoaded(final List<StoreCommodity> commodities) {
                        if (commodities == null) {
                            scratcherDelegate.onInventoryError();
                            return;
                        }

                        // The award is the first commodity priced in this scratcher's own
                        // commodity key that also passes CREDITS_SOMETHING_USEFUL; if none
                        // matches, the ticket loses.
                        award = FP.find(FP.conjunctionPredicate(new Predicate<StoreCommodity>() {
                            @Override
                            public boolean apply(StoreCommodity object) {
                                return scratcherToSpend.getCommodityKey().equals(object.getDenominationCommodityKey());
                            }
                        }, PurchasingPredicates.CREDITS_SOMETHING_USEFUL), commodities);

                        if (award != null) {
                            // Removed from the fetched list, which is changed in place, so the
                            // award cannot also be picked as teaser or backfill.
                            commodities.remove(award);
                        }

                        Timber.d("Will be awarding %s for scratcher %s", award, scratcherToSpend);

                        // Drops each commodity whose quantity equals the award's, so no filler
                        // looks like the prize; with no award, every commodity stays.
                        List<StoreCommodity> backfill = FP.filter(new Predicate<StoreCommodity>() {
                            @Override
                            public boolean apply(StoreCommodity object) {
                                return award == null || object.getQuantity() != award.getQuantity();
                            }
                        }, commodities);

                        if (!backfill.isEmpty()) {
                            Collections.sort(backfill, StoreCommodityComparator.QUANTITY_COMPARATOR);
                            // After sorting by quantity, the entry at an index that Utils.random
                            // picks from 0 to size minus 1 is removed and becomes the teaser; the
                            // rest stay as backfill.
                            teaserAward = backfill.remove(Utils.random(0, backfill.size() - 1, new Function<Integer, Integer>() {
                                @Override
                                public Integer evaluate(Integer value) {
                                    return value;
                                }
                            }));
                        }

                        backfillAwards = backfill;

                        scratcherDelegate.onAwardDetermined(award);
                    }
                }).fetch();
    }

    /**
     * Fills six slots: the award 3 times, the teaser up to 2 times, then shuffled backfill until
     * the total is reached. With both award and teaser, 3 + 2 leaves one backfill slot; with
     * neither, all six can be backfill. Fewer than six come back if backfill runs short. The award
     * and teaser come first and are not shuffled with the backfill.
     */
    public List<StoreCommodity> getScratcherContents() {
        List<StoreCommodity> commodities = new ArrayList<>(totalQuantity);

        int count = 0;

        if (award != null) {
            for (int index = 0; index < winningQuantity; index ++, count ++) {
                commodities.add(award);
            }
        }

        if (teaserAward != null) {
            // Only this loop checks count against the total; the award loop cannot pass 6 because
            // winningQuantity is below totalQuantity.
            for (int index = 0; index < winningQuantity - 1 && count < totalQuantity; index ++, count ++) {
                commodities.add(teaserAward);
            }
        }

        // Repeating each backfill item winningQuantity - 1 times lets fillers appear in pairs
        // without any of them reaching a winning count.
        List<StoreCommodity> backfill = new ArrayList<>((winningQuantity - 1) * backfillAwards.size());
        for (StoreCommodity storeCommodity : backfillAwards) {
            for (int index = 0; index < winningQuantity - 1; index ++) {
                backfill.add(storeCommodity);
            }
        }

        // Shuffled so the fillers that fit into the remaining slots change from play to play.
        Collections.shuffle(backfill);

        for (StoreCommodity storeCommodity : backfill) {
            if (count >= totalQuantity) {
                break;
            }

            commodities.add(storeCommodity);

            count ++;
        }

        return commodities;
    }

    /**
     * Spends this controller's scratcher. A losing ticket is decremented through adjustInventory,
     * and the initiated and success callbacks fire at once with null. A winning ticket is logged
     * to analytics and decremented only locally, and the award is claimed through a purchase; the
     * delegate gets onRedeemInitiated before that purchase starts.
     */
    public void redeem() {
        if (award == null) {
            InventoryLineItem scratcherLineItem = new InventoryLineItem();
            scratcherLineItem.setCommodityKey(scratcherToSpend.getCommodityKey());
            scratcherLineItem.setQuantity(-1);

            InventoryManager.getInstance().adjustInventory(scratcherLineItem, "Spending a non-winning scratcher");

            scratcherDelegate.onRedeemInitiated(null);
            scratcherDelegate.onRedeemSuccess(null);

            return;
        }

        Application.getAnalytics().log(Analytics.SCRATCHER_event, new Params()
                .put("CommodityEarnedName", award.getName())
                .put("CommodityEarnedQuantity", award.getQuantity()));

        InventoryLineItem scratcherLineItem = new InventoryLineItem();
        scratcherLineItem.setCommodityKey(scratcherToSpend.getCommodityKey());
        scratcherLineItem.setQuantity(-1);

        // Decremented before the purchase so the scratcher counts as spent right away; onError
        // adds it back.
        InventoryManager.getInstance().adjustLocalInventory(scratcherLineItem);

        CyderoPurchasingManager cyderoPurchasingManager = new CyderoPurchasingManager();

        // The listener is installed before purchase is called so its callbacks reach the delegate;
        // a cancel neither notifies the delegate nor restores the scratcher.
        cyderoPurchasingManager.initialize(null, null, new GenericPurchasingListener() {

            @Override
            public void onPurchasingSupported(boolean supported) {

            }

            @Override
            public void onSuccess(List<StoreCommodity> purchased) {
                scratcherDelegate.onRedeemSuccess(purchased);
            }

            @Override
            public void onError() {
                scratcherDelegate.onRedeemFailure();

                InventoryLineItem scratcherLineItem = new InventoryLineItem();
                scratcherLineItem.setCommodityKey(scratcherToSpend.getCommodityKey());
                scratcherLineItem.setQuantity(1);

                InventoryManager.getInstance().adjustLocalInventory(scratcherLineItem);
            }

            @Override
            public void onCancel() {
                //nop
            }
        });

        List<StoreCommodity> awarded = new ArrayList<>();
        awarded.add(award);

        scratcherDelegate.onRedeemInitiated(awarded);

        cyderoPurchasingManager.purchase(award);
    }

    /**
     * Fetches UnknownScratcher commodities that can be bought with IAP currency and shows them in
     * a list dialog. Clicking a row buys it through the given manager, and for a non-null row
     * records its quantity with ScratcherManager at click time, without waiting for the purchase
     * result.
     */
    public static void showScratcherPurchaseDialog(final BaseActivity activity, final GenericPurchasingManager purchasingManager) {
        new CommodityFetcher()
                .withCommodityKeys(CommodityKey.UnknownScratcher)
                .withPurchasableWith(CommodityCategoryKey.IAPCurrency)
                .withListener(new StoreListener() {

                    @Override
                    public void onCommoditiesLoaded(List<StoreCommodity> commodities) {
                        new ListBodyDialogBuilder<StoreCommodity>(activity)
                                .withList(commodities)
                                .withProvider(new RowView.RowViewProvider())
                                .withListener(new ItemAwareOnItemClickListener<StoreCommodity>() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id, StoreCommodity selectedItem) {
                                        purchasingManager.purchase(selectedItem);

                                        if (selectedItem != null) {
                                            ScratcherManager.getInstance().recordScratcherPurchased(selectedItem.getQuantity());
                                        }
                                    }
                                })
                                .withDefaultHeader(Application.getContext().getString(R.string.scratchers_purchase_title))
                                .show();
                    }
                })
                .fetch();

    }
}
