/*
 * Acts as a pressable RelativeLayout whose pressed and unpressed backgrounds are set on it and
 * read back by ShiftingContentOnTouchListener through the ShiftingBackgroundView interface. The
 * constructors hand the XML attributes to that listener so it can be set up. Changing the
 * background resource passes the view back to the listener. When the view is disabled, both
 * getters return a gray copy of the stored drawable, so the stored drawables keep their color.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ComplexShiftingButtonLayout extends RelativeLayout implements ShiftingContentOnTouchListener.ShiftingBackgroundView {
        public ComplexShiftingButtonLayout(Context context, AttributeSet attrs) {
            super(context, attrs);

            // Skipped in the layout editor, where the listener is not set up.
            if( !isInEditMode() )
                ShiftingContentOnTouchListener.readAttributesAndSetListener(context, attrs, this);
        }

        public ComplexShiftingButtonLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);

            ShiftingContentOnTouchListener.readAttributesAndSetListener(context, attrs, this);
        }

        private Drawable unpressedDrawable;
        /**
         * When disabled, this returns a grayscale copy of the stored drawable rather than the
         * plain one.
         */
        public Drawable getUnpressedDrawable() {
            return isEnabled() ? unpressedDrawable : convertToGrayscale(unpressedDrawable);
        }

        private Drawable pressedDrawable;
        public Drawable getPressedDrawable() {
            // Works like the unpressed getter. Each call on a disabled view builds a new gray
            // copy.
            return isEnabled() ? pressedDrawable : convertToGrayscale(pressedDrawable);
        }

        @Override
        public void setBackgroundResource(int resid) {
            super.setBackgroundResource(resid);
            // The background is set first, so the listener sees the new background when it is
            // called.
            ShiftingContentOnTouchListener.changeBackground(this);
        }

        public void setUnpressedDrawable(Drawable d) {
            unpressedDrawable = d;
        }

        public void setPressedDrawable(Drawable d) {
            pressedDrawable = d;
        }

        /**
         * Saturation 0 removes all color. The filter is set on a mutated copy of the passed
         * drawable, which is then returned; it must not be null.
         */
        protected Drawable convertToGrayscale(Drawable drawable)
        {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            Drawable.ConstantState state = drawable.getConstantState();
            // The copy is mutated so the filter does not spread to other drawables that share its
            // constant state. With no constant state, the passed drawable itself is mutated and
            // filtered.
            Drawable copy = state != null ? state.newDrawable().mutate() : drawable.mutate();
            copy.setColorFilter(new ColorMatrixColorFilter(cm));
            return copy;
        }
}
