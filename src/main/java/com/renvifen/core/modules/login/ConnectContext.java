/*
 * Defines ten named connect contexts, each printing as lowercase words rather than its constant
 * name.
 */
package com.renvifen.core.modules.login;

import java.util.Locale;

public enum ConnectContext {
    UNKNOWN,
    INITIAL,
    NUX,
    ACCOUNT_SETTINGS,
    INVITE_FRIENDS,
    NEW_GAME_NAG,
    DEEP_LINK,
    SINGLE_PLAYER_BRAG,
    ACHIEVEMENT,
    GENERAL_SHARE;

    @Override
    public String toString() {
        // The fixed English locale keeps lowercasing independent of the default locale, so
        // NEW_GAME_NAG prints as "new game nag".
        return this.name().replace("_", " ").toLowerCase(Locale.ENGLISH);
    }
}
