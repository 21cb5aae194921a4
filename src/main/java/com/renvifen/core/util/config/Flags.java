/*
 * Reads and writes boolean flags keyed by bool resource ids, keeping overrides in the app's
 * storage.
 */
package com.renvifen.core.util.config;

import com.renvifen.core.Application;

public class Flags {
    private static final String TAG = Flags.class.getCanonicalName();

    public static void setFlag(int resourceId, boolean value){
        Application.getStorage().put(resourceId, value);
    }

    public static boolean getFlag(int resourceId){
        boolean defaultValue = Application.getContext().getResources().getBoolean(resourceId);
        Boolean value = Application.getStorage().get(resourceId, Boolean.class);
        // A stored value wins; otherwise the bool resource's own value, read on every call, is
        // returned.
        return value != null ? value : defaultValue;
    }

}
