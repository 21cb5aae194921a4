/*
 * Holds the body of a POST for one phantom user action, and its fields marked @Expose carry the
 * game, phantom user, flag and payload. The action is set once in the constructor. It fixes both
 * which payload class setData accepts and the last URL segment. toAPIRequest() builds the POST
 * with this object as its body.
 */
package com.renvifen.core.modules.phantom.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.HttpMethod;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class CreatePhantomActionPostRequest<T> extends APIRequestWrapper {
    private static final String ENDPOINT = "/v4/phantom/%s/%s";
    private static final String TAG = CreatePhantomActionPostRequest.class.getCanonicalName();

    @Expose
    private Enums.Games game;
    @Expose
    private PhantomUserType phantomUserType;
    @Expose
    private String phantomUserId;
    @Expose
    private boolean applyToUsersWhoExist = true;
    @Expose
    private T data;


    private PhantomUserActionType action;

    public CreatePhantomActionPostRequest(PhantomUserActionType action) {
        this.action = action;
    }

    public void setNoOpponent() {
        // The no-opponent case is encoded as user id "0" with the Facebook type.
        this.phantomUserId = "0";
        this.phantomUserType = PhantomUserType.Facebook;
    }

    public void setPhantomUserType(PhantomUserType phantomUserType) {
        this.phantomUserType = phantomUserType;
    }

    public void setPhantomUserId(String phantomUserId) {
        this.phantomUserId = phantomUserId;
    }

    public void setData(T data) {
        // Throws unless the action's payload type is assignable from data's class; null data
        // throws NullPointerException.
        if(!action.getPayloadType().isAssignableFrom(data.getClass())){
            throw new IllegalArgumentException(String.format("Payload type does not correspond to provided PhantomUserActionType %s", action.name()));
        }
        this.data = data;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The format fills the two placeholders in order, game then action segment. For example,
        // game "x" and segment "y" give "/v4/phantom/x/y". Locale.US keeps the formatting
        // independent of the device locale.
        return new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME.toLowerString(), action.getRouteSegment()), this);
    }
}
