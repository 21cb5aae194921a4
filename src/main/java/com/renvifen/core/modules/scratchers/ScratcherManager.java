/*
 * Decides whether to open the scratcher dialog, holds that one dialog, and keeps per-session
 * counts for an exit analytics event. The fetchAndShow overloads refresh the inventory first. They
 * then show the dialog if there are scratchers or display is forced; otherwise they tell the
 * listener false. getAndShow makes the same check against the inventory already held. While a
 * dialog is held, inventory change events from the event bus are passed on to it. The record
 * methods add to counters that recordExit logs with the stored context, and recordExit then clears
 * those counters and the dialog.
 */
package com.renvifen.core.modules.scratchers;

import android.content.DialogInterface;

import com.cydero.core.EventBusCallable;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.OnCompleteListener;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScratcherManager {

    /**
     * Context labels; the one passed to fetchAndShow or getAndShow is stored and logged by
     * recordExit as the Context parameter.
     */
    public static final String CONTEXT_GAMELIST = "Gamelist";
    public static final String CONTEXT_PVP = "PVP";
    public static final String CONTEXT_TOURNAMENT = "Tournament";
    public static final String CONTEXT_STORE = "Store";
    public static final String CONTEXT_DEEPLINK = "DeepLink";

    private static ScratcherManager instance;
    /**
     * Only reference to the current dialog: showDialog reuses it while it is showing, and
     * recordExit sets it to null.
     */
    private ScratcherDialog scratcherDialog;
    /**
     * Session counters raised by the record methods and zeroed after each recordExit; recordExit
     * uses them to work back from current inventory to the inventory at entry.
     */
    private int bonusRollsWon = 0;
    private int scratchersUsed = 0;
    private int scratchersWon = 0;
    private int scratchersPurchased = 0;

    /**
     * Last context passed to a show method; each call overwrites it, even when no dialog opens.
     */
    private String context;

    /**
     * Registering here ties the single instance to the event bus, so onEventMainThread receives
     * inventory changes for as long as the instance lives.
     */
    private ScratcherManager() {
        Application.getEventBus().register(this);
    }

    @NotNull
    public static ScratcherManager getInstance() {
        // Created lazily on the first call and then returned on every later call.
        if (instance == null) instance = new ScratcherManager();
        return instance;
    }

    /**
     * Sums quantities over every line item in the Scratchers category, so several item kinds add
     * up together; an empty category gives 0.
     */
    public int getScratcherCount() {
        int total = 0;
        List<InventoryLineItem> scratchers = InventoryManager.getInstance().getCommoditiesForCategory(CommodityCategoryKey.Scratchers);
        for (InventoryLineItem scratcher : scratchers) total += scratcher.getQuantity();

        return total;
    }

    /**
     * Shorthand overloads with no forced display; this one also passes no listener.
     */
    public void fetchAndShow(final BaseActivity activity, final GenericPurchasingManager externalManager, final String context){
        fetchAndShow(activity, externalManager, context, false, null);
    }

    public void fetchAndShow(final BaseActivity activity, final GenericPurchasingManager externalManager, final String context, @Nullable final ScratcherGoneListener scratcherGoneListener){
        fetchAndShow(activity, externalManager, context, false, scratcherGoneListener);
    }

    /**
     * The listener hears false whenever no dialog opens. It hears true only when a dialog created
     * by this call is dismissed.
     */
    public void fetchAndShow(final BaseActivity activity, final GenericPurchasingManager externalManager, final String context, final boolean forceDisplay, @Nullable final ScratcherGoneListener scratcherGoneListener){


        this.context = context;

        // On failure or error no dialog is shown and scratcherGoneListener is called with false.
        InventoryManager.getInstance().populate(true, new OnCompleteListener() {
            @Override
            public void onSuccess() {
                // The count is read after populate completes, so it reflects the refreshed
                // inventory; forceDisplay opens the dialog even at a count of 0.
                if ((getScratcherCount() > 0) || forceDisplay) {
                    showDialog(activity, externalManager, scratcherGoneListener);
                } else {
                    if (scratcherGoneListener != null) {
                        scratcherGoneListener.onScratcherGone(false);
                    }
                }
            }

            @Override
            public void onFailure(int error) {
                if (scratcherGoneListener != null) {
                    scratcherGoneListener.onScratcherGone(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (scratcherGoneListener != null) {
                    scratcherGoneListener.onScratcherGone(false);
                }
            }
        });

    }

    /**
     * Checks the inventory already held, with no refresh. When the count is 0 and display is not
     * forced, nothing happens and the listener is not called.
     */
    public void getAndShow(final BaseActivity activity, final GenericPurchasingManager externalManager, final String context, final boolean forceDisplay, @Nullable final ScratcherGoneListener scratcherGoneListener){

        this.context = context;

        if ((getScratcherCount() > 0) || forceDisplay){
            showDialog(activity, externalManager, scratcherGoneListener);
        }

    }

    public void getAndShow(final BaseActivity activity, final GenericPurchasingManager externalManager, final String context, final boolean forceDisplay){

        this.context = context;

        if ((getScratcherCount() > 0) || forceDisplay){
            showDialog(activity, externalManager, null);
        }

    }

    private void showDialog(final BaseActivity activity, final GenericPurchasingManager externalManager, @Nullable final ScratcherGoneListener scratcherGoneListener) {
        // A missing or finishing activity cannot host the dialog, so the caller is told false
        // instead.
        if (activity == null || activity.isFinishingOrDestroyed()) {
            if (scratcherGoneListener != null) scratcherGoneListener.onScratcherGone(false);
            return;
        }
        // While a dialog is already showing, nothing new is created, and the listener from this
        // call is neither attached nor called.
        if (scratcherDialog == null || !scratcherDialog.isShowing()) {
            scratcherDialog = new ScratcherDialog(activity);
            // The dialog receives both the default vendor purchasing manager and the caller's
            // external one.
            scratcherDialog.setCyderoPurchasingManager(CyderoPurchasingManager.getDefaultPurchasingManager());
            scratcherDialog.setExternalPurchasingManager(externalManager);
            if (scratcherGoneListener != null) {
                // Dismissal reports true; this is the only place true is passed to the listener.
                scratcherDialog.registerOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        scratcherGoneListener.onScratcherGone(true);
                    }
                });
            }
            scratcherDialog.show();
        }
    }

    /**
     * Reads the mutable boolean setting; none of the show methods here checks it.
     */
    public boolean shouldShowScratcher() {
        return Settings.getMutableBoolean(R.bool.scratchers_enabled);
    }

    // analytics
    public void recordExit() {

        // Example: with 5 scratchers at entry, 2 used, 1 won and 3 bought, 7 remain, and
        // ScratcherInventoryIn = 2 + 7 − 1 − 3 = 5. With 10 bonus rolls now and 4 won,
        // BRInventoryIn is 6.
        int numScratchers = getScratcherCount();
        int bonusRolls = InventoryManager.getInstance().getQuantity(CommodityKey.BonusRolls);
        Params p = new Params();
        p.put("Context", context)
                .put("ScratcherInventoryIn", (scratchersUsed + numScratchers - scratchersWon - scratchersPurchased))
                .put("ScratcherInventoryOut", numScratchers)
                .put("BRInventoryIn", bonusRolls - bonusRollsWon)
                .put("BRInventoryOut", bonusRolls).put("ScratchersUsed", scratchersUsed).put("ScratchersWon", scratchersWon)
                .put("BRWon", bonusRollsWon).put("ScratchersPurchased", scratchersPurchased);
        Application.getAnalytics().log(Analytics.SCRATCHER_exit, p);

        // Zeroing the counters and dropping the dialog start the next session fresh and stop
        // inventory events from reaching the old dialog.
        resetAnalyticsValues();

        scratcherDialog = null;
    }

    /**
     * Each call counts one scratcher used, plus whatever bonus rolls and scratchers it paid out.
     */
    public void recordScratcherRewards(int bonusRolls, int scratcherReward) {
        bonusRollsWon += bonusRolls;
        scratchersWon += scratcherReward;
        scratchersUsed++;
    }

    /**
     * Purchases raise current inventory, so recordExit subtracts them when working back to the
     * entry count.
     */
    public void recordScratcherPurchased(int numPurchased) {
        scratchersPurchased += numPurchased;
    }

    private void resetAnalyticsValues(){
        bonusRollsWon = 0;
        scratchersUsed = 0;
        scratchersWon = 0;
        scratchersPurchased = 0;
    }

    public interface ScratcherGoneListener {
        void onScratcherGone(boolean withPrize);
    }

    /**
     * The event bus calls this on the main thread; it does nothing when no dialog is held.
     */
    @EventBusCallable
    public void onEventMainThread(InventoryManager.InventoryChangeEvent event) {
        if (scratcherDialog != null) scratcherDialog.inventoryUpdated();
    }

}
