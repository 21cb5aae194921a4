/*
 * Sends a list of custom statistics to a v3 stats path named after the configured game, routed to
 * the games servers. The request passes itself as the body, so the exposed statistics field is
 * what gets serialized.
 */
package com.renvifen.core.modules.stats.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.modules.game.api.v3.CustomStatistic;
import com.renvifen.core.util.Config;

import java.util.List;
import java.util.Locale;

public class StatPostRequest extends APIRequestWrapper {
	private static final String ENDPOINT = "/v3/stats/%s";

	@Expose
	private List<CustomStatistic> statistics;

	public StatPostRequest(List<CustomStatistic> statistics) {
		this.statistics = statistics;
	}

	@Override public APIRequest toAPIRequest() {
		APIRequest apiRequest = new APIRequest (
		  HttpMethod.POST,
		  String.format(Locale.US, ENDPOINT, Config.GAME.toLowerString()),
		  this
		);
		apiRequest.setServerAffinity(ServerAffinity.GAMES);
		return apiRequest;
	}
}
