/*
 * Links each skin resource kind to the SkinResource subclass that implements it. Each constant
 * passes its class to the private constructor, and getClazz returns that class unchanged.
 */
package com.renvifen.core.skins;

import com.renvifen.core.skins.resources.BitmapResource;
import com.renvifen.core.skins.resources.ButtonResource;
import com.renvifen.core.skins.resources.ColorResource;
import com.renvifen.core.skins.resources.FontOnlyResource;
import com.renvifen.core.skins.resources.GradientResource;
import com.renvifen.core.skins.resources.ShadeResource;
import com.renvifen.core.skins.resources.StackedResource;
import com.renvifen.core.skins.resources.StripeResource;

public enum SkinResourceType {
    BITMAP(BitmapResource.class),
    GRADIENT(GradientResource.class),
    COLOR(ColorResource.class),
    BUTTON(ButtonResource.class),
    /**
     * Constant names do not always echo the class: LAYER maps to StackedResource and NONE to
     * FontOnlyResource.
     */
    LAYER(StackedResource.class),
    NONE(FontOnlyResource.class),
    SHADE(ShadeResource.class),
    STRIPE(StripeResource.class);

    public Class<? extends SkinResource> getClazz() {
        return clazz;
    }

    /**
     * Assigned only in the constructor and never reassigned within this enum.
     */
    private Class<? extends SkinResource> clazz;

    SkinResourceType(Class<? extends SkinResource> clazz) {
        this.clazz = clazz;
    }
}
