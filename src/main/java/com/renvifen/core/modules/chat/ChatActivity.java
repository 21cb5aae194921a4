package com.renvifen.core.modules.chat;

import android.os.Bundle;

import com.renvifen.core.modules.shared.BaseActivity;

/**
 * Phone host of ChatFragment, which reads the game from the launch intent itself.
 */
public class ChatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChatFragment()).commit();
        }
    }
}
