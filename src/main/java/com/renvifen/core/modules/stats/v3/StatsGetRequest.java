/*
 * Builds a GET for stats of one or more users under a path for the configured game, with the ids
 * joined by commas.
 */
package com.renvifen.core.modules.stats.v3;

import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.util.Config;

/**
 * Fetches stats for one or more users
 */
public class StatsGetRequest extends APIRequestWrapper {

	private static final String ENDPOINT = "/v3/stats/{game}/{userIds}";

	private String userIds;

	/**
	 * A comma goes before every id except the first: ids 5, 12 and 40 become "5,12,40", and no ids
	 * leave an empty string.
	 */
	public StatsGetRequest(long... userIds) {
		StringBuilder sb = new StringBuilder();
		for (long userId : userIds) {
			if (sb.length() == 0) {
				sb.append(userId);
			} else {
				sb.append(",");
				sb.append(userId);
			}
		}

		this.userIds = sb.toString();
	}

	@Override public APIRequest toAPIRequest() {
		// Fills both placeholders by plain text replacement to produce the path.
		return new APIRequest(HttpMethod.GET, ENDPOINT.replace("{game}", Config.GAME.toLowerString()).replace("{userIds}", userIds));
	}

}
