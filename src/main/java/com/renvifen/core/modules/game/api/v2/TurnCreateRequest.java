/*
 * Builds the POST request that submits a turn for one dice game. The constructor copies from the
 * game its id, its acceptance, its bonus-roll use and declined/resigned flags derived from its
 * status, and it also takes the dice state and that state's version. toAPIRequest puts the game id
 * into the endpoint path and passes this object as the body; gameId has no @Expose and is used
 * only in the path.
 */
package com.renvifen.core.modules.game.api.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.api.batching.RequestMode;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceState;

import java.util.Locale;

public class TurnCreateRequest extends APIRequestWrapper {
    private static final String ENDPOINT = "/v2/dice/games/%s/turns";

    private String gameId;

    @Expose
    private DiceState state;

    @Expose
    private long stateVersion;

    @Expose
    private boolean accepted;

    @Expose
    private boolean declined;

    @Expose
    private boolean resigned;

    @Expose
    private boolean usedBonusRoll;

    public TurnCreateRequest(DiceGame game, DiceState state) {
        this.gameId = game.getGameId();
        this.state = state;
        // A null state is still sent as the state field, with version 0.
        this.stateVersion = (state != null ? state.getStateVersion() : 0);
        this.accepted = game.isGameAccepted();
        // Status 2 is declined, status 6 is resigned.
        this.declined = game.getStatus() == 2;
        this.resigned = game.getStatus() == 6;
        this.usedBonusRoll = game.isUsedBonusRoll();
    }

    /**
     * These setters override values the constructor derived, such as the status-based declined and
     * resigned flags, so call them before toAPIRequest.
     */
    public void setStateVersion(long stateVersion) {
        this.stateVersion = stateVersion;
    }

    public void setDeclined(boolean declined) {
        this.declined = declined;
    }

    public void setResigned(boolean resigned) {
        this.resigned = resigned;
    }

    @Override
    public APIRequest toAPIRequest() {
        APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.ENGLISH, ENDPOINT, gameId), this);
        request.setServerAffinity(ServerAffinity.GAMES);
        request.setRequestMode(RequestMode.HIGH);
        return request;
    }
}
