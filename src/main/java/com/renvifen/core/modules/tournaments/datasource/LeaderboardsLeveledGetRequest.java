/*
 * Builds the GET request for a leveled tournament leaderboard on the same path pattern as the
 * global request, the configured game's lower-case name followed by the tournament id. The wrapper
 * is handed to APIRequest carrying its exposed leaderboard id and prize category, and the request
 * is routed with GAMES server affinity.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class LeaderboardsLeveledGetRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v3/leaderboards/%s/%s";
    private static final String TAG = LeaderboardsLeveledGetRequest.class.getCanonicalName();

    @Expose private String leaderboardId;

    @Expose private TournamentPrizeCategory tournamentPrizeCategory;
    /**
     * Not exposed; it is used only to fill the endpoint path.
     */
    private String tournamentId;

    public LeaderboardsLeveledGetRequest(String tournamentId, TournamentPrizeCategory tournamentPrizeCategory, String leaderboardId) {
        this.tournamentId = tournamentId;
        this.tournamentPrizeCategory = tournamentPrizeCategory;
        this.leaderboardId = leaderboardId;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME.toLowerString(), tournamentId), this);
        request.setServerAffinity(ServerAffinity.GAMES);
        return request;
    }
}
