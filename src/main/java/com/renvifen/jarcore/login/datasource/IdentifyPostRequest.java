/*
 * Wraps a set of identities in a POST to the identify endpoint for the configured game, routed
 * with user-server affinity.
 */
package com.renvifen.jarcore.login.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

import java.util.Locale;
import java.util.Set;

public class IdentifyPostRequest extends APIRequestWrapper
{
	private static final String ENDPOINT = "/v3/users/%s/identify";

	@Expose private Set<IdentityPostResponse.Identity> identities;

	/**
	 * The caller's set is kept by reference. Entries with the same type and identifier are one
	 * member under Identity's equals and hashCode.
	 */
	public IdentifyPostRequest(Set<IdentityPostResponse.Identity> identities)
	{
		this.identities = identities;
	}

	@Override
	public APIRequest toAPIRequest()
	{
		APIRequest request = new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);

		request.setServerAffinity(ServerAffinity.USERS);
		return request;
	}
}
