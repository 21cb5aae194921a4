/*
 * Shows text in one bold font that is read from the app's assets the first time any instance needs
 * it and then shared by every later instance. Each constructor runs the parent setup, loads the
 * font if needed, then applies it. In the layout editor nothing is loaded, and the two-argument
 * setTypeface override drops calls with a null typeface, so the existing typeface stays in place.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.renvifen.core.R;

/**
 * A scaling TextView that shows up with a yummy and delicious bold font
 */
public class BoldFontScalingTextView extends ScalingTextView {
    /**
     * Static, so every instance shares one copy. It stays null until a view is built outside edit
     * mode.
     */
    private static Typeface font;

    public BoldFontScalingTextView(Context context) {
        super(context);
        loadFont(context);
        setTypeface(font);
    }
    public BoldFontScalingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFont(context);
        setTypeface(font);
    }
    public BoldFontScalingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadFont(context);
        setTypeface(font);
    }

    private void loadFont(Context context) {
        if( isInEditMode() ) return; // fonts are not loaded in edit mode
        // Only the first view built outside edit mode reads the asset, using the filename held in
        // the default_font_bold string resource.
        if( font == null ) {
            font = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.default_font_bold));
        }
    }

    /**
     * Calls with a null typeface, or any call while in edit mode, are dropped rather than passed
     * to the parent.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {
        if( tf != null && !isInEditMode() )
            super.setTypeface(tf, style);
    }
}
