/*
 * Builds a GET against the v2 dice stats path for a single user id, routed to the games servers.
 */
package com.renvifen.core.modules.stats.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;

/**
 * Fetches a user's stats from the v2 dice stats endpoint
 */
public class V2StatsGetRequest extends APIRequestWrapper {

	private static final String ENDPOINT = "/v2/dice/stats/";

	@Expose private long userIds;

	public V2StatsGetRequest(long userIds) {
		this.userIds = userIds;
	}

	@Override public APIRequest toAPIRequest() {
		// The id goes in the query string, e.g. 42 gives "userIds=42".
		APIRequest apiRequest = new APIRequest(HttpMethod.GET, ENDPOINT, "userIds=" + userIds);
		apiRequest.setServerAffinity(ServerAffinity.GAMES);
		return apiRequest;
	}

}
