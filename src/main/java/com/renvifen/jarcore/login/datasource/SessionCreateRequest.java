/*
 * Describes a session-creation request in one of three forms, chosen by constructor: email and
 * password, a Facebook access token, or an SSO token with its type. toAPIRequest stamps the
 * configured game, then POSTs the object itself as the body to the users server affinity.
 */
package com.renvifen.jarcore.login.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.api.ServerAffinity;
import com.renvifen.core.util.Config;

public class SessionCreateRequest extends APIRequestWrapper
{
    private static final String ENDPOINT = "/v2/sessions/";
    /**
     * Stays null until toAPIRequest copies Config.GAME into it.
     */
    @Expose
    private Enums.Games game;
    @Expose
    private String email;
    @Expose
    private String password;

    @Expose
    private String facebookAccessToken;

    @Expose
    private String ssoToken;

    @Expose
    private Enums.SSOType ssoType;

    /**
     * Each constructor fills only its own credential fields and leaves the rest null.
     */
    public SessionCreateRequest(String email, String password)
    {
        this.email = email;
        this.password = password;
    }

    public SessionCreateRequest(String facebookAccessToken)
    {
        this.facebookAccessToken = facebookAccessToken;
    }

    public SessionCreateRequest(String ssoToken, Enums.SSOType ssoType)
    {
        this.ssoToken = ssoToken;
        this.ssoType = ssoType;
    }

    public String getEmail()
    {
        return email;
    }

    /**
     * Setters do not clear the fields a constructor filled, so they add to them.
     */
    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getFacebookAccessToken()
    {
        return facebookAccessToken;
    }

    public void setFacebookAccessToken(String facebookAccessToken)
    {
        this.facebookAccessToken = facebookAccessToken;
    }

    @Override
    public APIRequest toAPIRequest()
    {
        // This must come before the APIRequest is built, because this object is the body. Each
        // call re-reads Config.GAME.
        this.game = Config.GAME;
        APIRequest request = new APIRequest(HttpMethod.POST, ENDPOINT, this);
        request.setServerAffinity(ServerAffinity.USERS);
        return request;
    }
}
