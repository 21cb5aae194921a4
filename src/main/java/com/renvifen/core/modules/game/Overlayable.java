package com.renvifen.core.modules.game;

/**
 * Used to cover up Activity when playing a game till views are created/fully
 * loaded.
 */
public interface Overlayable {
    /**
     * UnityGameFragment passes a loading overlay here on skee-ball while the bridge is not ready.
     */
    public void setOverlay(UnityOverlayView overlay);

    public void showOverlay();

    public void hideOverlay();
}
