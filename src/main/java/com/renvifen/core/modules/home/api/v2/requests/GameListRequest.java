/*
 * Describes the v2 request that posts the caller's known game versions to a per-user endpoint,
 * with the request object itself as the body.
 */
package com.renvifen.core.modules.home.api.v2.requests;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.modules.home.api.v2.GameVersion;

import java.util.ArrayList;
import java.util.Locale;

public class GameListRequest extends APIRequestWrapper {
    /**
     * The %d placeholder takes userId, so userId 42 gives "/v2/dice/users/42/games/".
     */
    private static final String ENDPOINT = "/v2/dice/users/%d/games/";

    private long userId;
    @Expose
    private ArrayList<GameVersion> existingGames = new ArrayList<>();

    public GameListRequest(long userId, ArrayList<GameVersion> existingGames) {
        this.userId = userId;
        // The list is stored as given, so addExistingGame later appends to the caller's own list.
        this.existingGames = existingGames;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public ArrayList<GameVersion> getExistingGames() {
        return existingGames;
    }

    public void setExistingGames(ArrayList<GameVersion> existingGames) {
        this.existingGames = existingGames;
    }

    public void addExistingGame(GameVersion gv) {
        this.existingGames.add(gv);
    }

    @Override
    public APIRequest toAPIRequest() {
        // Locale.ENGLISH keeps the formatted id in ASCII digits whatever the device locale.
        return new APIRequest(HttpMethod.POST, String.format(Locale.ENGLISH, ENDPOINT, userId), this);
    }
}
