/*
 * Combines a source drawable with a drawable from another resource, shown at a set opacity, in one
 * LayerDrawable. The under flag puts that layer beneath the source or above it.
 */
package com.renvifen.core.skins.resources;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.renvifen.core.skins.SkinResource;
import com.renvifen.core.skins.SkinResourceType;

import java.io.File;

public class ShadeResource extends SkinResource {
    private static final String TAG = ShadeResource.class.getCanonicalName();

    SkinResource skinResource;
    int opacity;
    boolean under;

    @Override
    public Drawable getDrawable(File folder, Drawable source) {
        // The wrapped resource receives the same source, and it must return a non-null drawable or
        // setAlpha throws.
        final Drawable layer = skinResource.getDrawable(folder, source);
        // opacity is used as a Drawable alpha in the 0 to 255 range.
        layer.setAlpha(opacity);
        if(isUnder()){
            // LayerDrawable draws its array in order, so the first element is at the bottom.
            return new LayerDrawable(new Drawable[]{layer, source});
        } else {
            return new LayerDrawable(new Drawable[] {source, layer});
        }
    }

    @Override
    public SkinResourceType getResourceType() {
        return SkinResourceType.SHADE;
    }

    public boolean isUnder() {
        return under;
    }
}
