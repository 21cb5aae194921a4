package com.renvifen.core.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * This version works with a LinearLayout which can contain other views -- typically a layout plus
 * an image plus text, or whatever. We expect the top-level ViewGroup to be enabled and disabled,
 * not the things inside
 */
public class ComplexShiftingButtonLinearLayout extends LinearLayout implements ShiftingContentOnTouchListener.ShiftingBackgroundView {
    /**
     * Only the attribute-set constructor exists, so this view is built from XML; the listener is
     * skipped in edit mode.
     */
    public ComplexShiftingButtonLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        if( !isInEditMode() )
            ShiftingContentOnTouchListener.readAttributesAndSetListener(context, attrs, this);
    }

    private Drawable unpressedDrawable;
    @Override
    public Drawable getUnpressedDrawable() {
        // A disabled view gets a copy of the stored drawable with a grayscale filter.
        return isEnabled() ? unpressedDrawable : convertToGrayscale(unpressedDrawable);
    }

    private Drawable pressedDrawable;
    @Override
    public Drawable getPressedDrawable() {
        return isEnabled() ? pressedDrawable : convertToGrayscale(pressedDrawable);
    }

    /**
     * This is the API 16 entry point; setBackgroundDrawable below covers older releases. Each
     * background setter reports to ShiftingContentOnTouchListener after super has applied the
     * change.
     */
    @TargetApi(16)
    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        ShiftingContentOnTouchListener.changeBackground(this);
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        ShiftingContentOnTouchListener.changeBackground(this);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        ShiftingContentOnTouchListener.changeBackground(this);
    }

    public void setUnpressedDrawable(Drawable d) {
        unpressedDrawable = d;
    }

    public void setPressedDrawable(Drawable d) {
        pressedDrawable = d;
    }

    /**
     * Saturation 0 drains all color. The filter goes on a copy of the passed drawable when one can
     * be made, and the passed drawable must not be null.
     */
    protected Drawable convertToGrayscale(Drawable drawable)
    {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        Drawable.ConstantState state = drawable.getConstantState();
        Drawable copy = state != null ? state.newDrawable(getResources()).mutate() : drawable;
        copy.setColorFilter(new ColorMatrixColorFilter(cm));
        return copy;
    }
}
