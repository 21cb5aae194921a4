/*
 * Wraps an offer code as the body of a POST to the offers endpoint, routed with user-server
 * affinity. OfferDataSource builds one of these for each redemption.
 */
package com.renvifen.jarcore.offers.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;

public class V2OfferPostRequestDto extends APIRequestWrapper
{
	private static final String ENDPOINT = "/v2/offers";

	@Expose
	private String code;

	public V2OfferPostRequestDto(String code)
	{
		this.code = code;
	}

	@Override
	public APIRequest toAPIRequest()
	{
		APIRequest request = new APIRequest(HttpMethod.POST, ENDPOINT, this);
		request.setServerAffinity(ServerAffinity.USERS);
		return request;
	}
}
