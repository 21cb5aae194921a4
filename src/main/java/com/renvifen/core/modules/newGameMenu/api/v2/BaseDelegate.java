package com.renvifen.core.modules.newGameMenu.api.v2;

/**
 * Callback base for dice game operations: every delegate hears about failures.
 */
public interface BaseDelegate {
    void onFailure(Throwable throwable, String failureMessage);
}
