/*
 * Screen for managing blocked users; on creation it only sets its content to the blocked-users
 * layout.
 */
package com.renvifen.core.modules.settings;

import android.os.Bundle;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

public class BlockedUserActivity extends BaseActivity {

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.settings_blocked_user_activity);
  }
}
