/*
 * Abstract base for a skin element: subclasses fill the protected font colours and overlay, which
 * the getters hand back unchanged, and build the element's drawable.
 */
package com.renvifen.core.skins;

import android.graphics.drawable.Drawable;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public abstract class SkinResource {

    /**
     * A non-static inner class, so each Overlay instance belongs to an enclosing SkinResource and
     * can only be created through one.
     */
    public class Overlay {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }

    protected Color secondaryFontColor;
    protected Color   fontColor;
    protected Overlay overlay;

    public Color getFontColor() {
        return fontColor;
    }

    public Color getSecondaryFontColor() {
        return secondaryFontColor;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    /**
     * The background drawable is annotated nullable, so implementations must handle its absence.
     */
    public abstract Drawable getDrawable(File directory,
                                         @Nullable Drawable backgroundDrawable);

    public abstract SkinResourceType getResourceType();


}
