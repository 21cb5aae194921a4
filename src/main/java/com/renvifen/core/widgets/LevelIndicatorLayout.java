package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.R;
import com.renvifen.core.util.Utils;

/**
 * Vertical layout holding a bar of level labels plus two triangles: one above the bar at the last
 * level and one below it at the current level.
 */
public class LevelIndicatorLayout extends LinearLayout {

    private static final int TRIANGLE_WIDTH = 40;
    private static final int TRIANGLE_HEIGHT = 40;

    /** Position of the current level, starts counting as position 1 */
    private int level = 1;

    /** The maximum of the progression */
    private int maxLevel = 10;

    /** The bar with all the levels */
    private LinearLayout levelBar;

    /** The proportion of space a non-current level should take */
    private int normalLevelWeight;

    /** The proportion of space the current level should take */
    private int currentLevelWeight;

    private Context mContext;

    /** The triangle drawn above the level bar */
    private View topTriangle;

    private View bottomTriangle;

    private AttributeSet attrs;

    public LevelIndicatorLayout(Context context) {
        super(context);
        mContext = context;
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * The orientation is not set here. drawWidget sets it when the bar is built, and attrs is kept
     * to style that bar.
     */
    public LevelIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.attrs = attrs;
    }

    /**
     * Once the layout is finished measuring we can calculate sizes
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        // By this point the children have been measured, so screen positions are valid. The old
        // triangles are removed first so repeated focus changes do not stack copies.
        super.onWindowFocusChanged(hasWindowFocus);

        // Remove the old triangles
        this.removeView(topTriangle);
        this.removeView(bottomTriangle);

        drawTriangles();
    }

    private void drawWidget() {
        // Use the given attributes to create a new LinearLayout which will represent the level bar
        levelBar = new LinearLayout(mContext, attrs);
        levelBar.setGravity(Gravity.CENTER);
        levelBar.setClipChildren(false);
        levelBar.setClipToPadding(false);
        levelBar.setBackgroundResource(R.drawable.level_indicator_standard_background);

        // The children will be stacked vertically
        this.setOrientation(LinearLayout.VERTICAL);

        // Each non-current level adds a label and then a divider, with no divider after the last
        // level. The current level adds only its label, so it has no divider on either side from
        // itself.
        for (int i = 1; i <= maxLevel; i++) {

            // Set up the text view for a level
            TextView levelTextView = new TextView(getContext());
            levelTextView.setGravity(Gravity.CENTER);

            if (i != level) {

                // Set an appropriate text
                levelTextView.setText(i + "");

                // Set a specific color for the text
                levelTextView.setTextColor(getResources().getColor(R.color.level_indicator_text_color));

                // Non-current labels take weight 1 and the current one takes weight 3. With 10
                // levels, the current label gets 3 of the 12 weight parts left after the 1 dp
                // dividers.
                LayoutParams levelTextViewParams = new LayoutParams(0, Utils.pixelsFromDp(20), 1);
                levelBar.addView(levelTextView, levelTextViewParams);

                // Only consider needs for a divider that are not for the last entry
                if (i != maxLevel) {

                    // Create a divider between two non-current levels
                    View divider = new View(getContext());
                    divider.setBackgroundColor(Color.WHITE);

                    LayoutParams dividerParams = new LayoutParams(Utils.pixelsFromDp(1), Utils.pixelsFromDp(20));

                    levelBar.addView(divider, dividerParams);
                }
            }

            else {

                // Put some text indicating what level this is
                levelTextView.setText(getResources().getString(R.string.level) + " " + i);

                // Set a specially designed background for the text view
                levelTextView.setBackgroundResource(R.drawable.level_indicator_current_level_background);

                // Set a specific color for the text
                levelTextView.setTextColor(getResources().getColor(R.color.level_indicator_text_color));

                LayoutParams levelTextViewParams = new LayoutParams(0, Utils.pixelsFromDp(20), 3);

                // The -8 px margins let the current label overlap its neighbours, and only on the
                // sides where a neighbour exists.
                if (i == 1) {
                    levelTextViewParams.setMargins(0, 0, -8, 0);
                }

                else if (i == maxLevel) {
                    levelTextViewParams.setMargins(-8, 0, 0, 0);
                }

                else {
                    levelTextViewParams.setMargins(-8, 0, -8, 0);
                }

                levelBar.addView(levelTextView, levelTextViewParams);
            }
        }

        // Add the level bar to the Linear Layout
        this.addView(levelBar);
    }

    /**
     * Draws a triangle above the level bar at the last level and one below it at the current level
     */
    public void drawTriangles() {

        // The bar is built on first use, so the triangles can be placed even if setLevel was never
        // called.
        if (null == levelBar) {
            drawWidget();
            // The new bar has no size yet, so the triangles are placed after its first layout pass.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    removeView(topTriangle);
                    removeView(bottomTriangle);
                    drawTriangles();
                }
            });
            return;
        }

        LayoutParams topArrowLayout = new LayoutParams(Utils.pixelsFromDp(TRIANGLE_WIDTH), Utils.pixelsFromDp(TRIANGLE_HEIGHT));
        LayoutParams bottomArrowLayout = new LayoutParams(Utils.pixelsFromDp(TRIANGLE_WIDTH), Utils.pixelsFromDp(TRIANGLE_HEIGHT));

        // Levels before the current one take two children each. For example, level 4 is child 6.
        // With 10 levels and level 4, the last label is child 17. When the current level is also
        // the last, child 17 is the divider just before it, and that branch adds half the current
        // label's width instead.
        View currentLevel = levelBar.getChildAt( (level - 1) * 2);
        View lastLevel = levelBar.getChildAt( (maxLevel - 1) * 2 - 1);

        int[] xyOfView = new int[2];
        int[] xyOfLayout = new int[2];
        this.getLocationOnScreen(xyOfLayout);

        // Create the new triangles
        topTriangle = new View(mContext);
        topTriangle.setBackgroundResource(R.drawable.triangle_down);
        bottomTriangle = new View(mContext);
        bottomTriangle.setBackgroundResource(R.drawable.triangle_up);

        lastLevel.getLocationOnScreen(xyOfView);

        if (level == maxLevel) {
            // The x position is relative to this layout: the label's left edge, plus half its
            // width, minus a quarter of the triangle width, minus the default side margin.
            topArrowLayout.leftMargin = (int) (xyOfView[0] - xyOfLayout[0] + currentLevel.getWidth() / 2 - Utils.pixelsFromDp(TRIANGLE_WIDTH) / 4 - getResources().getDimension(R.dimen.default_side_margin));
        }

        else {
            topArrowLayout.leftMargin = (int) (xyOfView[0] - xyOfLayout[0] + lastLevel.getWidth() / 2 - Utils.pixelsFromDp(TRIANGLE_WIDTH) / 4 - getResources().getDimension(R.dimen.default_side_margin));
        }

        // The +20 dp and -20 dp margins cancel in total height, so the triangle overlaps the bar
        // instead of pushing it down.
        topArrowLayout.topMargin = Utils.pixelsFromDp(20);
        topArrowLayout.bottomMargin = -Utils.pixelsFromDp(20);

        currentLevel.getLocationOnScreen(xyOfView);

        bottomArrowLayout.leftMargin = (int) (xyOfView[0] - xyOfLayout[0] + currentLevel.getWidth() / 2 - Utils.pixelsFromDp(TRIANGLE_WIDTH) / 4 - getResources().getDimension(R.dimen.default_side_margin));
        bottomArrowLayout.topMargin = -Utils.pixelsFromDp(20);
        bottomArrowLayout.bottomMargin = Utils.pixelsFromDp(20);

        topTriangle.setLayoutParams(topArrowLayout);
        bottomTriangle.setLayoutParams(bottomArrowLayout);

        // Index 0 places the top triangle above the bar. The bottom triangle is appended below it.
        this.addView(topTriangle, 0);
        this.addView(bottomTriangle);
    }

    public int getLevel() {
        return level;
    }

    /**
     * Rebuilds the bar right away. setMaxLevel does too once the bar exists.
     */
    public void setLevel(int level) {
        this.level = level;
        this.removeView(levelBar);
        drawWidget();
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
        if (null != levelBar) {
            this.removeView(levelBar);
            drawWidget();
        }
    }
}
