/*
 * Builds a POST to the autologin endpoint for the configured game. The body carries a user id and
 * a secret key copied from an earlier autologin response, and the request is routed with
 * user-server affinity.
 */
package com.renvifen.jarcore.login.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class AutologinCreateRequest extends APIRequestWrapper
{
	private static final String ENDPOINT = "/v3/autologins/%s";

	@Expose private long userId;
	@Expose private String secretKey;

	public AutologinCreateRequest(AutologinGetResponse autologinGetResponse)
	{
		this.userId = autologinGetResponse.getUserId();
		this.secretKey = autologinGetResponse.getSecretKey();
	}

	@Override
	public APIRequest toAPIRequest()
	{
		// The configured game fills the %s in the path, and Locale.US keeps the formatting the
		// same on every device locale.
		APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);

		request.setServerAffinity(ServerAffinity.USERS);
		return request;
	}
}
