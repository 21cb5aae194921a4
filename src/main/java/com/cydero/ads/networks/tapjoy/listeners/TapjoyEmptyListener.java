/*
 * Tapjoy placement listener whose five callbacks (request success, request failure, content ready,
 * shown, dismissed) do nothing. Subclasses override only what they need; used directly, it drops
 * every placement event.
 */
package com.cydero.ads.networks.tapjoy.listeners;

import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;

/**
 * Placement listener that ignores every event; subclasses override the ones they need.
 */
public class TapjoyEmptyListener implements TJPlacementListener {
    @Override
    public void onRequestSuccess(TJPlacement placement) {
    }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError error) {
    }

    @Override
    public void onContentReady(TJPlacement placement) {
    }

    @Override
    public void onContentShow(TJPlacement placement) {
    }

    @Override
    public void onContentDismiss(TJPlacement placement) {
    }
}
