/*
 * A lazily created single instance that sends an in-process new-turn broadcast through
 * LocalBroadcastManager. Receivers registered for that action can then refresh their game lists.
 */
package com.renvifen.core.modules.home.gamelist;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.renvifen.core.Application;

public class GameListManager
{
    private static GameListManager instance;
    private LocalBroadcastManager mLocalBroadcastManager;

    private GameListManager(Context context)
    {
        // The broadcast manager is obtained from the application context passed in by getInstance,
        // so the singleton never holds onto an activity.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public static GameListManager getInstance()
    {
        if (instance == null)
        {
            instance = new GameListManager(Application.getContext());
        }
        return instance;
    }

    /**
     * Sends a local new-turn broadcast so that game lists can update.
     */
    public void update()
    {
        // The new-turn action string is used as the intent action and is also repeated as the
        // "action" extra.
        Intent intent = new Intent("com.renvifen.core.push.NEW_TURN");
        intent.setAction("com.renvifen.core.push.NEW_TURN");
        intent.putExtra("com.renvifen.core.push.action", "com.renvifen.core.push.NEW_TURN");
        mLocalBroadcastManager.sendBroadcast(intent);
    }
}
