/*
 * A resource with no image and no type: both methods return null.
 */
package com.renvifen.core.skins.resources;

import android.graphics.drawable.Drawable;

import com.renvifen.core.skins.SkinResource;
import com.renvifen.core.skins.SkinResourceType;

import java.io.File;

public class FontOnlyResource extends SkinResource {
    @SuppressWarnings("unused")
    private static final String TAG = FontOnlyResource.class.getCanonicalName();


    @Override
    public Drawable getDrawable(File folder, Drawable source) {
        // A null result is dropped by StackedResource, so this adds no layer there.
        return null;
    }

    @Override
    public SkinResourceType getResourceType() {
        return null;
    }


}
