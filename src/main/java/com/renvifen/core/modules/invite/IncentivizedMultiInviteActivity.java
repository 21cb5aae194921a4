/*
 * Shows the invite screen in promo-flow mode, titles the action bar when a resource flag allows
 * it, and carries the friend-search text across recreation through a bundle key.
 */
package com.renvifen.core.modules.invite;

import android.app.ActionBar;
import android.os.Bundle;
import android.widget.EditText;

import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;

public class IncentivizedMultiInviteActivity extends BaseActivity {

  /**
   * Bundle key that onSaveInstanceState writes and onCreate reads back.
   */
  private static final String EDIT_TEXT_VALUE = "editTextValue";
  private String restoredSearchString;

  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setPromoFlowActivity(true);

      setContentView(R.layout.invite_incentivized_multi_invite_activity);

      if (getResources().getBoolean(R.bool.action_bar_enabled) ) {
        ActionBar actionBar = getActionBar();
        // toUpperCase() without a locale argument uses the default locale.
        actionBar.setTitle(getResources().getString(R.string.action_bar_title_invite).toUpperCase());
        actionBar.setDisplayHomeAsUpEnabled(true);
      }

      // The bundle is null on first launch, so restoring happens only after recreation.
      if(savedInstanceState != null) {
          restoredSearchString = (String) savedInstanceState.get(EDIT_TEXT_VALUE);
      }
  }
  @Override
  public void onSaveInstanceState(Bundle state) {
    // Relies on the layout set in onCreate containing friendSearch.
    state.putString(EDIT_TEXT_VALUE, ((EditText)findViewById(R.id.friendSearch)).getText().toString());
    super.onSaveInstanceState(state);
  }
}
