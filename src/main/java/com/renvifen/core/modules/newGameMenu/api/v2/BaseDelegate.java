package com.renvifen.core.modules.newGameMenu.api.v2;

/**
 * Callback base for dice game operations: each delegate hears when one starts, ends or fails.
 */
public interface BaseDelegate {
    void onStart();

    void onEnd();

    void onFailure(Throwable throwable, String failureMessage);
}
