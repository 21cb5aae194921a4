/*
 * Builds each resource in list order and stacks the non-null results in a LayerDrawable, with the
 * first resource at the bottom and the last on top. Each resource gets the same folder and source.
 */
package com.renvifen.core.skins.resources;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.renvifen.core.skins.SkinResource;
import com.renvifen.core.skins.SkinResourceType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StackedResource extends SkinResource {
    private static final String TAG = StackedResource.class.getCanonicalName();

    List<SkinResource> list;


    @Override
    public Drawable getDrawable(File folder, Drawable source) {
        List<Drawable> drawables = new ArrayList<>();
        for(SkinResource resource : list) {
            Drawable drawable = resource.getDrawable(folder, source);
            // Null results are skipped, for example from FontOnlyResource or from a bitmap that
            // failed to decode. The stack can therefore have fewer layers than the list, or none
            // at all.
            if(drawable != null) {
                drawables.add(drawable);
            }
        }
        Drawable[] layers = new Drawable[drawables.size()];
        return new LayerDrawable(drawables.toArray(layers));
    }

    @Override
    public SkinResourceType getResourceType() {
        return SkinResourceType.LAYER;
    }
}
