/*
 * Handles deep links to settings: toIntent opens the settings screen, and execute runs an in-place
 * action named by the link's "action" query parameter.
 */
package com.renvifen.core.modules.settings;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.modules.login.ConnectContext;
import com.renvifen.core.modules.login.LoginFlow;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.util.dispatch.LinkAction;

public class SettingsLink extends LinkAction
{
    private static final String TAG = SettingsLink.class.getCanonicalName();

    @Override
    public Intent toIntent()
    {
        return new Intents.Builder("settings.VIEW").toIntent();
    }

    @Override
    public boolean execute(final BaseActivity activity)
    {
        // Returns true only for "guestConnect", which starts the default login flow with no
        // completion listener, and "facebookConnect", which starts a Facebook connect tagged as a
        // deep link with empty callbacks. A missing or other action returns false.
        String action = link.getUri().getQueryParameter("action");

        if(action == null)
        {
            return false;
        }
        else if(action.equals("guestConnect"))
        {
            LoginFlow.constructDefaultLoginFlow(activity, null).start();
            return true;
        }
        else if(action.equals("facebookConnect"))
        {
            FacebookConnectHelper.connect(activity, new FacebookConnectHelper.OnConnectListener()
            {
                @Override
                public void onConnect()
                {
                }

                @Override
                public void onCancel()
                {
                }
            }, ConnectContext.DEEP_LINK);

            return true;
        }
        else
        {
            return false;
        }
    }
}
