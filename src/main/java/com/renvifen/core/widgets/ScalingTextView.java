/*
 * Keeps the largest allowed size in maxTextSize. Every call to the setTextSize override records
 * the size it sets. On a text change or a width change, fitText measures the text starting from
 * that maximum and steps down one pixel at a time, then applies the first size that fits. fitText
 * calls super.setTextSize, so fitting never overwrites the stored maximum.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, down to MIN_TEXT_SIZE_PX, until the text fits its width.
 * The size set from XML or code is the largest it will use.
 */
public class ScalingTextView extends TextView {
    /**
     * Sizes step down in whole pixels from the maximum, and the loop stops as soon as the size is
     * no longer above this floor.
     */
    private static final float MIN_TEXT_SIZE_PX = 8f;

    private float maxTextSize;
    private final Paint measurePaint = new Paint();

    public ScalingTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public ScalingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public ScalingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // Stores the size in pixels after unit conversion, such as 14sp at a scale of 2 giving 28;
        // TextView.setTextSize(float) also passes through here with the unit SP.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before layout, getWidth is 0 and fitText returns early; the fit then happens in
        // onSizeChanged.
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change in height alone cannot change whether the text fits the width.
        if (w != oldw) {
            fitText(w);
        }
    }

    private void fitText(int viewWidth) {
        int available = viewWidth - getPaddingLeft() - getPaddingRight();
        if (available <= 0 || maxTextSize <= 0) {
            return;
        }
        String text = getText().toString();
        // Copies the view's paint so the typeface and style match, and measures on a separate
        // paint so the view's own paint is left unchanged.
        measurePaint.set(getPaint());
        float size = maxTextSize;
        measurePaint.setTextSize(size);
        // With a 20px maximum and text that never fits, sizes 20 down to 9 are measured (12 calls
        // to measureText), and the loop stops at 8.
        while (size > MIN_TEXT_SIZE_PX && measurePaint.measureText(text) > available) {
            size -= 1f;
            measurePaint.setTextSize(size);
        }
        // Calls super to skip the override, so maxTextSize keeps the requested maximum.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
