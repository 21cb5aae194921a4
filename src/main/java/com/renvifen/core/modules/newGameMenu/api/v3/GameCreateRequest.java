/*
 * Request body for creating a game through the v3 API, sent as a POST to a path built from
 * ENDPOINT and Config.GAME. As with the v2 request, callers choose a constructor or factory,
 * adjust fields through setters and then call toAPIRequest, which uses this object as the JSON
 * body made of its @Expose fields. Unlike v2, the entry commodity key is a CommodityKey, and no
 * server affinity is set on the request.
 */
package com.renvifen.core.modules.newGameMenu.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class GameCreateRequest extends APIRequestWrapper {
    /**
     * The %s receives Config.GAME in toAPIRequest.
     */
    public static String ENDPOINT = "/v3/games/%s";

    @Expose private Enums.TutorialType tutorialType;
    @Expose private Enums.StartContext startContext;
    @Expose private boolean fembotLust;
    @Expose private int expectedEntryCost;
    @Expose private boolean allowDuplicate;
    @Expose private boolean isRandom;
    @Expose private String tournamentId;
    /**
     * Boxed, so it stays null unless a constructor, factory or setter gives it a value.
     */
    @Expose private Long opponentUserId;
    @Expose private String opponentName;
    @Expose private CommodityKey expectedEntryCommodityKey;

    public GameCreateRequest(long opponentUserId) {
        super();

        this.opponentUserId = opponentUserId;
    }

    public GameCreateRequest(String opponentName) {
        super();

        this.opponentName = opponentName;
    }

    public GameCreateRequest() {
        super();
    }

    /**
     * Sets the tutorial type, random flag and start context together, so a game made here always
     * carries TUTORIAL_TYPE_NONE and StartContext.Random.
     */
    public static GameCreateRequest randomGame() {
        GameCreateRequest request = new GameCreateRequest();
        request.setTutorialType(Enums.TutorialType.TUTORIAL_TYPE_NONE);
        request.setRandom(true);
        request.setStartContext(Enums.StartContext.Random);
        return request;
    }

    /**
     * Allows duplicates, clears the random flag and sends opponent id 0 along with the tournament
     * id, the expected entry cost and the commodity key.
     */
    public static GameCreateRequest tournamentGame(String tournamentId, int expectedEntryCost, CommodityKey expectedEntryCommodityKey) {
        GameCreateRequest request = new GameCreateRequest();
        request.setAllowDuplicate(true);
        request.setRandom(false);
        request.setExpectedEntryCost(expectedEntryCost);
        request.setExpectedEntryCommodityKey(expectedEntryCommodityKey);
        request.setTournamentId(tournamentId);
        request.setOpponentUserId(0L);

        return request;
    }

    public void setTutorialType(Enums.TutorialType tutorialType) {
        this.tutorialType = tutorialType;
    }

    public void setStartContext(Enums.StartContext startContext) {
        this.startContext = startContext;
    }

    public void setFembotLust(boolean fembotLust) {
        this.fembotLust = fembotLust;
    }

    public void setRandom(boolean random) {
        isRandom = random;
    }

    public void setExpectedEntryCost(int expectedEntryCost) {
        this.expectedEntryCost = expectedEntryCost;
    }

    public void setTournamentId(String tournamentId) {
        this.tournamentId = tournamentId;
    }

    /**
     * Takes a Long, so null can be passed to clear the opponent.
     */
    public void setOpponentUserId(Long opponentUserId) {
        this.opponentUserId = opponentUserId;
    }

    public void setAllowDuplicate(boolean allowDuplicate) {
        this.allowDuplicate = allowDuplicate;
    }

    @Override public APIRequest toAPIRequest() {
        // Locale.US keeps the formatted path independent of the device locale.
        return new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
    }

    public CommodityKey getExpectedEntryCommodityKey() {
        return expectedEntryCommodityKey;
    }

    public void setExpectedEntryCommodityKey(CommodityKey expectedEntryCommodityKey) {
        this.expectedEntryCommodityKey = expectedEntryCommodityKey;
    }
}
