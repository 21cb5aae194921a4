/*
 * Each value getter resolves the name through getResId for its resource type and then reads the
 * value from the app's Resources. The ResId getters return only the identifier, for styles,
 * layouts and view ids.
 */
package com.cydero.ads.utils.resources;

import android.content.Context;
import android.content.res.Resources;

/**
 * Looks resources up by name in the host app's package, so the ads code needs no R of its own.
 */
public class JarableResources {
    /**
     * Captured once from the context, so lookups always go against that context's resources and
     * package.
     */
    private final Resources resources;
    private final String packageName;

    public JarableResources(Context context) {
        resources = context.getResources();
        packageName = context.getPackageName();
    }

    public boolean getBoolean(String name) {
        return resources.getBoolean(getResId(name, "bool"));
    }

    public String getString(String name) {
        return resources.getString(getResId(name, "string"));
    }

    public int getInteger(String name) {
        return resources.getInteger(getResId(name, "integer"));
    }

    /**
     * The ResId getters return 0 for an unknown name, and callers must check for it.
     */
    public int getStyleResId(String name) {
        return getResId(name, "style");
    }

    public int getLayoutResId(String name) {
        return getResId(name, "layout");
    }

    public int getIdResId(String name) {
        return getResId(name, "id");
    }

    private int getResId(String name, String type) {
        // getIdentifier returns 0 when no resource matches; the value getters then throw
        // Resources.NotFoundException.
        return resources.getIdentifier(name, type, packageName);
    }
}
