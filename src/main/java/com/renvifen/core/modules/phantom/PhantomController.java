/*
 * Starts a game against a phantom opponent named by a user type and id. It wraps a new game-create
 * request and the first turn into a GameStart action and posts it asynchronously. When the server
 * accepts, it sends a Facebook post to that user, then reports to the caller's listener. The held
 * Activity is needed for that post, and destroy() clears it, after which the post step reports
 * failure. Once the server accepts, the listener's onSuccess fires whether or not the post
 * succeeds. Server failure and transport error both call onFailure.
 */
package com.renvifen.core.modules.phantom;

import android.app.Activity;

import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.DefaultHttpResponseHandler;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.game.api.v3.TurnCreateRequest;
import com.renvifen.core.modules.newGameMenu.api.v3.GameCreateRequest;
import com.renvifen.core.modules.phantom.datasource.CreatePhantomActionPostRequest;
import com.renvifen.core.modules.phantom.datasource.PhantomGameStartData;
import com.renvifen.core.modules.phantom.datasource.PhantomUserActionType;
import com.renvifen.core.modules.phantom.datasource.PhantomUserType;
import com.renvifen.core.modules.virality.ViralityManager;
import com.renvifen.core.social.Posting;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.Settings;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhantomController {
    private static final String TAG = PhantomController.class.getCanonicalName();

    /**
     * Non-null from construction until destroy(); sendFrictionlessRequest checks it before
     * posting.
     */
    private Activity activity = null;

    public PhantomController(Activity activity) {
        this.activity = activity;
    }

    public boolean isInitialized() {
        return activity != null;
    }

    public void postPhantomGameEndOfFirstTurn(TurnCreateRequest turnCreateRequest, Enums.StartContext startContext, PhantomUserType phantomUserType,
                                              String phantomUserId, CreatePhantomGameRequestListener createPhantomGameRequestListener) {
        // A fresh request carrying only the start context; no other game settings are set here.
        GameCreateRequest gameCreateRequest = new GameCreateRequest();
        gameCreateRequest.setStartContext(startContext);

        PhantomGameStartData data = new PhantomGameStartData(gameCreateRequest, turnCreateRequest);
        // setData below checks the data against GameStart's payload type and throws
        // IllegalArgumentException if PhantomGameStartData does not match it.
        CreatePhantomActionPostRequest<PhantomGameStartData> request = new CreatePhantomActionPostRequest<>(PhantomUserActionType.GameStart);
        request.setPhantomUserType(phantomUserType);
        request.setPhantomUserId(phantomUserId);
        request.setData(data);

        // Returns before the server responds; the listener is only called from the handler's
        // callbacks.
        APIAsyncClient.run(request.toAPIRequest(), createGameResponseHandler(phantomUserType, phantomUserId, createPhantomGameRequestListener));
    }

    @NotNull
    private DefaultHttpResponseHandler createGameResponseHandler(final PhantomUserType phantomUserType, final String phantomUserId, final CreatePhantomGameRequestListener createPhantomGameRequestListener) {
        return new DefaultHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, @Nullable String content) {
                // Every literal "$userName" in the configured message is replaced with the stored
                // player name. For example, "$userName started a game" becomes the player's name
                // followed by " started a game".
                String replacePhantomText = Settings.getMutableString(R.string.facebook_request_message).replace("$userName", Preferences.getInstance().getName());

                sendFrictionlessRequest(phantomUserType, phantomUserId, replacePhantomText,
                        new Posting.OnPostSuccessListener() {
                            @Override
                            public void onPostSuccess() {
                                createPhantomGameRequestListener.onSuccess();
                            }
                        }, new Posting.OnPostFailureListener() {
                            @Override
                            public void onPostFailure() {
                                // A failed post still reports onSuccess, since the server has
                                // already accepted the game by this point.
                                createPhantomGameRequestListener.onSuccess();
                            }
                        });
            }

            @Override
            public void onFailure(int statusCode, @Nullable String content) {
                createPhantomGameRequestListener.onFailure();
            }

            @Override
            public void onError(Throwable throwable) {
                createPhantomGameRequestListener.onFailure();
            }
        };
    }


    private void sendFrictionlessRequest(PhantomUserType phantomUserType, String userId, String replacePhantomText,
                                         Posting.OnPostSuccessListener onPostSuccessListener, Posting.OnPostFailureListener onPostFailureListener) {
        // After destroy() there is no Activity to post from, so the failure callback runs right
        // away.
        if (activity == null) {
            onPostFailureListener.onPostFailure();
            return;
        }
        // Only the Facebook type posts. Other types reach default and return without calling
        // either post listener, so the caller's listener gets no callback for them.
        switch (phantomUserType) {
            case Facebook:
                List<String> facebookAudienceList = new ArrayList<>();
                // The audience is just the single phantom user id.
                facebookAudienceList.add(userId);
                FacebookHelper.getInstance().post(activity, replacePhantomText, facebookAudienceList, onPostSuccessListener, onPostFailureListener, ViralityManager.PostContext.PHANTOM_START);
                break;
            default:
                break;
        }

    }

    /**
     * Drops the Activity reference; any response handler still pending will then take the failure
     * path when it tries to post.
     */
    public void destroy() {
        activity = null;
    }

    public interface CreatePhantomGameRequestListener {
        void onSuccess();

        void onFailure();
    }
}
