/*
 * Builds a POST request that invites a list of user ids to one tournament. toAPIRequest puts the
 * game name and the tournament id into the path and passes this object as the body. Only userIds
 * carries @Expose, while tournamentId is used in the path.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.List;
import java.util.Locale;

public class TournamentInvitePostRequest extends APIRequestWrapper {

	private static final String ENDPOINT = "/v3/tournaments/%s/%s/invite";

	private String tournamentId;

	@Expose
	private List<Long> userIds;

	public TournamentInvitePostRequest(List<Long> userIds, String tournamentId) {
		this.userIds = userIds;
		this.tournamentId = tournamentId;
	}

	@Override
	public APIRequest toAPIRequest() {
		// With a game whose toLowerString gives "g" and an id of "42", the path becomes
		// /v3/tournaments/g/42/invite.
		APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.ENGLISH, ENDPOINT, Config.GAME.toLowerString(), tournamentId), this);
		request.setServerAffinity(ServerAffinity.GAMES);
		return request;
	}
}
