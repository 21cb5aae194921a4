/*
 * Request body for creating a dice game, sent as a POST to /v2/dice/games/ with the GAMES server
 * affinity. Callers pick a constructor or static factory to set the opponent or mode, adjust it
 * with setters, then call toAPIRequest. toAPIRequest passes this object itself as the body, so its
 * @Expose fields become the JSON payload.
 */
package com.renvifen.core.modules.newGameMenu.api.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;

public class V2GameCreateRequest extends APIRequestWrapper {

    private static final String ENDPOINT = "/v2/dice/games/";

    /**
     * Boxed, so it stays null when the game is created by opponent name or as a random game; Gson
     * leaves null fields out unless it is configured to serialize nulls.
     */
    @Expose
    private Long opponentUserId;

    @Expose
    private String expectedEntryCommodityKey;

    @Expose
    private String opponentName;

    @Expose
    private String tournamentId;

    @Expose
    private Enums.StartContext startContext;

    @Expose
    private boolean isTutorialGame;
    @Expose
    private int expectedEntryCost;
    @Expose
    private boolean fembotLove;
    @Expose
    private boolean isRandom;
    @Expose
    private boolean allowDuplicate;

    public V2GameCreateRequest() {
        super();
    }

    public V2GameCreateRequest(long opponentUserId) {
        super();

        this.opponentUserId = opponentUserId;
    }

    public V2GameCreateRequest(String opponentName) {
        super();

        this.opponentName = opponentName;
    }

    /**
     * Same opponent as the id constructor, with allowDuplicate also set.
     */
    public static V2GameCreateRequest rematchRequest(long opponentUserId) {
        V2GameCreateRequest request = new V2GameCreateRequest(opponentUserId);
        request.setAllowDuplicate(true);
        return request;
    }

    /**
     * Sets only the random flag; no opponent id or name is given.
     */
    public static V2GameCreateRequest randomGame() {
        V2GameCreateRequest request = new V2GameCreateRequest();
        request.setRandom(true);
        return request;
    }

    /**
     * Fields are assigned directly because there are no setters for the cost or the tournament id;
     * the opponent id is sent as 0 rather than left null.
     */
    public static V2GameCreateRequest tournamentGame(String tournamentId, int expectedEntryCost) {
        V2GameCreateRequest request = new V2GameCreateRequest();
        request.expectedEntryCost = expectedEntryCost;
        request.tournamentId = tournamentId;
        request.opponentUserId = 0L;
        return request;
    }

    public void setRandom(boolean isRandom) {
        this.isRandom = isRandom;
    }

    public void setAllowDuplicate(boolean allowDuplicate) {
        this.allowDuplicate = allowDuplicate;
    }

    @Override
    public APIRequest toAPIRequest() {
        // Uses the fixed endpoint with no path parameters and this object as the body.
        APIRequest apiRequest = new APIRequest(HttpMethod.POST, ENDPOINT, this);
        apiRequest.setServerAffinity(ServerAffinity.GAMES);

        return apiRequest;
    }

    public String getExpectedEntryCommodityKey() {
        return expectedEntryCommodityKey;
    }

    public void setOpponentUserId(long opponentUserId) {
        this.opponentUserId = opponentUserId;
    }

    public void setFembotLove(boolean fembot) {
        this.fembotLove = fembot;
    }

    public void setTutorialGame(boolean tutorialGame) {
        this.isTutorialGame = tutorialGame;
    }

    public void setStartContext(Enums.StartContext startContext) {
        this.startContext = startContext;
    }
}
