/*
 * Sets a TextView's typeface from a font family named in the XML "font" attribute and the standard
 * textStyle attribute. The families come from the custom_android_fonts string array, which is
 * parsed once into a static map the first time a view is built. Each family loads its per-style
 * Typeface from assets only when first asked and then keeps it. An unknown or missing family falls
 * back to the first family in the array. Once the table is loaded, the two-argument setTypeface
 * override replaces the typeface it is given with the default family's face for the requested
 * style.
 */
package com.renvifen.core.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.R;

import java.util.HashMap;

public class FontTextView extends TextView {
    private final static String TAG = FontTextView.class.getCanonicalName();

    /**
     * Holds four asset filenames and caches the Typeface made from each. Each style is read from
     * assets at most once per family.
     */
    private static class CustomAndroidFont {
        private String normalFontFilename;
        private String italicFontFilename;
        private String boldFontFilename;
        private String boldItalicFontFilename;

        private Typeface normalTypeface = null;
        private Typeface italicTypeface = null;
        private Typeface boldTypeface = null;
        private Typeface boldItalicTypeface = null;

        public CustomAndroidFont(String normalFontFilename, String italicFontFilename,
                String boldFontFilename, String boldItalicFontFilename)
        {
            this.normalFontFilename = normalFontFilename;
            this.italicFontFilename = italicFontFilename;
            this.boldFontFilename = boldFontFilename;
            this.boldItalicFontFilename = boldItalicFontFilename;
        }

        /**
         * Any style other than ITALIC, BOLD or BOLD_ITALIC gets the normal face.
         */
        public Typeface typefaceForTextStyle(Context context, int textStyle) {
            switch (textStyle) {
                case Typeface.ITALIC:
                    if (italicTypeface == null) {
                        italicTypeface = Typeface.createFromAsset(context.getAssets(), italicFontFilename);
                    }
                    return italicTypeface;

                case Typeface.BOLD:
                    if (boldTypeface == null) {
                        boldTypeface = Typeface.createFromAsset(context.getAssets(), boldFontFilename);
                    }
                    return boldTypeface;

                case Typeface.BOLD_ITALIC:
                    if (boldItalicTypeface == null) {
                        boldItalicTypeface = Typeface.createFromAsset(context.getAssets(), boldItalicFontFilename);
                    }
                    return boldItalicTypeface;

                default:
                    if (normalTypeface == null) {
                        normalTypeface = Typeface.createFromAsset(context.getAssets(), normalFontFilename);
                    }
                    return normalTypeface;
            }
        }
    }

    /**
     * Stays null until the first lookup. After that it is filled once and shared by all instances.
     */
    private static HashMap<String, CustomAndroidFont> fromFontFamilyToCustomAndroidFont = null;
    private static CustomAndroidFont defaultCustomAndroidFont = null;

    private static void loadCustomAndroidFonts(Context context) {
        // The array is read in groups of five: family, normal, bold, italic, bold-italic. Bold
        // comes before italic here, while the constructor takes italic first, so the arguments are
        // reordered below. The length must be a multiple of five.
        fromFontFamilyToCustomAndroidFont = new HashMap<String, CustomAndroidFont>();
        String[] customAndroidFontNames = context.getResources().getStringArray(R.array.custom_android_fonts);
        for (int i = 0; i < customAndroidFontNames.length;) {
            String fontFamilyName = customAndroidFontNames[i++];
            String normalFontFilename = customAndroidFontNames[i++];
            String boldFontFilename = customAndroidFontNames[i++];
            String italicFontFilename = customAndroidFontNames[i++];
            String boldItalicFontFilename = customAndroidFontNames[i++];

            CustomAndroidFont customAndroidFont = new CustomAndroidFont(normalFontFilename, italicFontFilename, boldFontFilename, boldItalicFontFilename);
            fromFontFamilyToCustomAndroidFont.put(fontFamilyName, customAndroidFont);

            // Only the first family in the array becomes the default, because the field is never
            // reset.
            if( defaultCustomAndroidFont == null ) {
                defaultCustomAndroidFont = customAndroidFont;
            }
        }
    }

    private static CustomAndroidFont customAndroidFontFromFontFamily(Context context, String fontFamilyName) {
        if (fromFontFamilyToCustomAndroidFont == null) {
            loadCustomAndroidFonts(context);
        }

        CustomAndroidFont customAndroidFont = fromFontFamilyToCustomAndroidFont.get(fontFamilyName);
        // A null family name, used when there are no attributes, also gets the default family.
        return customAndroidFont != null ? customAndroidFont : defaultCustomAndroidFont;
    }

    private static Typeface typefaceFromAttributeSet(Context context, AttributeSet attrs) {
        int textStyle = 0;
        String fontFamilyName = null;

        if (attrs != null) {
            // The family is read through its styleable; the style is read on its own, so index 0
            // is that attribute. Without attributes the family is null and the style normal.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
            fontFamilyName = a.getString(R.styleable.FontTextView_font);
            a.recycle();

            a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.textStyle });
            // textStyle is a flag value: 1 is bold, 2 is italic and 3 is both. These match the
            // Typeface constants that the switch tests.
            textStyle = a.getInt(0, Typeface.NORMAL);
            a.recycle();
        }

        CustomAndroidFont customAndroidFont = customAndroidFontFromFontFamily(context, fontFamilyName);
        return customAndroidFont.typefaceForTextStyle(context, textStyle);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // In the layout editor, fonts are not loaded and the parent's typeface is kept.
        if (isInEditMode()) return;
        Typeface typeface = typefaceFromAttributeSet(context, attrs);
        setTypeface(typeface);
    }

    public FontTextView(Context context) {
        super(context);
        initialize(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    // Use the font defined by the default custom android font that matches the style passed in
    @Override
    public void setTypeface(Typeface tf, int style) {
        // The application context is used to open the assets, because this method has no context
        // of its own. Before any font table has loaded, tf is passed through unchanged.
        Typeface newTf = defaultCustomAndroidFont != null ?
            defaultCustomAndroidFont.typefaceForTextStyle(Application.getContext(), style) :
            tf;
        super.setTypeface(newTf, style);
    }

}
