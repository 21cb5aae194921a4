/*
 * Runs the two-step automatic login against the API. attemptAutologin fetches a candidate and
 * hands it to the listener, and the caller then passes that candidate to login. On success, login
 * stores the session, reloads config, starts the promo controller and may run the existing-user
 * flow before telling its listener. Both calls are asynchronous and report back only through
 * callbacks; the class keeps no state of its own.
 */
package com.renvifen.jarcore.login;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.promo.PromoController;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.ConfigManager;
import com.renvifen.jarcore.login.datasource.AutologinCreateRequest;
import com.renvifen.jarcore.login.datasource.AutologinGetRequest;
import com.renvifen.jarcore.login.datasource.AutologinGetResponse;
import com.renvifen.jarcore.login.datasource.SessionCreateResponse;

public class AutologinController
{
    //================================================================================
    // Public methods
    //================================================================================

    public static void attemptAutologin(final AutologinListener autologinListener)
    {
        // The anonymous TypeToken subclass captures the full generic type
        // APIResponse<AutologinGetResponse>, so the handler can parse the reply into it despite
        // erasure.
        APIAsyncClient.run(new AutologinGetRequest().toAPIRequest(),
                new TypedAsyncHttpResponseHandler<AutologinGetResponse>(
                        new TypeToken<APIResponse<AutologinGetResponse>>()
                        {
                        })
                {
                    @Override
                    public void onSuccess(APIResponse<AutologinGetResponse> autologinGetResponseAPIResponse)
                    {
                        // A successful HTTP reply can still carry an APIError. That case goes to
                        // onFailure with the server's code and message, and only an error-free
                        // reply yields a candidate.
                        APIError error = autologinGetResponseAPIResponse.getError();
                        if (error != null)
                        {
                            autologinListener.onFailure(error.getCode(), error.getMessage());
                        }
                        else
                        {
                            autologinListener.onCandidateAvailable(autologinGetResponseAPIResponse.getData());
                        }
                    }

                    @Override
                    public void onFailure(APIResponse<AutologinGetResponse> autologinGetResponseAPIResponse)
                    {
                        // These defaults apply when the response or its error is missing, so a
                        // null response ends as onFailure(-1000, "No error body").
                        int code = ERROR_NULL;
                        String message = "No error body";

                        if (autologinGetResponseAPIResponse != null)
                        {
                            APIError error = autologinGetResponseAPIResponse.getError();
                            if (error != null)
                            {
                                code = error.getCode();
                                message = error.getMessage();
                            }
                        }

                        autologinListener.onFailure(code, message);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // The listener hears the throwable first, and then the base handler's own
                        // onError still runs.
                        autologinListener.onError(e);
                        super.onError(e);
                    }
                });
    }

    /**
     * Expects the candidate that attemptAutologin delivered to onCandidateAvailable, and builds
     * the session-creation request from it.
     */
    public static void login(AutologinGetResponse getResponse, final UserController.LoginListener loginListener)
    {
        APIAsyncClient.run(new AutologinCreateRequest(getResponse).toAPIRequest(),
                new TypedAsyncHttpResponseHandler<SessionCreateResponse>(
                        new TypeToken<APIResponse<SessionCreateResponse>>()
                        {
                        })
                {
                    @Override
                    public void onSuccess(APIResponse<SessionCreateResponse> sessionCreateResponseAPIResponse)
                    {
                        APIError error = sessionCreateResponseAPIResponse.getError();
                        if (error != null)
                        {
                            loginListener.onFailure(error.getCode(), error.getMessage());
                            return;
                        }

                        // On success the session data is stored before the config reload and the
                        // promo start, and loginListener is told last, after all of these have
                        // been called.
                        Preferences.set(sessionCreateResponseAPIResponse.getData());
                        ConfigManager.getInstance().load(true);
                        PromoController.onCreate();

                        // Only a user whose tutorial is marked finished triggers the
                        // ExistingUserLoginSuccess flow; otherwise login completes without it.
                        if (Preferences.getInstance().isFinishedTutorial())
                        {
                            FlowManager.execute(Flow.InjectionPoint.ExistingUserLoginSuccess, null, null);
                        }

                        loginListener.onSuccess(sessionCreateResponseAPIResponse.getData());
                    }

                    @Override
                    public void onFailure(APIResponse<SessionCreateResponse> sessionCreateResponseAPIResponse)
                    {
                        // Uses the same fallback as attemptAutologin: no response or no error body
                        // gives code -1000 with "No error body".
                        APIError error = sessionCreateResponseAPIResponse != null ? sessionCreateResponseAPIResponse.getError() : null;
                        if (error == null)
                        {
                            loginListener.onFailure(ERROR_NULL, "No error body");
                        }
                        else
                        {
                            loginListener.onFailure(error.getCode(), error.getMessage());
                        }
                    }
                });
    }

    //================================================================================
    // Internal classes
    //================================================================================

    public interface AutologinListener
    {
        /**
         * Receives the fetched data, which login then takes as its input.
         */
        void onCandidateAvailable(AutologinGetResponse autologinGetResponse);

        void onSuccess();

        void onFailure(int errorCode, String errorMessage);

        void onError(Throwable error);
    }

    //================================================================================
    // Constants
    //================================================================================

    private static final int ERROR_NULL = -1000;
    private static final int NO_DEVICES_MATCHED = 19000;
    private static final String TAG = AutologinController.class.getCanonicalName();
}
