/*
 * Inflates virality_chat_permission_fragment without attaching it to the container, whichever way
 * the large-tablet check goes. FacebookChatController shows the same layout as a dialog.
 * onNewIntent ignores the intent it is given.
 */
package com.renvifen.core.modules.virality.facebookchat;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.util.Config;

public class ChatPermissionFragment extends BaseFragment {
    private static final String TAG = ChatPermissionFragment.class.getCanonicalName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (Config.isLargeTablet()) {
            return inflater.inflate(R.layout.virality_chat_permission_fragment, container, false);
        } else {
            return inflater.inflate(R.layout.virality_chat_permission_fragment, container, false);
        }
    }

    @Override
    public void onNewIntent(Intent payload) {}

}
