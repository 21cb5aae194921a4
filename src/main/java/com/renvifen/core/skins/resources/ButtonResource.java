/*
 * Builds a StateListDrawable in which each entry of stateList is drawn from its own resource, with
 * the same folder and source passed down. The "pressed" entry is added first because
 * StateListDrawable uses the first state set that matches, and a pressed button is also enabled.
 */
package com.renvifen.core.skins.resources;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.renvifen.core.skins.SkinResource;
import com.renvifen.core.skins.SkinResourceType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ButtonResource extends SkinResource {
    private static final String TAG = ButtonResource.class.getCanonicalName();
    /**
     * Maps each state name to its state set; a negated attribute matches when that state is
     * absent.
     */
    private static final HashMap<String,int[]> map = new HashMap<>();
    private HashMap<String, SkinResource> stateList;

    static {
        map.put("pressed", new int[] {android.R.attr.state_pressed});
        map.put("default", new int[] {android.R.attr.state_enabled});
        map.put("disabled", new int[] {-android.R.attr.state_enabled});
    }

    @Override
    public Drawable getDrawable(File folder, Drawable source) {
        StateListDrawable drawable = new StateListDrawable();
        SkinResource pressed = stateList.get("pressed");
        if (pressed != null) {
            drawable.addState(map.get("pressed"), pressed.getDrawable(folder, source));
        }
        // The remaining entries follow HashMap order, which is not fixed. A key missing from map
        // looks up a null state set.
        for (Map.Entry<String, SkinResource> entry : stateList.entrySet()) {
            if ("pressed".equals(entry.getKey())) {
                continue;
            }
            drawable.addState(map.get(entry.getKey()), entry.getValue().getDrawable(folder, source));
        }
        return drawable;
    }

    @Override
    public SkinResourceType getResourceType() {
        return SkinResourceType.BUTTON;
    }
}
