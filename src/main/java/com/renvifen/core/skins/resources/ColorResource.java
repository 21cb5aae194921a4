/*
 * Produces a GradientDrawable filled with a single colour, with rounded corners and an optional
 * outline.
 */
package com.renvifen.core.skins.resources;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.renvifen.core.skins.Color;
import com.renvifen.core.skins.SkinResource;
import com.renvifen.core.skins.SkinResourceType;

import java.io.File;

public class ColorResource extends SkinResource {
    private static final String TAG = ColorResource.class.getCanonicalName();
    private Color color;
    private int cornerRadius;
    private int strokeWidth;
    private Color strokeColor;

    @Override
    public Drawable getDrawable(File folder, Drawable source) {
        GradientDrawable drawable = new GradientDrawable();
        // color must be non-null, or this throws.
        drawable.setColor(color.getArgb());
        drawable.setCornerRadius(cornerRadius);
        // The outline is drawn only when both a non-zero width and a stroke colour are set; if
        // either is missing, there is none.
        if (strokeWidth != 0 && strokeColor != null) {
            drawable.setStroke(strokeWidth, strokeColor.getArgb());
        }
        return drawable;
    }

    @Override
    public SkinResourceType getResourceType() {
        return SkinResourceType.COLOR;
    }
}
