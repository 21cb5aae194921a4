/*
 * A BitmapResource variant that loads its image the same way, reusing the inherited cached bitmap,
 * and passes it with position and gap to StripeDrawable. The source drawable and the parent's
 * nine-patch and tiling logic are not used.
 */
package com.renvifen.core.skins.resources;

import android.graphics.drawable.Drawable;

import com.renvifen.core.skins.SkinResourceType;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public class StripeResource extends BitmapResource {
    private static final String TAG = StripeResource.class.getCanonicalName();

    float gap;
    float position;

    @Override
    public Drawable getDrawable(File folder, @Nullable Drawable source) {
        // The bitmap is passed on even when decoding has returned null.
        bitmap = getBitmap(folder);
        return new StripeDrawable(bitmap, position, gap);
    }

    @Override
    public SkinResourceType getResourceType() {
        return SkinResourceType.STRIPE;
    }
}
