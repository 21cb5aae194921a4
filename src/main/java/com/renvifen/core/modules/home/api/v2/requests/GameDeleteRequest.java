/*
 * Builds the DELETE call that removes one game for one user, putting both ids into the path and
 * sending no body.
 */
package com.renvifen.core.modules.home.api.v2.requests;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;

import java.util.Locale;

public class GameDeleteRequest extends APIRequestWrapper{
	/**
	 * userId fills %1$d and gameId fills %2$s, so user 42 and game "abc" give
	 * /v2/dice/users/42/games/abc.
	 */
	private static final String ENDPOINT = "/v2/dice/users/%1$d/games/%2$s";
	private String gameId;
    private long userId;
	
	public GameDeleteRequest(long userId, String gameId) {
		this.gameId = gameId;
		this.userId = userId;
	}
	public String getGameId() {
		return gameId;
	}
	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	@Override
	public APIRequest toAPIRequest() {
		// Locale.US keeps the user id in plain ASCII digits whatever the default locale is.
		return new APIRequest(HttpMethod.DELETE, String.format(Locale.US, ENDPOINT, userId, gameId), null);
	}
}
