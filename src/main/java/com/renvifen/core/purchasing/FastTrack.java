/*
 * Decides whether and how to shortcut a purchase. doFastTrack picks a layout from its argument or
 * from settings and gathers the matching commodities. It then sets both purchasing managers to the
 * layout's IapContext and either buys the first commodity at once or posts a list dialog to the UI
 * thread. Purchases are routed by denomination between the generic and Cydero managers, and
 * showDialog logs analytics for the dialog's purchase and cancel actions.
 */
package com.renvifen.core.purchasing;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.cydero.utils.io.StringUtils;
import com.cydero.viewutils.interfaces.ItemAwareOnItemClickListener;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.dialog.ListBodyDialogBuilder;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.store.views.RowView;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FastTrack {
    public enum FastTrackLayout {
        UNKNOWN(0, Enums.IapContext.NONE),
        AUTO_BUY(3, Enums.IapContext.FAST_TRACK_OPTION_3),
        UI_PRESENTATION_SINGLE(4, Enums.IapContext.FAST_TRACK_OPTION_4),
        UI_PRESENTATION_MULTIPLE(5, Enums.IapContext.FAST_TRACK_OPTION_5),
        UI_PRESENTATION_MINI_STORE(55,Enums.IapContext.FAST_TRACK_OPTION_5);

        private int layoutId;
        private Enums.IapContext iapContext;

        FastTrackLayout(int layoutId, Enums.IapContext iapContext) {
            this.layoutId = layoutId;
            this.iapContext = iapContext;
        }

        /**
         * Searches the layouts in order by id, and any id with no match maps to UNKNOWN; for
         * example, 55 gives UI_PRESENTATION_MINI_STORE and 7 gives UNKNOWN. This int overload sits
         * beside the enum's built-in valueOf(String).
         */
        public static FastTrackLayout valueOf(int layoutId) {
            for (FastTrackLayout fastTrackLayout : values()) {
                if (fastTrackLayout.getLayoutId() == layoutId) {
                    return fastTrackLayout;
                }
            }
            return UNKNOWN;
        }

        public int getLayoutId() {
            return layoutId;
        }

        public Enums.IapContext getIapContext() {
            return iapContext;
        }
    }

    public static boolean isFastTrackEnabled() {
        // True only when the configured layout id matches one of the non-UNKNOWN layouts: 3, 4, 5
        // or 55.
        return FastTrackLayout.valueOf(Settings.getMutableInt(R.integer.ab_iap_fast_track_layout)) != FastTrackLayout.UNKNOWN;
    }

    public static boolean doFastTrack(final BaseActivity activity, final GenericPurchasingManager manager, final CyderoPurchasingManager cyderoManager, final IntentHandler intentHandler, @Nullable FastTrackLayout fastTrackLayout, final Enums.IapContext iapContext) {
        final int fastTrackIndex = Settings.getMutableInt(R.integer.ab_iap_fast_track);
        // A non-null argument overrides the configured layout.
        final FastTrackLayout finalFastTrackLayout = fastTrackLayout == null ? FastTrackLayout.valueOf(Settings.getMutableInt(R.integer.ab_iap_fast_track_layout)) : fastTrackLayout;
        List<StoreCommodity> commodities = null;
        switch (finalFastTrackLayout) {
            case AUTO_BUY:
            case UI_PRESENTATION_SINGLE:
                // The index selects one commodity from the Coins and BonusRolls fetch. With index
                // 1 and three results, subList(1, 2) yields just the second one; an index at or
                // past the size leaves commodities null, so the method returns false.
                if (fastTrackIndex >= 0) {
                    List<StoreCommodity> showCommodities = new CommodityFetcher().withCommodityKeys(CommodityKey.Coins, CommodityKey.BonusRolls).get();
                    if (fastTrackIndex < showCommodities.size()) {
                        commodities = showCommodities.subList(fastTrackIndex, fastTrackIndex + 1);
                    }
                    break;
                }
                // A negative index falls back to the configured SKU list
            case UI_PRESENTATION_MULTIPLE:
            case UI_PRESENTATION_MINI_STORE:
                // SKUs come from the FastTrackSkus settings object, keyed by the chosen layout and
                // cleaned by StoreLink.cleanSkus; the commodities are then fetched by SKU.
                final List<String> skus = StoreLink.cleanSkus(Settings.getMutableObject(R.string.ab_iap_fast_track_skus, FastTrackSkus.class).get(finalFastTrackLayout));
                commodities = new CommodityFetcher().withSkus(skus.toArray(new String[skus.size()])).get();
                break;
        }
        // UNKNOWN has no case above, so it also reaches this check with null and returns false
        // before either manager is touched.
        if (commodities == null || commodities.isEmpty()) {
            return false;
        }
        // Both managers take the layout's IapContext, not the iapContext argument; the argument
        // only feeds the dialog's analytics and processor.
        manager.setContext(finalFastTrackLayout.getIapContext());
        cyderoManager.setContext(finalFastTrackLayout.getIapContext());
        switch (finalFastTrackLayout) {
            case AUTO_BUY:
                // Auto-buy purchases the first commodity directly, on the calling thread and
                // without any dialog.
                purchase(manager, cyderoManager, commodities.get(0));
                break;
            case UI_PRESENTATION_SINGLE:
            case UI_PRESENTATION_MULTIPLE:
            case UI_PRESENTATION_MINI_STORE:
                final List<StoreCommodity> finalCommodities = commodities;
                // showDialog is posted to the UI thread, so true is returned before the dialog
                // appears.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        showDialog(activity, manager,cyderoManager, finalCommodities, intentHandler, finalFastTrackLayout, iapContext);
                    }
                });
                break;
            default:
                return false;
        }
        // True means a purchase was started or a dialog was scheduled.
        return true;
    }

    private static void showDialog(final BaseActivity activity, final GenericPurchasingManager manager,final CyderoPurchasingManager cyderoManager, final List<StoreCommodity> commodities, IntentHandler intentHandler, final FastTrackLayout layout, final Enums.IapContext context) {
        // One Params object is shared by the dialog's click and cancel handlers. It starts with
        // Context, Type and a comma-joined list of IAP SKUs, and each handler adds its Action
        // before logging.
        final Params params = new Params().put("Context", context.name()).put("Type", layout.name()).put("SKUList", StringUtils.join(FP.map(new Function<StoreCommodity, String>() {
            public
            @NotNull
            String evaluate(@NotNull StoreCommodity storeCommodity) {
                return storeCommodity.getIapSku();
            }
        }, commodities), ","));
        ListBodyDialogBuilder builder = new ListBodyDialogBuilder<StoreCommodity>(activity).withList(commodities).withProvider(new RowView.RowViewProvider()).withListener(new ItemAwareOnItemClickListener<StoreCommodity>() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id, StoreCommodity commodity) {
                // SKUPosition is the zero-based row index that onItemClick reports for the tapped
                // item.
                params.put("Action", "purchase").put("SKU", commodity.getIapSku()).put("SKUPosition", index);
                fireAnalyticsEvent(params);
                purchase(manager,cyderoManager, commodity);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                params.put("Action", "cancel");
                fireAnalyticsEvent(params);
            }
        });
        // The fast track processor receives the builder, layout, managers and params before show()
        // is called.
        Application.getInstance().getFastTrackProcessor().process(builder, intentHandler, layout, manager, context, params);
        activity.getWindowManager().getDefaultDisplay().getWidth();
        builder.show();
    }

    private static void purchase(GenericPurchasingManager manager,CyderoPurchasingManager cyderoManager, StoreCommodity commodity) {
        // Dollar-denominated items go through the generic manager. All other denominations go
        // through the Cydero manager.
        if (commodity.getDenominationCommodityKey().equals(CommodityKey.Dollar)) {
            manager.purchase(commodity);
        } else {
            cyderoManager.purchase(commodity);
        }
    }

    public static void fireAnalyticsEvent(Params params) {
        // Logs params under the Analytics.FastTrack event.
        Application.getAnalytics().log(Analytics.FastTrack, params);
    }
}
