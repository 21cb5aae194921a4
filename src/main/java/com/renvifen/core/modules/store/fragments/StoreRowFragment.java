/*
 * Lists purchasable store commodities as RowView rows, hides sale items whose expiration has
 * passed, and shows the coin and ball counts from InventoryManager. When commodities load, the
 * counts are refreshed and the list is filtered again. setUpTimer runs a one-second countdown to
 * the latest sale expiration and posts a TickEvent on the application event bus on each tick.
 * Bundles open a dialog that lists their credits, where a row tap or the footer button buys the
 * whole bundle.
 */
package com.renvifen.core.modules.store.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.cydero.functional.BinaryOperator;
import com.cydero.functional.FP;
import com.cydero.viewutils.ModelDrivenListView;
import com.cydero.viewutils.interfaces.ItemAwareOnItemClickListener;
import com.cydero.viewutils.providers.ModelDrivenViewProvider;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.dialog.ListBodyDialogBuilder;
import com.renvifen.core.dialog.ThreePartPopupDialogBuilder;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.store.StoreFragment;
import com.renvifen.core.modules.store.views.RowView;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.TickEvent;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class StoreRowFragment extends StoreFragment {
    private static final String TAG = StoreRowFragment.class.getCanonicalName();
    private TextView ballsCount;
    private TextView coinsCount;
    /**
     * Formatter with grouping enabled, created in onViewCreated; it stays null until then, and the
     * null checks in setCommodityQuantities cover that gap.
     */
    private DecimalFormat df;

    /**
     * Lets StoreTabbedFragment give each tab its own CommodityFetcher, while the no-argument
     * constructor passes none.
     */
    public StoreRowFragment(CommodityFetcher commodityFetcher) {
        super(commodityFetcher);
    }

    public StoreRowFragment() {
    }

    @Override
    protected View getRoot(LayoutInflater inflater) {
        return inflater.inflate(R.layout.store_fragment_row, null, false);
    }

    @Override
    protected ModelDrivenViewProvider<? super StoreCommodity, ? extends View> getModelDrivenViewProvider() {
        return new RowView.RowViewProvider(this);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        filterAndNotify();
        coinsCount = (TextView)view.findViewById(R.id.coins);
        ballsCount = (TextView)view.findViewById(R.id.balls);
        df = new DecimalFormat();
        df.setGroupingUsed(true);
        setCommodityQuantities();
    }

    private void setCommodityQuantities() {
        // onCommoditiesLoaded can run before onViewCreated has found the views and created df, so
        // the method skips its work while either view is null and never touches a null formatter.
        if (coinsCount != null && ballsCount != null) {
            coinsCount.setText(df.format(InventoryManager.getInstance().getQuantity(CommodityKey.Coins)));
            ballsCount.setText(df.format(InventoryManager.getInstance().getQuantity(CommodityKey.Balls)));
        }
    }

    @Override
    protected void setUpTimer(List<StoreCommodity> commodities) {
        // Cancelling any running timer first means at most one countdown posts ticks.
        destroyTimer();
        // Folds the on-sale commodities into (earliest, latest) expiration times, starting from
        // (null, null); sale items expiring at 1000 and 3000 ms give (1000, 3000), and a list with
        // no sale items stays (null, null).
        Pair<Long, Long> pair = FP.foldl(new BinaryOperator<Pair<Long, Long>, StoreCommodity, Pair<Long, Long>>() {
            @NotNull
            @Override
            public Pair<Long, Long> evaluate(@NotNull Pair<Long, Long> pair, @NotNull StoreCommodity commodity) {
                if (commodity.isOnSale()) {
                    if (pair.first == null || pair.second == null) {
                        pair = new Pair<Long, Long>(commodity.getExpirationTime(), commodity.getExpirationTime());
                    } else {
                        pair = new Pair<Long, Long>(Math.min(pair.first, commodity.getExpirationTime()), Math.max(pair.second, commodity.getExpirationTime()));
                    }
                }

                return pair;
            }
        }, new Pair<Long, Long>(null, null), commodities);

        // Only the latest expiration sets the length: if it is 60 s ahead, the timer runs 65 s and
        // ticks every second, and the extra 5 s lets the last tick fall after every sale has
        // ended. No timer starts when nothing is on sale or every sale has already ended.
        if (pair.first != null && pair.second != null && pair.second > System.currentTimeMillis()) {
            timer = new CountDownTimer(pair.second - System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5), TimeUnit.SECONDS.toMillis(1)) {
                @Override
                public void onTick(long l) {
                    final TickEvent tick = TickEvent.INSTANCE;
                    Application.getEventBus().post(tick);
                }

                @Override
                public void onFinish() {
                    // Finishing posts one more tick, so listeners also see a tick after the last
                    // sale ends.
                    final TickEvent tick = TickEvent.INSTANCE;
                    Application.getEventBus().post(tick);
                }
            }.start();
        }
    }

    @Override
    protected void onCommoditiesLoaded() {
        super.onCommoditiesLoaded();
        setCommodityQuantities();
        filterAndNotify();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyTimer();
    }

    private void destroyTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void displayBundleDialog(final StoreCommodity commodity) {
        try {
            // getCheckedActivity can throw FragmentException; in that case no dialog is shown and
            // the error is only logged.
            ListBodyDialogBuilder builder = new ListBodyDialogBuilder<StoreCommodity>(getCheckedActivity());
            builder.withList(commodity.getCredits())
                    .withProvider(new RowView.RowViewProvider())
                    .withListener(new ItemAwareOnItemClickListener<StoreCommodity>() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l, StoreCommodity storeCommodities) {
                            purchaseCommodity(commodity);
                        }
                    });
            builder.withDrawableHeader(getResources().getString(R.string.buy_this_bundle), R.drawable.bundle_dialog_header_background);
            builder.withPadding(0, 0, 0, 0);
            builder.withFooterButtonTextView(R.layout.bundle_dialog_buy, new ThreePartPopupDialogBuilder.DialogOnClickListener<ModelDrivenListView<StoreCommodity>>() {
                @Override
                public void onClick(View view, ThreePartPopupDialogBuilder.ThreePartDialogInterface<ModelDrivenListView<StoreCommodity>> tpdi) {
                    tpdi.dismiss();
                    purchaseCommodity(commodity);
                }
            });
            builder.setBackground(R.drawable.bundle_dialog_background);
            builder.show();
        } catch (BaseFragment.FragmentException e) {
            Timber.e(e, "Checked activity barfed");
        }
    }

    /**
     * Keeps commodities that are purchasable and are either not on sale, on sale without metadata
     * or an expiration date, or on sale with an expiration time still in the future, so an expired
     * sale item drops out.
     */
    private void filterAndNotify() {
        List<StoreCommodity> filtered = FP.filter(new Predicate<StoreCommodity>() {
            @Override public boolean apply(StoreCommodity commodity) {
                return commodity.isPurchasable()
                        && (!commodity.isOnSale()
                            || (commodity.getCommodityMetaData() == null || commodity.getCommodityMetaData().getExpirationDate() == null
                                || commodity.getExpirationTime() > System.currentTimeMillis()));
            }
        }, commodities);

        // The filtered list is built before commodities is cleared; the shared list is rewritten
        // only while an adapter exists, and the adapter is then told to redraw.
        if (adapter != null) {
            commodities.clear();
            commodities.addAll(filtered);
            adapter.notifyDataSetChanged();
        }
    }
}
