/*
 * Default display rules for store commodities: it reshapes scratcher bundles before display, picks
 * row and grid layouts, builds title and subtitle quantity text, and delivers icons through a
 * listener callback. For mixed bundles, an icon is requested for each unique credit, and once
 * every icon has arrived they are layered into one bitmap. The remaining hooks return fixed
 * answers. These are the default button state, the price as button text, a toast for unpurchasable
 * items, a preview button for scratchers only, and the default fetcher queries.
 */
package com.renvifen.core.purchasing.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.Toast;

import com.cydero.utils.io.StringUtils;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.StoreCommodityParser;
import com.renvifen.core.api.Enums;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.scratchers.ScratcherManager;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.modules.store.StoreCommodityView;
import com.renvifen.core.purchasing.CommodityFetcher;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.config.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class DefaultCommodityParser implements StoreCommodityParser {

    private final static String TAG = DefaultCommodityParser.class.getCanonicalName();

    @Override
    public StoreCommodity preProcessCommodity(StoreCommodity commodity) {
        // A scratcher bundle is collapsed into one commodity whose quantity is the sum of its
        // credits, keeping only the first credit. For example, credits of 3 and 2 give quantity 5
        // with a single credit. The changes go to the clone, not the passed commodity. An empty
        // credit list makes get(0) throw.
        if (commodity.isBundle() && commodity.getCategoryKey().equals(CommodityCategoryKey.Scratchers)) {
            try {
                StoreCommodity newCommodity = commodity.clone();
                int quantity = 0;
                for (StoreCommodity credit : commodity.getCredits()) {
                    quantity += credit.getQuantity();
                }
                newCommodity.setQuantity(quantity);
                List<StoreCommodity> newCredits = new ArrayList<>();
                newCredits.add(commodity.getCredits().get(0));
                newCommodity.setCredits(newCredits);
                return newCommodity;
            } catch (CloneNotSupportedException e) {
                // The checked clone failure is rethrown unchecked, so callers see a
                // RuntimeException.
                throw new RuntimeException(e);
            }
        }
        return commodity;
    }

    @Override
    public int getGridLayout(StoreCommodity commodity) {
        return R.layout.store_commodity_grid;
    }

    @Override
    public int getRowLayout(StoreCommodity commodity) {
        if (commodity.getCategoryKey().equals(CommodityCategoryKey.Scratchers))
            return R.layout.store_commodity_row_no_image;
        return R.layout.store_commodity_row;
    }

    @Override
    public TitleSubtitle getQuantityText(StoreCommodity commodity) {
        if(commodity.isBundle()) {
            List<StoreCommodity> credits = commodity.getCredits();
            // A two-credit bundle shows the first credit as title and the second as subtitle
            // behind the bonus prefix. Any other count shows only the first credit with the
            // generic multiple-bonus text, and an empty list throws.
            if (credits.size() == 2)
                return new TitleSubtitle(credits.get(0).getQuantityText(), credits.get(1).getQuantityText()).prependToSubtitle(Settings.getMutableString(R.string.store_commodity_bonus_prefix));
            else
                return new TitleSubtitle(commodity.getCredits().get(0).getQuantityText(), Settings.getMutableString(R.string.store_commodity_bonus_multiple));
        } else {
            CommodityCategoryKey categoryKey = commodity.getCategoryKey();
            // Currency categories show the grouped number plus the currency name that
            // Config.CURRENCY gives for that quantity.
            if(categoryKey.equals(CommodityCategoryKey.BonusRolls) || categoryKey.equals(CommodityCategoryKey.Coins))
                return new TitleSubtitle(StringUtils.formatNumber(commodity.getQuantity()), Config.CURRENCY.getName(commodity.getQuantity()));
            if (categoryKey.equals(CommodityCategoryKey.Advertisements)) {
                String title, subtitle;
                // An INVENTORY item is shown as a permanent removal; otherwise the subscription
                // length text follows the title.
                if (commodity.getItemType() == Enums.CommodityItemType.INVENTORY) {
                    title = "No Ads ";
                    subtitle = "Forever";   // TODO: This is not localized
                } else {
                    title = "No Ads for ";
                    subtitle = String.format("%s", commodity.getSubscriptionLength());
                }
                return new TitleSubtitle(title, subtitle);
            }
            if(categoryKey.equals(CommodityCategoryKey.TournamentEntries)) {
                // Zero subscription days means "Forever"; otherwise the text is "for " plus the
                // length string, since formatting with "%s" returns the string unchanged.
                String subtitle = (commodity.getSubscriptionLengthDays() == 0) ? "Forever" : String.format("%s", "for " + commodity.getSubscriptionLength());
                return new TitleSubtitle("Unlimited Entries", subtitle);
            }
            if (categoryKey.equals(CommodityCategoryKey.Scratchers)) {
                // The plural form of the scratcher word is chosen by quantity, so 1 and 5 can get
                // different wording.
                return new TitleSubtitle(commodity.getQuantity() + "", Application.getContext().getResources().getQuantityText(R.plurals.commodity_key_scratcher, commodity.getQuantity()).toString());
            }
            else {
                return new TitleSubtitle(commodity.getQuantity() + "", (String)null);
            }
        }
    }

    @Override
    public boolean getDrawable(final StoreCommodity commodity, final StoreCommodity.CommodityImageListener listener) {
        // The return value reports whether a category-specific icon was supplied. A mixed bundle
        // returns true at once even though its combined icon is delivered later through the
        // listener.
        if (commodity.isMixedBundle()) {
            getDrawableForBundle(commodity, listener);
            return true;
        }
        CommodityCategoryKey categoryKey = commodity.getCategoryKey();
        if (categoryKey.equals(CommodityCategoryKey.BonusRolls) || categoryKey.equals(CommodityCategoryKey.Coins)) {
            listener.onDrawableLoaded(getCurrencyDrawable(commodity));
            return true;
        } else if (categoryKey.equals(CommodityCategoryKey.Advertisements) || categoryKey.equals(CommodityCategoryKey.TournamentEntries)) {
            listener.onDrawableLoaded(getSubscriptionDrawable(commodity));
            return true;
        } else if (categoryKey.equals(CommodityCategoryKey.Scratchers)) {
            listener.onDrawableLoaded(getScratcherDrawable(commodity));
            return true;
        } else {
            // Unknown categories still get a callback with an empty shape so the listener is
            // always answered, but false is returned.
            listener.onDrawableLoaded(new ShapeDrawable());
            return false;
        }
    }

    private Drawable getScratcherDrawable(StoreCommodity commodity) {
        int resource;
        int quantity = commodity.getQuantity();
        // Quantity 3 or less, including zero, gives the small icon; 4 to 6 gives medium; 7 or more
        // gives large.
        if (quantity < 4)
            resource = R.drawable.iap_icon_scratcher_small;
        else if (quantity < 7)
            resource = R.drawable.iap_icon_scratcher_medium;
        else
            resource = R.drawable.iap_icon_scratcher_large;
        return Application.getContext().getResources().getDrawable(resource);
    }

    private Drawable getSubscriptionDrawable(StoreCommodity commodity) {
        int resource;
        // Zero days or a permanent INVENTORY item gives the forever icon; 30 or more days gives
        // the month icon; anything else, such as 7 days, gives the week icon.
        if(commodity.getSubscriptionLengthDays() == 0 || (commodity.getItemType() == Enums.CommodityItemType.INVENTORY)) resource = R.drawable.iap_icon_forever;
        else if (commodity.getSubscriptionLengthDays() >= 30) resource = R.drawable.iap_icon_month;
        else resource = R.drawable.iap_icon_week;
        return Application.getContext().getResources().getDrawable(resource);
    }

    protected Drawable getCurrencyDrawable(StoreCommodity commodity) {
        int resource;
        // Sort orders 0, 10, 20, 30, 40 and 50 map to the six icons in order. Any other value,
        // such as 15, falls back to the first icon.
        switch(commodity.getSortOrder()) {
            case 0:  resource = R.drawable.iap_v1_icon_00;  break;
            case 10: resource = R.drawable.iap_v1_icon_01;  break;
            case 20: resource = R.drawable.iap_v1_icon_02;  break;
            case 30: resource = R.drawable.iap_v1_icon_03;  break;
            case 40: resource = R.drawable.iap_v1_icon_04; break;
            case 50: resource = R.drawable.iap_v1_icon_05; break;
            default: resource = R.drawable.iap_v1_icon_00; break;
        }
        return Application.getContext().getResources().getDrawable(resource);
    }

    private void getDrawableForBundle(final StoreCommodity commodity, final StoreCommodity.CommodityImageListener listener) {
        // Each add on this list is synchronized; completion is detected by comparing its size with
        // the credit count.
        final List<Drawable> drawables = Collections.synchronizedList(new ArrayList<Drawable>());
        final List<StoreCommodity> credits = commodity.getUniqueCredits();

        StoreCommodity.CommodityImageListener creditImageLoader = new StoreCommodity.CommodityImageListener() {

            @Override
            public void onDrawableLoaded(Drawable drawable) {
                drawables.add(drawable);
                // The combined icon is emitted once the collected count equals the number of
                // unique credits. With no unique credits the loop below never runs, so the outer
                // listener is never called.
                if (drawables.size() == credits.size()) {
                    Drawable multiDrawable = generateMultiDrawable(drawables);
                    listener.onDrawableLoaded(multiDrawable);
                }
            }
        };

        for (StoreCommodity c : credits) {
            // This recurses through getDrawable, so a credit that is itself a mixed bundle gets
            // its own combined icon first.
            getDrawable(c, creditImageLoader);
        }
    }

    /**
     * The canvas takes the largest intrinsic width and height among the icons; if either is zero,
     * an empty shape is returned instead.
     */
    private Drawable generateMultiDrawable(List<Drawable> drawables) {
        int height = 0;
        int width = 0;

        for (Drawable drawable : drawables) {
            if (drawable.getIntrinsicHeight() > height) {
                height = drawable.getIntrinsicHeight();
            }
            if (drawable.getIntrinsicWidth() > width) {
                width = drawable.getIntrinsicWidth();
            }
        }

        if (width == 0 || height == 0) {
            return new ShapeDrawable();
        }

        // This reverses the shared list in place so the first credit's icon is drawn last and ends
        // up on top.
        Collections.reverse(drawables);
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);

        // Each icon spans the full height and half the width plus padding, shifted right by
        // padding per step. For a width of 100 and three icons, padding is 100/6 = 16. The bounds
        // then run 0–66, 16–82 and 32–98.
        int padding = width / (drawables.size() * 2);
        int l = 0, t = 0, r = (width / 2) + padding, bot = height;
        for (Drawable drawable : drawables) {
            drawable.setBounds(l, t, r, bot);
            drawable.draw(canvas);
            l+=padding;
            r+=padding;
        }

        return new BitmapDrawable(b);
    }

    @Override
    public Runnable getUnpurchaseableAction(StoreCommodity commodity, BaseFragment screen, StoreCommodity.CommodityRunnableListener commodityPurchaseAction) {
        // The commodity, screen and purchase action are ignored; the action only shows a long
        // toast.
        return new Runnable() {
            @Override
            public void run() {
                SafeToast.show(R.string.store_unpurchaseable_message, Toast.LENGTH_LONG);
            }
        };
    }

    @Override
    public StoreCommodityView.PurchaseButtonState getPurchaseButtonState(StoreCommodity commodity) {
        return StoreCommodityView.PurchaseButtonState.DEFAULT;
    }

    @Override
    public String getPurchaseButtonText(StoreCommodity commodity) {
        return commodity.getPriceText();
    }

    @Nullable
    @Override
    public View.OnClickListener getPreviewButtonAction(StoreCommodity commodity, final Activity activity) {
        // Only scratchers get a preview button; for any other category null is returned. The click
        // handler casts the activity to BaseActivity, so a different activity type would throw
        // when clicked.
        if(CommodityCategoryKey.Scratchers.equals(commodity.getCategoryKey())) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScratcherManager.getInstance().getAndShow(((BaseActivity) activity), ((BaseActivity) activity).getPurchasingManager(), "Store", true);
                }
            };
        }
        return null;
    }

    @Override
    public int[] getRowLayouts() {
        // No extra row or grid layouts are declared beyond those returned per commodity.
        return new int[0];
    }

    @Override
    public int[] getGridLayouts() {
        return new int[0];
    }

    @Override
    public int getRowVariant(StoreCommodity commodity) {
        return 1;
    }

    @Override
    public boolean isDisplayable(StoreCommodity commodity) {
        return true;
    }

    @Override
    public CommodityFetcher getDefaultStoreFetcher() {
        // The default store query covers items priced in dollars, limited to bonus rolls, coins
        // and wild tiles, that are marked displayable.
        return new CommodityFetcher()
                .withDenominations(CommodityKey.Dollar)
                .withCommodityKeys(CommodityKey.BonusRolls, CommodityKey.Coins, CommodityKey.WildTiles)
                .withDisplayable();
    }

    @Override
    public CommodityFetcher getDefaultUnityFetcher() {
        // The Unity fetcher has no filters added.
        return new CommodityFetcher();
    }


}
