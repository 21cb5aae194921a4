/*
 * Runs the default login flow for Unity and returns the result to a named callback. The single
 * instance registers itself on the application's event bus when it is first created. login stores
 * the callback name and starts the flow; onEvent receives a LoginCompleteEvent from the bus and
 * sends its fields to that stored name.
 */
package com.cydero.core;

import com.renvifen.core.Application;
import com.renvifen.core.modules.login.LoginFlow;

public class LoginService extends CoreService
{
    private static LoginService sInstance;

    private String loginCallbackMethodName;

    private LoginService()
    {
        Application.getEventBus().register(this);
    }

    public static LoginService getInstance()
    {
        if(sInstance == null)
        {
            sInstance = new LoginService();
        }
        return sInstance;
    }

    @UnityCallable()
    public void login(String methodName)
    {
        // Only the latest name is kept, so a second login before completion redirects the reply.
        loginCallbackMethodName = methodName;

        LoginFlow flow = LoginFlow.constructDefaultLoginFlow(Application.getUnityPlayer().getCurrentActivity(), null);
        flow.start();
    }

    @EventBusCallable
    public void onEvent(LoginCompleteEvent e)
    {
        // Fields are joined with commas; token "abc", id 42 and access token "xyz" give
        // "abc,42,xyz".
        sendMessage(loginCallbackMethodName, e.mRenviFenToken + "," + e.mRenviFenId + "," + e.mFacebookAccessToken);
    }

    public static class LoginCompleteEvent
    {
        public final String mRenviFenToken;
        public final long mRenviFenId;
        public final String mFacebookAccessToken;

        public LoginCompleteEvent(String renviFenToken, long renviFenId, String facebookAccessToken)
        {
            mRenviFenToken = renviFenToken;
            mRenviFenId = renviFenId;
            mFacebookAccessToken = facebookAccessToken;
        }
    }
}
