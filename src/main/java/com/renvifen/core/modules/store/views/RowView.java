/*
 * Renders one store commodity as a list row with left text, right text, an image, a price label
 * inside a shifting purchase button and an optional preview button. setModel either builds a
 * styled footer row for the footer SKU, or resets the row, hides parts by variant and passes the
 * commodity to the base class. The stored variant then decides how setQuantity styles the quantity
 * text. Text comes from TitleSubtitle values that get paired spans applied before they are set on
 * the TextViews. RowViewProvider creates and recycles these rows, picks layouts through the
 * application's store commodity parser and calls resetView on reuse.
 */
package com.renvifen.core.modules.store.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.viewutils.providers.ModelDrivenPopulatableProvider;
import com.squareup.picasso.Picasso;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.store.StoreCommodityView;
import com.renvifen.core.modules.store.StoreFragment;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.purchasing.api.TitleSubtitleStyle;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.ComplexShiftingButtonLinearLayout;

public class RowView extends StoreCommodityView {
    private static final String TAG = RowView.class.getCanonicalName();
    /**
     * Row variant codes matched against StoreCommodity.getRowVariant(); any other value takes the
     * normal right-text styling path.
     */
    public static final int VARIANT_NORMAL = 1;
    public static final int VARIANT_CENTER_TEXT = 2;
    public static final int VARIANT_CENTER_TEXT_BLUE_BOLD = 3;

    protected TextView leftText;
    protected TextView rightText;
    protected ImageView imageView;
    protected ComplexShiftingButtonLinearLayout shiftingButton;
    protected TextView priceButton;
    protected ImageView previewButton;

    public RowView(Context context) {
        super(context);
    }

