/*
 * Builds a PUT that updates one user's profile and linked accounts. The constructor's user id is
 * formatted into the path. The object itself, whose body fields carry @Expose, is sent as the body
 * to the users server affinity. Callers create it for a user id, call the setters for the values
 * to send, then call toAPIRequest.
 */
package com.renvifen.jarcore.login.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;

import java.util.Locale;

public class UserUpdateRequest extends APIRequestWrapper
{
    private static final String ENDPOINT = "/v2/users/%d/";

    private long userId;

    public UserUpdateRequest(long userId)
    {
        this.userId = userId;
    }

    @Expose
    private String name;

    @Expose
    private String email;

    @Expose
    private String password;

    @Expose
    private String facebookAccessToken;

    /**
     * This is a primitive, so unlike the String fields it is never null and reads false unless
     * set.
     */
    @Expose
    private boolean facebookTimelineEnabled;

    @Expose
    private String googleAccessToken;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public void setFacebookAccessToken(String facebookAccessToken)
    {
        this.facebookAccessToken = facebookAccessToken;
    }

    public void setFacebookTimelineEnabled(boolean facebookTimelineEnabled)
    {
        this.facebookTimelineEnabled = facebookTimelineEnabled;
    }

    public void setGoogleAccessToken(String googleAccessToken)
    {
        this.googleAccessToken = googleAccessToken;
    }

    @Override
    public APIRequest toAPIRequest()
    {
        // %d with Locale.US writes the id as plain digits; for example, userId 42 gives
        // /v2/users/42/.
        APIRequest request = new APIRequest(HttpMethod.PUT, String.format(Locale.US, ENDPOINT, this.userId), this);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }

    public long getUserId()
    {
        return userId;
    }
}
