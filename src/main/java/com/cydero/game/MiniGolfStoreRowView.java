/*
 * Store row for one commodity. It restyles itself while the commodity is on sale and shows a live
 * countdown to the end of the sale. While on sale it subscribes to the core event bus, and each
 * TickEvent calls tick with the current time, which rewrites the countdown and disables both
 * buttons once the expiration time has passed. The registered flag records the subscription; it is
 * set by onAttachedToWindow or setExpirationDate and cleared on detach. The views looked up in
 * onFinishInflate must exist before the sale setters or tick run.
 */
package com.cydero.game;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.core.EventBusCallable;
import com.cydero.minigolf.free.R;
import com.cydero.utils.io.StringUtils;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.modules.store.views.RowView;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.util.TickEvent;

public class MiniGolfStoreRowView extends RowView {

    private static final String TAG = MiniGolfStoreRowView.class.getCanonicalName();
    private ImageView saleBanner;
    private TextView saleText;
    private LinearLayout saleLayer, commodityText;
    private TextView expirationDate;
    /**
     * True once a subscription attempt was made for this attachment; reset on inflate and on
     * detach.
     */
    private boolean registered;
    private RelativeLayout itemImage;

    public MiniGolfStoreRowView(Context context) {
        super(context);
    }

    public MiniGolfStoreRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiniGolfStoreRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        saleBanner = (ImageView) findViewById(R.id.saleBannerRow);
        saleText = (TextView) findViewById(R.id.saleText);
        saleLayer = (LinearLayout) findViewById(R.id.commoditySaleLayer);
        commodityText = (LinearLayout) findViewById(R.id.store_commodity_text);
        expirationDate = (TextView) findViewById(R.id.saleExpirationTime);
        itemImage = (RelativeLayout) findViewById(R.id.store_commodity_image);
        registered = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detach always unsubscribes, whatever the flag says, so a detached row gets no more
        // ticks.
        unregisterForEvents();
        registered = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribes on attach only if a model is set and it is on sale. Any registration failure
        // is ignored, and the flag is set either way.
        if (!registered && model != null && model.isOnSale()) {
            try {
                registerForEvents();
            } catch (Exception e) {/*don't crash over this*/}
            registered = true;
        }
    }

    @Override
    public void setLeftText(TitleSubtitle titleSubtitle) {
        // The subtitle is shown on the left
        CharSequence leftTextToSet =  titleSubtitle.getText(1);
        leftText.setText(leftTextToSet);
    }

    @Override
    public void setRightText(TitleSubtitle titleSubtitle) {
        // Right text is always bold, whether or not it ends up hidden.
        rightText.setTypeface(Typeface.DEFAULT_BOLD);
        // Courses that are not bundles hide the quantity text entirely.
        if (model.getCategoryKey().equals(CommodityCategoryKey.Courses) && !model.isBundle()) {
            rightText.setVisibility(View.GONE);
        } else {
            rightText.setVisibility(View.VISIBLE);
            // The second text has "Bonus:" replaced by "+", so "Bonus: 50" becomes "+ 50".
            rightText.setText(titleSubtitle.getText(1).toString().replace("Bonus:", "+"));
            // Bundles get their own quantity color, and setSaleBanner keeps that color when the
            // row is not on sale.
            if (model.isBundle())
                rightText.setTextColor(getResources().getColor(com.renvifen.core.R.color.storeBundleQuantityTextColor));
        }
    }

    @Override
    public void setSaleBanner(boolean isOnSale) {
        // On sale, the row uses top-corners-only backgrounds and sale colors, and shows the banner
        // and sale layer; otherwise it uses the normal backgrounds and colors and hides both.
        if (isOnSale) {
            // View.setBackground exists only from API 16, so older devices use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                shiftingButton.setBackground(getResources().getDrawable(R.drawable.iap_background_top_corners_only));
                itemImage.setBackground(getResources().getDrawable(R.drawable.iap_image_background_top_left_corner_only));
            } else {
                shiftingButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.iap_background_top_corners_only));
                itemImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.iap_image_background_top_left_corner_only));
            }
            leftText.setTextColor(getResources().getColor(R.color.store_row_sale_name_text_color));
            rightText.setTextColor(getResources().getColor(R.color.store_row_sale_quantity_text_color));
            saleBanner.setVisibility(View.VISIBLE);
            saleLayer.setVisibility(View.VISIBLE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                shiftingButton.setBackground(getResources().getDrawable(com.renvifen.core.R.drawable.iap_row_states));
                itemImage.setBackground(getResources().getDrawable(R.drawable.iap_image_background));
            } else {
                shiftingButton.setBackgroundDrawable(getResources().getDrawable(com.renvifen.core.R.drawable.iap_row_states));
                itemImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.iap_image_background));
            }
            leftText.setTextColor(getResources().getColor(R.color.store_row_name_text_color));
            if (!model.isBundle())
                rightText.setTextColor(getResources().getColor(R.color.store_row_quantity_text_color));
            saleBanner.setVisibility(View.GONE);
            saleLayer.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTextBanner(boolean mostPopular, CharSequence headline) {
        // The headline is shown in the sale text only when the row is flagged most popular;
        // otherwise the text is hidden.
        if(mostPopular) {
            saleText.setText(headline);
            saleText.setVisibility(VISIBLE);
        } else {
            saleText.setVisibility(GONE);
        }
    }

    @Override
    public void setExpirationDate(boolean isOnSale) {
        // On sale, subscribes for ticks if not already subscribed and shows the expiration field.
        // Off sale, it hides the field and makes both buttons clickable again.
        if (isOnSale) {
            if (!registered) {
                try {
                    registerForEvents();
                } catch (Exception e) {/*don't crash over this*/}
                registered = true;
            }
            expirationDate.setVisibility(VISIBLE);
            // An already expired sale is marked and its buttons disabled at once; an active sale
            // gets its countdown on the next tick.
            if (model.getExpirationTime() < System.currentTimeMillis()) {
                    expirationDate.setText(getResources().getString(com.renvifen.core.R.string.expired).toUpperCase());
                    shiftingButton.setClickable(false);
                    previewButton.setClickable(false);
            }
        }
        else {
            expirationDate.setVisibility(GONE);
            shiftingButton.setClickable(true);
            previewButton.setClickable(true);
        }
    }



    @Override
    public void tick(long timestamp) {
        if (model.isOnSale()) {
            long diff = model.getExpirationTime() - timestamp;
            // A diff of exactly 0 counts as expired.
            if (diff > 0) {

                SpannableString s = StringUtils.applySpans(DateUtils.formatElapsedTime(diff / 1000), new StyleSpan(Typeface.NORMAL));
                expirationDate.setText(TextUtils.expandTemplate(getResources().getString(com.renvifen.core.R.string.sale_in), s));
                shiftingButton.setClickable(true);
                previewButton.setClickable(true);
            } else {
                expirationDate.setText(getResources().getString(com.renvifen.core.R.string.expired).toUpperCase());
                shiftingButton.setClickable(false);
                previewButton.setClickable(false);
            }
        }
    }

    @EventBusCallable
    public void onEventMainThread(TickEvent event) {
        tick(System.currentTimeMillis());
    }

    /**
     * Uses the core Application's event bus, the same bus unregisterForEvents uses.
     */
    private void registerForEvents() {
        com.renvifen.core.Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        com.renvifen.core.Application.getEventBus().unregister(this);

    }
}
