/*
 * Builds a GET request for one single-player map by id on the games server. depth is an exposed
 * field carried in the request object, and the single-argument constructor sets it to 0.
 */
package com.renvifen.core.modules.singleplayer;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class GetMapRequestDto extends APIRequestWrapper {
	private static final String TAG = GetMapRequestDto.class.getCanonicalName();

	@Expose private Enums.Bundle    bundle      = Config.BUNDLE;
	@Expose private Enums.Store     store       = Config.STORE;
	@Expose private int depth;
	/**
	 * Not exposed, so the id appears only in the URL path; for example, 7 gives ".../maps/7".
	 */
	private int     id;
	private static final String ENDPOINT = "/v4/singleplayer/%s/maps/%d";

	public GetMapRequestDto(int id) {
		this.id = id;
		this.depth = 0;
	}

	public GetMapRequestDto(int id, int depth) {
		this.id = id;
		this.depth = depth;
	}

	@Override
	public APIRequest toAPIRequest() {
		APIRequest apiRequest = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME, id), this);
		apiRequest.setServerAffinity(ServerAffinity.GAMES);
		return apiRequest;
	}
}
