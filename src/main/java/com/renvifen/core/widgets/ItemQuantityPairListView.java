/*
 * Builds a row of item-and-quantity views inside a LinearLayout from a list of drawable and count
 * pairs. setItemQuantityPairList clears the children, turns each pair into a view through
 * itemQuantityPairToViewFunction, and adds the results with equal weight. The function hands each
 * pair to the current LayoutStyle, whose strategy object decides whether the count sits as a
 * bubble over a corner of the image or as a line of text below it. The style is read only while
 * the list is being set, so setLayoutStyle must come first; changing it later leaves existing
 * children as they are.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.util.Utils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ItemQuantityPairListView extends LinearLayout {
    private static final String TAG = ItemQuantityPairListView.class.getCanonicalName();
    /**
     * Kept from the constructor because the mapping function builds child views with it.
     */
    private Context context;
    /**
     * UPPER_RIGHT applies when setLayoutStyle is never called.
     */
    private LayoutStyle layoutStyle = LayoutStyle.UPPER_RIGHT;

    /**
     * As an anonymous inner class it reads layoutStyle and context at each call, so the style
     * current at mapping time is the one used.
     */
    private
    @NotNull
    Function<Pair<Drawable, Integer>, View> itemQuantityPairToViewFunction = new Function<Pair<Drawable, Integer>, View>() {
        @Override
        public View evaluate(@NotNull Pair<Drawable, Integer> drawableIntegerPair) {
            // Pair.second is unboxed to int here, so a pair with a null count throws
            // NullPointerException; a null drawable is passed on to the strategy as is.
            return layoutStyle.createView(context, drawableIntegerPair.first, drawableIntegerPair.second);
        }
    };

    public ItemQuantityPairListView(Context context) {
        super(context);
        this.context = context;
    }

    public ItemQuantityPairListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Set this to change the item quantity pair layout
     *
     * @param layoutStyle
     */
    public void setLayoutStyle(@NotNull LayoutStyle layoutStyle) {
        this.layoutStyle = layoutStyle;
    }

    /**
     * Replaces rather than appends: removeAllViews drops every earlier child, so calling twice
     * with a three-pair list leaves three views, not six, and an empty list leaves the layout
     * empty.
     */
    public void setItemQuantityPairList(List<Pair<Drawable, Integer>> itemQuantityList) {
        removeAllViews();

        // Each pair becomes one child view built by the current style's strategy.
        final List<View> viewList = FP.map(itemQuantityPairToViewFunction, itemQuantityList);

        // Weight 1 with MATCH_PARENT on both axes gives each child an equal share along the
        // layout's orientation, e.g. four pairs get a quarter each; the same params object is
        // passed for every child.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        for (View view : viewList) {
            addView(view, layoutParams);
        }
    }

    /**
     * Each constant wraps one strategy instance and createView forwards to it, so a new style
     * needs a strategy class plus a constant.
     */
    public static enum LayoutStyle {
        UPPER_LEFT(new UpperLeftItemQuantityPairLayoutStrategy()),
        UPPER_RIGHT(new UpperRightItemQuantityPairLayoutStrategy()),
        /**
         * BELOW_PLUS prefixes the count with "+" and BELOW_X with "x"; the two upper styles show
         * the bare number.
         */
        BELOW_PLUS(new BelowItemQuantityPairLayoutStrategy()),
        BELOW_X(new BelowXItemQuantityPairLayoutStrategy());

        /**
         * Contract each style fulfils: return a new container holding one pair's item image and
         * its count.
         */
        protected interface ItemQuantityPairLayoutStrategy {
            View getViewForItemAndQuantity(Context context, Drawable itemDrawable, int quantity);
        }

        /**
         * Centers the image in a RelativeLayout and pins a bubble-backed count to the image's
         * top-right corner, inset by the side and top margin dimensions.
         */
        static class UpperRightItemQuantityPairLayoutStrategy implements ItemQuantityPairLayoutStrategy {
            @Override
            public View getViewForItemAndQuantity(Context context, Drawable itemDrawable, int quantity) {
                final RelativeLayout relativeLayout = new RelativeLayout(context);
                final ImageView imageView = createImageViewWithDrawable(context, itemDrawable);
                // The ALIGN_RIGHT and ALIGN_TOP rules below need an id to reference the image; 1
                // only has to be unique inside this newly made RelativeLayout.
                imageView.setId(ITEM_IMAGE_VIEW_ID);
                final RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                imageViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                relativeLayout.addView(imageView, imageViewLayoutParams);

                final TextView textView = createTextViewWithQuantity(context, quantity, "");
                // Colors and dimensions come from the application context's resources, not from
                // the context passed in.
                int textColor = Application.getContext().getResources().getColor(UPPER_TEXT_COLOR_RES_ID);
                textView.setTextColor(textColor);
                textView.setPadding(Utils.pixelsFromDp(UPPER_TEXT_SIDE_PADDING), 0, Utils.pixelsFromDp(UPPER_TEXT_SIDE_PADDING), 0);
                textView.setBackgroundResource(BUBBLE_BACKGROUND_RES_ID);
                // Width wraps the text; height is the value of Utils.pixelsFromDp for
                // UPPER_TEXT_VIEW_HEIGHT.
                RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.pixelsFromDp(UPPER_TEXT_VIEW_HEIGHT));

                // getDimension returns a float pixel size and the cast truncates it, so 7.8
                // becomes 7.
                int topMargin = (int) Application.getContext().getResources().getDimension(UPPER_TOP_MARGIN_RES_ID);
                int sideMargin = (int) Application.getContext().getResources().getDimension(UPPER_SIDE_MARGIN_RES_ID);

                textViewLayoutParams.rightMargin = sideMargin;
                textViewLayoutParams.topMargin = topMargin;
                // Aligning to the image's right and top edges, then adding a right and top margin,
                // moves the bubble inward from that corner.
                textViewLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, imageView.getId());
                textViewLayoutParams.addRule(RelativeLayout.ALIGN_TOP, imageView.getId());
                // Added after the image, so it is drawn on top of it.
                relativeLayout.addView(textView, textViewLayoutParams);

                return relativeLayout;
            }
        }

        /**
         * Stacks the image above a "+N" label in a vertical LinearLayout.
         */
        static class BelowItemQuantityPairLayoutStrategy implements ItemQuantityPairLayoutStrategy {
            @Override
            public View getViewForItemAndQuantity(Context context, Drawable itemDrawable, int quantity) {
                final LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                final ImageView imageView = createImageViewWithDrawable(context, itemDrawable);
                // Height 0 lets the weights split the height: image 11 and text 5 out of 16, e.g.
                // 160 px gives a 110 px image and 50 px of text.
                final LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, IMAGE_VIEW_WEIGHT);
                linearLayout.addView(imageView, imageViewLayoutParams);

                final TextView textView = createTextViewWithQuantity(context, quantity, "+");
                int textColor = Application.getContext().getResources().getColor(BOTTOM_TEXT_COLOR_RES_ID);
                textView.setTextColor(textColor);
                final LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, TEXT_VIEW_WEIGHT);
                linearLayout.addView(textView, textViewLayoutParams);
                return linearLayout;
            }
        }

        /**
         * Same as the plus layout, but a quantity of 3 is labelled "x3".
         */
        static class BelowXItemQuantityPairLayoutStrategy implements ItemQuantityPairLayoutStrategy {
            @Override
            public View getViewForItemAndQuantity(Context context, Drawable itemDrawable, int quantity) {
                final LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                final ImageView imageView = createImageViewWithDrawable(context, itemDrawable);
                final LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, IMAGE_VIEW_WEIGHT);
                linearLayout.addView(imageView, imageViewLayoutParams);

                final TextView textView = createTextViewWithQuantity(context, quantity, "x");
                int textColor = Application.getContext().getResources().getColor(BOTTOM_TEXT_COLOR_RES_ID);
                textView.setTextColor(textColor);
                final LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, TEXT_VIEW_WEIGHT);
                linearLayout.addView(textView, textViewLayoutParams);

                return linearLayout;
            }
        }

        /**
         * Mirror of the upper-right layout: the bubble aligns to the image's left and top edges
         * and is inset by a left margin.
         */
        static class UpperLeftItemQuantityPairLayoutStrategy implements ItemQuantityPairLayoutStrategy {
            @Override
            public View getViewForItemAndQuantity(Context context, Drawable itemDrawable, int quantity) {
                final RelativeLayout relativeLayout = new RelativeLayout(context);
                final ImageView imageView = createImageViewWithDrawable(context, itemDrawable);
                imageView.setId(ITEM_IMAGE_VIEW_ID);
                final RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                imageViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                relativeLayout.addView(imageView, imageViewLayoutParams);

                final TextView textView = createTextViewWithQuantity(context, quantity, "");
                int textColor = Application.getContext().getResources().getColor(UPPER_TEXT_COLOR_RES_ID);
                textView.setTextColor(textColor);
                textView.setPadding(Utils.pixelsFromDp(UPPER_TEXT_SIDE_PADDING), 0, Utils.pixelsFromDp(UPPER_TEXT_SIDE_PADDING), 0);
                textView.setBackgroundResource(BUBBLE_BACKGROUND_RES_ID);
                RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.pixelsFromDp(UPPER_TEXT_VIEW_HEIGHT));

                int topMargin = (int) Application.getContext().getResources().getDimension(UPPER_TOP_MARGIN_RES_ID);
                int sideMargin = (int) Application.getContext().getResources().getDimension(UPPER_SIDE_MARGIN_RES_ID);

                textViewLayoutParams.leftMargin = sideMargin;
                textViewLayoutParams.topMargin = topMargin;
                textViewLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, imageView.getId());
                textViewLayoutParams.addRule(RelativeLayout.ALIGN_TOP, imageView.getId());
                relativeLayout.addView(textView, textViewLayoutParams);

                return relativeLayout;
            }
        }

        /**
         * Shared by every view this constant creates; the strategy classes hold no fields.
         */
        private final ItemQuantityPairLayoutStrategy itemQuantityPairLayoutStrategy;

        LayoutStyle(ItemQuantityPairLayoutStrategy itemQuantityPairLayoutStrategy) {
            this.itemQuantityPairLayoutStrategy = itemQuantityPairLayoutStrategy;
        }

        public View createView(Context context, Drawable itemDrawable, int quantity) {
            return itemQuantityPairLayoutStrategy.getViewForItemAndQuantity(context, itemDrawable, quantity);
        }

        /**
         * Only the ratio matters: a below-style cell gives the image 11/16 and the text 5/16 of
         * its height.
         */
        private static final int IMAGE_VIEW_WEIGHT = 11;
        private static final int TEXT_VIEW_WEIGHT = 5;

        /**
         * Passed through Utils.pixelsFromDp before being used as padding or height.
         */
        private static final int UPPER_TEXT_SIDE_PADDING = 5;
        private static final int UPPER_TEXT_VIEW_HEIGHT = 20;
        private static final int ITEM_IMAGE_VIEW_ID = 1;

        private static final int BUBBLE_BACKGROUND_RES_ID = R.drawable.store_commodity_quantity_list_inventory_quantity_text_view_background;
        private static final int UPPER_TOP_MARGIN_RES_ID = R.dimen.item_quantity_pair_list_view_upper_text_top_margin;
        private static final int UPPER_SIDE_MARGIN_RES_ID = R.dimen.item_quantity_pair_list_view_upper_text_side_margin;

        private static final int UPPER_TEXT_COLOR_RES_ID = R.color.item_quantity_pair_list_view_upper_text_color;
        private static final int BOTTOM_TEXT_COLOR_RES_ID = R.color.item_quantity_pair_list_view_bottom_text_color;

        /**
         * Sets only the drawable; the size comes from the layout params each strategy adds.
         */
        private static ImageView createImageViewWithDrawable(Context context, Drawable drawable) {
            final ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(drawable);
            return imageView;
        }

        /**
         * Builds the label by string concatenation, so symbol "x" with quantity 12 gives "x12", an
         * empty symbol gives "12", and "+" with -3 gives "+-3".
         */
        private static TextView createTextViewWithQuantity(Context context, int quantity, String symbol) {
            final TextView textView = new ScalingTextView(context);
            textView.setText(symbol + quantity);
            textView.setGravity(Gravity.CENTER);
            return textView;
        }


    }

}
