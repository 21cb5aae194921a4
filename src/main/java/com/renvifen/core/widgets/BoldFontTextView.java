/*
 * Shows text in one bold font read from the app's assets, named by the default_font_bold string
 * resource. The Typeface is kept in a static field, so the asset is read once and every later view
 * reuses it. In the layout editor the font is never loaded.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvifen.core.R;

/**
 * A textview that shows up with a yummy and delicious bold font
 */
public class BoldFontTextView extends TextView {
    /**
     * Shared by all instances. It stays null in edit mode and until the first view is created.
     */
    private static Typeface font;

    public BoldFontTextView(Context context) {
        super(context);
        loadFont(context);
        setTypeface(font);
    }
    public BoldFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFont(context);
        setTypeface(font);
    }
    public BoldFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadFont(context);
        setTypeface(font);
    }

    private void loadFont(Context context) {
        if( font == null && !isInEditMode()) {
            font = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.default_font_bold));
        }
    }
}
