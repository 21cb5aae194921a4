/*
 * Wraps a non-null string as a typed key naming an incentive's credit type.
 */
package com.renvifen.core.modules.invite.api.v3;

import com.renvifen.core.util.WrappedString;

import org.jetbrains.annotations.NotNull;

public class IncentiveKey extends WrappedString {
    private static final String TAG = IncentiveKey.class.getCanonicalName();

    public IncentiveKey(@NotNull String s) {
        super(s);
    }
}
