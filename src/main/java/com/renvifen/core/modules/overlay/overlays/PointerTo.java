/*
 * Holds a mutable pairing of an integer view id with an OverlayManager.Direction; the constructor
 * and setters store values as given, without any checks, so a null direction is kept.
 */
package com.renvifen.core.modules.overlay.overlays;

import com.renvifen.core.modules.overlay.OverlayManager;

public class PointerTo {
    private int viewId;
    private OverlayManager.Direction direction;

    public PointerTo(int viewId, OverlayManager.Direction direction) {
        this.viewId = viewId;
        this.direction = direction;
    }

    public int getViewId() {
        return viewId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public OverlayManager.Direction getDirection() {
        return direction;
    }

    public void setDirection(OverlayManager.Direction direction) {
        this.direction = direction;
    }
}
