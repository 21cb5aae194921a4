/*
 * Button that takes its pressed and unpressed backgrounds from ShiftingContentOnTouchListener; it
 * only holds the two drawables that helper stores, and it re-splits them whenever its background
 * resource changes.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

public class ShiftingTextButton extends Button implements ShiftingContentOnTouchListener.ShiftingBackgroundView {
    private Drawable unpressedDrawable;
    private Drawable pressedDrawable;

    public ShiftingTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inside the layout editor the resource reading and listener setup are skipped, so both
        // drawables stay null.
        if (isInEditMode())
            return;
        ShiftingContentOnTouchListener.readAttributesAndSetListener(context, attrs, this);
    }

    public ShiftingTextButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode())
            return;
        ShiftingContentOnTouchListener.readAttributesAndSetListener(context, attrs, this);
    }

    @Override
    public Drawable getUnpressedDrawable() {
        return unpressedDrawable;
    }

    @Override
    public Drawable getPressedDrawable() {
        return pressedDrawable;
    }

    @Override
    public void setUnpressedDrawable(Drawable drawable) {
        unpressedDrawable = drawable;
    }

    @Override
    public void setPressedDrawable(Drawable drawable) {
        pressedDrawable = drawable;
    }

    /**
     * The super call must come first, because changeBackground reads the newly set background and
     * keeps its pressed and unpressed children in the fields.
     */
    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        ShiftingContentOnTouchListener.changeBackground(this);
    }
}
