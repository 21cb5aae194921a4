// Stand-in for the Facebook SDK: answers /me for the local test user of the token, without network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (accessToken == null || accessToken.isExpired()) {
                callback.onCompleted(null, new GraphResponse(new FacebookRequestError("An active access token must be used")));
                return;
            }
            try {
                // Unlike a real /me call, nothing goes over the network: the user is built from
                // the token's user id and a fixed test name, and requested fields other than these
                // are dropped without an error.
                JSONObject user = new JSONObject()
                        .put("id", accessToken.getUserId())
                        .put("name", LoginManager.TEST_USER_NAME);
                JSONObject me = new JSONObject();
                for (String field : parameters.getString("fields", "id,name").split(",")) {
                    if (user.has(field)) me.put(field, user.get(field));
                }
                callback.onCompleted(me, new GraphResponse(null));
            } catch (JSONException e) {
                callback.onCompleted(null, new GraphResponse(new FacebookRequestError(e.getMessage())));
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
