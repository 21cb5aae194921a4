/*
 * Builds a GET request for a single-player level on the games server. The level is addressed
 * either by numeric id or by the literal path segment "next" from the no-argument constructor.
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

public class GetLevelRequestDto extends APIRequestWrapper {
	private static final String TAG = GetLevelRequestDto.class.getCanonicalName();

	@Expose private Enums.Bundle    bundle      = Config.BUNDLE;
	@Expose private Enums.Store     store       = Config.STORE;

	private int id;
	private String idString;
	private static final String ENDPOINT = "/v4/singleplayer/%s/levels/%d";
	private static final String STRINGID_ENDPOINT = "/v4/singleplayer/%s/levels/%s";

	public GetLevelRequestDto() {
		this.idString = "next";
	}

	public GetLevelRequestDto(int id) {
		this.id = id;
	}

	@Override
	public APIRequest toAPIRequest() {
		APIRequest apiRequest;
		// idString is null only after the int constructor. For example, id 42 formats as
		// ".../levels/42", while the default form ends in ".../levels/next". Locale.US keeps the
		// digits ASCII.
		if(idString == null) {
			apiRequest = new APIRequest(HttpMethod.GET, String.format(Locale.US, ENDPOINT, Config.GAME, id), this);
		} else {
			apiRequest = new APIRequest(HttpMethod.GET, String.format(Locale.US, STRINGID_ENDPOINT, Config.GAME, idString), this);
		}

		apiRequest.setServerAffinity(ServerAffinity.GAMES);
		return apiRequest;
	}
}
