package com.renvifen.core.modules.chat;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Phone host of ChatFragment, which reads the game from the launch intent itself. The fragment is
 * declared in the layout.
 */
public class ChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
    }
}