    public RowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are looked up once after inflation, and every later setter uses these
        // fields; an id missing from the row layout leaves its field null.
        leftText = (TextView) findViewById(R.id.name);
        rightText = (TextView) findViewById(R.id.quantity);
        imageView = (ImageView) findViewById(R.id.imageView);
        priceButton = (TextView) findViewById(R.id.commodityPriceButton);
        shiftingButton = (ComplexShiftingButtonLinearLayout) findViewById(R.id.shiftingButton);
        previewButton = (ImageView) findViewById(R.id.previewButton);
    }

    @Override
    public void setModel(StoreCommodity commodity) {
        // The footer SKU short-circuits the normal path: only the right text stays shown, variant
        // keeps its previous value, and neither resetView nor super.setModel runs.
        if ("FOOTER_COMMODITY_STRING".equals(commodity.getSku())) {
            setupFakeFooterItem(commodity);
            return;
        } else {
            // setQuantity branches on this field, so it has to hold the current commodity's
            // variant before any quantity is set.
            variant = commodity.getRowVariant();
        }

        // Reset first so that visibility and bold changes left by a previous model on a recycled
        // row are undone before the new variant's changes apply.
        resetView();
        setVariantSpecific(commodity);

        super.setModel(commodity);
    }

    private void setVariantSpecific(StoreCommodity commodity) {
        // A zero or negative price turns the row into a plain list entry with no price label.
        if (commodity.getPrice() <= 0) {
            asListEntry();
        }

        // Both centered variants hide the left text so that the quantity in rightText stands
        // alone.
        switch (commodity.getRowVariant()) {
            case VARIANT_CENTER_TEXT:
            case VARIANT_CENTER_TEXT_BLUE_BOLD:
                leftText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Restores the visibility that asListEntry, the centered variants and the footer setup may
     * remove, and drops the bold weight that setCenterBoldBlue sets.
     */
    public void resetView() {
        imageView.setVisibility(VISIBLE);
        priceButton.setVisibility(VISIBLE);
        leftText.setVisibility(VISIBLE);
        // Typeface.create with NORMAL keeps the current family but clears the bold style.
        rightText.setTypeface(Typeface.create(rightText.getTypeface(), Typeface.NORMAL));
    }

    @Override
    protected void setPrice(String price) {
        priceButton.setText(price);
    }


    @Override
    public View getPurchaseButton() {
        return shiftingButton;
    }

    @Override
    public void setPurchaseButtonState(PurchaseButtonState state) {
        // INVISIBLE keeps the price label's layout space. HIGHLIGHTED and DISABLED both use the
        // blue background, and DISABLED also stops clicks. Any state not listed leaves the label
        // unchanged.
        switch (state) {
            case INVISIBLE:
                priceButton.setVisibility(View.INVISIBLE);
                break;
            case HIGHLIGHTED:
                priceButton.setBackgroundResource(R.drawable.button_blue_normal);
                break;
            case DISABLED:
                priceButton.setBackgroundResource(R.drawable.button_blue_normal);
                priceButton.setClickable(false);
                break;
        }

    }

    @Override
    public void setPreviewButtonAction(OnClickListener onClickListener) {
        // A null listener hides the preview button with INVISIBLE, so the row keeps its space.
        if (onClickListener == null) {
            previewButton.setVisibility(View.INVISIBLE);
        } else {
            previewButton.setVisibility(View.VISIBLE);
            previewButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * Hides the price label and installs the current pressed drawable as pressed, unpressed and
     * background, so the shifting button looks the same whether it is touched or not.
     */
    public void asListEntry() {
        priceButton.setVisibility(View.GONE);
        Drawable pressedSelector = shiftingButton.getPressedDrawable();
        shiftingButton.setPressedDrawable(pressedSelector);
        shiftingButton.setUnpressedDrawable(pressedSelector);
        shiftingButton.setBackgroundDrawable(pressedSelector);
    }

    /**
     * Gray (83, 83, 83) text at 1.4 times size goes into the first span slot only. setRightText
     * then applies its own paired spans as well.
     */
    private void setupFakeFooterItem(StoreCommodity commodity) {
        leftText.setVisibility(View.GONE);
        priceButton.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        TitleSubtitle title = commodity.getTitle();
        title.applySpan(new ForegroundColorSpan(Color.rgb(83, 83, 83)), null);
        title.applySpan(new RelativeSizeSpan(1.4f), null);
        setRightText(title);
    }

    @Override
    public void setTitle(TitleSubtitle title) {
        setLeftText(title);
    }

    @Override
    public void setQuantity(TitleSubtitle quantity) {
        // For the WORDWARS game config the quantity is upper-cased before any styling.
        if (Config.GAME == Enums.Games.WORDWARS) {
            quantity.toUppercase();
        }

        // Branches on the stored variant field, not on the current model, so setModel must assign
        // it first.
        if (variant == VARIANT_CENTER_TEXT) {
            setCenterText(quantity);
        } else if (variant == VARIANT_CENTER_TEXT_BLUE_BOLD) {
            setCenterBoldBlue(quantity);
        } else {
            setRightText(quantity);
        }
    }

    private void setCenterBoldBlue(TitleSubtitle quantity) {
        // Paired spans make the first part 1.8x and the second 1.1x, both in the same blue. The
        // whole TextView also turns bold, which resetView later clears.
        quantity.applySpan(new RelativeSizeSpan(1.8f), new RelativeSizeSpan(1.1f));
        quantity.applySpan(new ForegroundColorSpan(Color.parseColor("#4AADF4")), new ForegroundColorSpan(Color.parseColor("#4AADF4")));
        rightText.setTypeface(null, Typeface.BOLD);
        rightText.setText(quantity.getText());
    }

    private void setCenterText(TitleSubtitle quantity) {
        // A non-bundle quantity is rebuilt through the TitleSubtitle constructor with a null
        // String before styling; a bundle is styled as given.
        if (!model.isBundle()) {
            quantity = new TitleSubtitle(quantity, (String) null);
        }

        // Green goes on the first part through the title style and on the second part through the
        // subtitle style. Sizes are 1.5x and 0.8x, and bold applies only to the first part.
        TitleSubtitleStyle titleStyle = new TitleSubtitleStyle(getColorSpan(true), null);
        TitleSubtitleStyle subtitleStyle = new TitleSubtitleStyle(null, getColorSpan(true));
        quantity.applySpan(new TitleSubtitleStyle(titleStyle, subtitleStyle));
        quantity.applySpan(new RelativeSizeSpan(1.5f), new RelativeSizeSpan(0.8f));
        quantity.applySpan(new StyleSpan(Typeface.BOLD), null);
        rightText.setText(quantity.getText());
    }

    /**
     * Selected text is green (alpha 255, RGB 96, 192, 0); unselected text is black.
     */
    public static ForegroundColorSpan getColorSpan(boolean selected) {
        int textColor = selected ? Color.argb(255, 96, 192, 0) : Color.BLACK;

        return new ForegroundColorSpan(textColor);
    }

    /**
     * Unselected text is the larger one: false gives 1.2x and true gives 1.0x. So
     * getSizeSpan(false), getSizeSpan(true) makes the first part 1.2x and the second 1.0x.
     */
    public static RelativeSizeSpan getSizeSpan(boolean selected) {
        float textSize = selected ? 1.0f : 1.2f;

        return new RelativeSizeSpan(textSize);
    }

    /**
     * Inflates the model's row layout without attaching it to parent, then records the layout id
     * and the variant on the view.
     */
    public static RowView inflate(LayoutInflater layoutInflater, ViewGroup parent, StoreCommodity model) {
        int layout = model.getRowLayout();
        RowView view = (RowView) layoutInflater.inflate(layout, parent, false);
        view.setLayout(layout);
        view.setVariant(model.getRowVariant());
        return view;
    }

    /**
     * First part: green, 1.2x, bold. Second part: black, 1.0x, no style span.
     */
    public void setLeftText(TitleSubtitle leftText) {
        leftText.applySpan(getColorSpan(true), getColorSpan(false));
        leftText.applySpan(getSizeSpan(false), getSizeSpan(true));
        leftText.applySpan(new StyleSpan(Typeface.BOLD), null);
        this.leftText.setText(leftText.getText());
    }

    /**
     * Swaps setLeftText's colors: the first part is black at 1.2x, and the second part is green at
     * 1.0x and bold.
     */
    public void setRightText(TitleSubtitle rightText) {
        rightText.applySpan(getColorSpan(false), getColorSpan(true));
        rightText.applySpan(getSizeSpan(false), getSizeSpan(true));
        rightText.applySpan(null, new StyleSpan(Typeface.BOLD));
        this.rightText.setText(rightText.getText());
    }

    /**
     * The CharSequence overloads set text as given, with no spans added.
     */
    public void setLeftText(CharSequence left) {
        this.leftText.setText(left);
    }

    public void setRightText(CharSequence right) {
        this.rightText.setText(right);
    }

    @Override
    public void setImage(Drawable image) {
        imageView.setImageDrawable(image);
    }

    @Override
    public void setImage(String url) {
        // Picasso loads the URL asynchronously into imageView, so the image may appear after this
        // call returns.
        Picasso.with(getContext()).load(url).into(imageView);
    }

    public void setPrice(CharSequence price) {
        priceButton.setText(price);
    }

    /**
     * These overrides ignore banner, gift and expiration updates and leave the row untouched.
     */
    @Override
    public void setTextBanner(boolean visible, CharSequence label) {
        //DO NOTHING
    }

    @Override
    public void setSaleBanner(boolean visible) {
        //DO NOTHING
    }

    @Override
    public void setDiscountBanner(boolean visible, CharSequence discount) {
        //DO NOTHING
    }

    @Override
    protected void setGiftVisibility(int visibility) {
        //DO NOTHING
    }

    @Override
    public void setExpirationDate(boolean isRedemption) {
        //DO NOTHING
    }

    @Override
    public void setGiftQuantity(int giftQuantity) {

    }

    @Override
    public void setGiftButtonListener(View.OnClickListener clickListener) {

    }

    /**
     * Supplies RowView instances to the viewutils provider. It chooses each model's layout through
     * the parser, attaches the optional StoreFragment after inflation and resets recycled rows.
     */
    public static class RowViewProvider extends ModelDrivenPopulatableProvider<StoreCommodity, RowView> {
        private StoreFragment storeFragment;

        public RowViewProvider() {
        }

        public RowViewProvider(StoreFragment storeFragment) {
            this.storeFragment = storeFragment;
        }

        @Override
        protected RowView inflate(LayoutInflater layoutInflater, ViewGroup parent, StoreCommodity model) {
            RowView view = super.inflate(layoutInflater, parent, model);
            // The no-arg constructor leaves storeFragment null, so the views it inflates get no
            // fragment.
            if (storeFragment != null) {
                view.setStoreFragment(storeFragment);
            }
            return view;
        }

        @Override
        public RowView reset(RowView view) {
            // A recycled row has its variant styling undone before it is populated with another
            // model.
            view.resetView();
            return view;
        }

        @Override
        protected int[] defineLayouts() {
            // The two built-in row layouts come first, followed by any row layouts the parser
            // defines.
            return Utils.concat(new int[]{R.layout.store_commodity_row, R.layout.store_commodity_row_no_image}, Application.getInstance().getStoreCommodityParser().getRowLayouts());
        }

        @Override
        public int getLayout(StoreCommodity model) {
            return Application.getInstance().getStoreCommodityParser().getRowLayout(model);
        }
    }

}
