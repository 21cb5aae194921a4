/*
 * Collects sign-up details for a new user and turns them into a POST to the users endpoint with
 * user-server affinity. The game id and paid flag come from Config when the object is built. Name,
 * email, password, Facebook or Google tokens, Facebook uid and the guest and auto-name flags are
 * set through the constructor or setters before toAPIRequest is called. Any field left unset keeps
 * its default, null or false.
 */
package com.renvifen.jarcore.login.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

public class UserCreateRequest extends APIRequestWrapper
{
	private static final String ENDPOINT = "/v2/users/";

	/**
	 * Field initializers run on every construction, including through the three-argument
	 * constructor. These values therefore reflect Config when the object was created, not when it
	 * is sent.
	 */
	@Expose private int game = Config.GAME.getValue();
	@Expose private boolean isPaidVersion = !Config.BUNDLE.isFree();

	@Expose private String name;
	@Expose private String email;
	@Expose private String password;
	@Expose private String facebookAccessToken;
	@Expose private String googleAccessToken;
	@Expose private String facebookUid;
	@Expose private boolean isGuest;
	@Expose private boolean autoGenerateName;

	public UserCreateRequest()
	{

	}

	public UserCreateRequest(String name, String email, String password)
	{
		// Chaining to the empty no-argument constructor adds no steps, because the Config-based
		// fields are already set by their initializers.
		this();
		this.name = name;
		this.email = email;
		this.password = password;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getPassword()
	{
		return password;
	}

	public int getGame()
	{
		return game;
	}

	public void setFacebookUid(String facebookUid)
	{
		this.facebookUid = facebookUid;
	}

	public String getFacebookUid()
	{
		return facebookUid;
	}

	public String getFacebookAccessToken()
	{
		return facebookAccessToken;
	}

	public String getGoogleAccessToken()
	{
		return googleAccessToken;
	}

	public void setFacebookAccessToken(String facebookAccessToken)
	{
		this.facebookAccessToken = facebookAccessToken;
	}

	public void setGoogleAccessToken(String googleAccessToken)
	{
		this.googleAccessToken = googleAccessToken;
	}

	public void setGuest(boolean guest)
	{
		isGuest = guest;
	}

	public void setAutoGenerateName(boolean autoGenerateName)
	{
		this.autoGenerateName = autoGenerateName;
	}

	@Override
	public APIRequest toAPIRequest()
	{
		APIRequest request = new APIRequest(HttpMethod.POST, ENDPOINT, this);

		request.setServerAffinity(ServerAffinity.USERS);
		return request;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}
}
