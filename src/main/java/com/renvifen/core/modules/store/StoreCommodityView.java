/*
 * Abstract store tile that maps a StoreCommodity onto banners, title, price, image, purchase
 * state, a preview action and a gift button, leaving each visual piece to subclass setters.
 * setModel, also reached through Populatable.setItem, pushes every field in one pass and ends with
 * setUpGiftButton, which asks InventoryManager for gifts of this commodity. setStoreFragment
 * should be called before setModel, since the preview and owned-gift listeners are only attached
 * when a fragment is present.
 */
package com.renvifen.core.modules.store;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cydero.viewutils.interfaces.Actionable;
import com.cydero.viewutils.interfaces.Populatable;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.purchasing.StoreHelper;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TitleSubtitle;

import timber.log.Timber;

public abstract class StoreCommodityView extends LinearLayout implements Populatable<StoreCommodity>, Actionable {
    protected StoreCommodity model;
    protected int layout;
    protected int variant;
    /**
     * A null fragment skips the preview action and the owned-gift listener; the gift-only listener
     * checks it at click time.
     */
    private StoreFragment storeFragment;

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public int getVariant() {
        return variant;
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    public enum PurchaseButtonState {DEFAULT, DISABLED, INVISIBLE, HIGHLIGHTED}

    public StoreCommodityView(Context context) {
        super(context);
    }

    public StoreCommodityView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public StoreCommodityView(Context context, android.util.AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
    }


    public void setModel(StoreCommodity newModel) {
        this.model = newModel;


        setSaleBanner(model.isOnSale());
        // Banners are shown by condition: the text banner when banner text exists, and the
        // discount banner when getIncrease is positive.
        setTextBanner(model.getBannerText() != null, model.getBannerText());
        setDiscountBanner(model.getIncrease() > 0, model.getIncreaseText());
        // The expiration date appears only for an on-sale item whose metadata has an expiration
        // date; null metadata hides it instead of throwing.
        setExpirationDate(model.isOnSale() && model.getCommodityMetaData() != null && model.getCommodityMetaData().getExpirationDate() != null);
        setQuantity(model.getQuantityText());

        setTitle(model.getTitle());
        setPrice(newModel.getPurchaseButtonText());

        // The image arrives through a listener, so setImage runs whenever the model delivers the
        // drawable rather than inline here.
        model.getDrawable(new StoreCommodity.CommodityImageListener() {
            @Override
            public void onDrawableLoaded(Drawable drawable) {
                setImage(drawable);
            }
        });

        setPurchaseButtonState(model.getPurchaseButtonState());

        try {
            if (storeFragment != null) {
                // getCheckedActivity can throw FragmentException, which is logged and leaves the
                // preview action as it was.
                OnClickListener listener = model.getPreviewButtonAction(storeFragment.getCheckedActivity());

                // Bundles without their own preview action open the bundle dialog
                if(listener == null && model.isBundle()) listener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        storeFragment.displayBundleDialog(model);
                    }
                };
                // A null listener is passed through when the model gives no preview action and the
                // item is not a bundle.
                setPreviewButtonAction(listener);
            }
        } catch (BaseFragment.FragmentException e) {
            Timber.e(e, "TEXT");
        }

        setUpGiftButton(newModel);
    }


    public void tick(long millis) {

    }

    public abstract View getPurchaseButton();

    protected abstract void setGiftVisibility(int visibility);

    public abstract void setImage(Drawable bitmap);

    public abstract void setImage(String url);

    public abstract void setTextBanner(boolean visibility, CharSequence text);

    public abstract void setDiscountBanner(boolean visibility, CharSequence text);

    public abstract void setTitle(TitleSubtitle text);

    public abstract void setQuantity(TitleSubtitle text);

    public abstract void setExpirationDate(boolean visibility);

    protected abstract void setPrice(String price);

    public abstract void setPurchaseButtonState(PurchaseButtonState state);

    public abstract void setSaleBanner(boolean visibility);

    public abstract void setPreviewButtonAction(OnClickListener callback);

    /**
     * Chooses among three gift-button states from the owned gift count: hidden, buying a gift-only
     * commodity, or opening the gifting dialog.
     */
    private void setUpGiftButton(final StoreCommodity model) {
        InventoryManager inventoryManager = InventoryManager.getInstance();
        final InventoryLineItem gift = inventoryManager.getGift(model.getCommodityKey());

        setGiftQuantity(gift.getQuantity());


        // With no owned gifts, StoreHelper supplies a gift-only commodity for this model; null
        // means there is nothing to buy, so the button is hidden.
        if (gift.getQuantity() == 0) {
            final StoreCommodity giftOnlyCommodity = StoreHelper.getGiftOnlyCommodity(this.model);

            // no gifts and no gift-only commodity to buy
            if (giftOnlyCommodity == null) {
                setGiftVisibility(GONE);
            } else {
                setGiftVisibility(VISIBLE);
                setGiftButtonListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fragment is checked when the button is clicked rather than when the
                        // listener is set, so a missing fragment makes the click do nothing.
                        if (storeFragment != null) {
                            storeFragment.selectSku(giftOnlyCommodity);
                        }
                    }
                });
            }
        } else {
            // we have an actual gift
            setGiftVisibility(VISIBLE);
            // The button is already visible here, so a null fragment or a failed activity check
            // still shows it with whatever listener it had before.
            try {
                if(storeFragment != null) {
                    final BaseActivity baseActivity = storeFragment.getCheckedActivity();
                    setGiftButtonListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the gifting dialog for the owned gift line item, whose
                            // quantity caps how many contacts can be chosen.
                            new GiftingDialogBuilder(baseActivity)
                                    .withGifts(gift)
                                    .setBodyBackground(android.R.color.white)
                                    .show();
                        }
                    });
                }
            } catch (BaseFragment.FragmentException e) {
                Timber.e(e, "Checked activity failed");
            }
        }
    }

    public abstract void setGiftQuantity(int quantity);

    public abstract void setGiftButtonListener(OnClickListener listener);

    @Override
    public void setItem(StoreCommodity item) {
        setModel(item);
    }

    @Override
    public View getActionButton(int position) {
        // The position is ignored; every action position maps to the purchase button.
        return getPurchaseButton();
    }

    public void setStoreFragment(StoreFragment storeFragment) {
        this.storeFragment = storeFragment;
    }
}
