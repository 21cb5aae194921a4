/*
 * Contract for objects given an Intent, returning a boolean result.
 */
package com.renvifen.core.util;

import android.content.Intent;

public interface IntentHandler {
    public boolean handleIntent(Intent intent);
}
