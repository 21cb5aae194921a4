/*
 * Holds a player's id, name and session token plus an os field, all marked with @Expose for Gson.
 * A static factory fills them from the Preferences singleton for the current user.
 */
package com.renvifen.core.modules.promo.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.util.Preferences;

public class PromoPlayerDto {

    @Expose
    private long userId;

    @Expose
    private String name;

    @Expose
    private String sessionToken;

    /**
     * Defaulted so each instance reports "android"; the constructor does not set it.
     */
    @Expose
    private String os = "android";

    public PromoPlayerDto(long userId, String name, String sessionToken) {
        this.userId = userId;
        this.name = name;
        this.sessionToken = sessionToken;
    }

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * Reads id, name and token from Preferences at call time, so the DTO is a snapshot and later
     * preference changes do not reach it.
     */
    public static PromoPlayerDto createPromoPlayerDtoForCurrentUser() {
        long userId = Preferences.getInstance().getUserId();
        String name = Preferences.getInstance().getName();
        String sessionToken = Preferences.getInstance().getSessionToken();
        return new PromoPlayerDto(userId, name, sessionToken);
    }
}
