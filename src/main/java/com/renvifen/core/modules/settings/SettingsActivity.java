/*
 * Hosts the settings screen. It fixes the screen orientation, builds a SettingsController, gives
 * it the user-fetch and log-clearing handlers, and shows a SettingsFragment as the whole content.
 * When user data arrives, userResponseHandler stores it in Preferences and refreshes the avatar,
 * the currency row and the account summaries. The controller calls back through
 * setCurrencyTextView and setViewForRemoveAds, and activity results are forwarded to the fragment.
 * The spinner is hidden on pause, and the controller is destroyed along with the activity.
 */
package com.renvifen.core.modules.settings;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.MenuItem;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.cydero.services.util.OnActivityResultListener;
import com.cydero.services.util.OnActivityResultObservable;
import com.cydero.utils.io.StringUtils;
import com.cydero.utils.network.ContentDownloader;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.settings.widgets.UpdatableEditTextPreference;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.Utils;
import com.renvifen.jarcore.login.datasource.UserGetResponse;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends PreferenceActivity implements OnActivityResultObservable,
    SettingsController.currencyTextViewHandler {
  private static final long UPDATE_USER_AVATAR_DELAY = 1000;
  private static final String TAG = SettingsActivity.class.getCanonicalName();

  private UpdatableEditTextPreference usernamePref;
  private UpdatableEditTextPreference emailPref;
  private UpdatableEditTextPreference passwordPref;
  private CheckBoxPreference notificationSoundsPref;
  private CheckBoxPreference gameplaySoundsPref;
  private Preference connectPreference;
  private Preference picture;
  private Preference deleteDownloadedAssets;
  private Preference currencyPreference;
  Preference clearLogs;
  private Preferences preferences;
  private ImageView avatar;

  private SettingsController settingsController;
  private long maxNativeHeap;

  /**
   * Listeners are keyed by request code, so registering again with the same code replaces the
   * earlier listener.
   */
  private Map<Integer, OnActivityResultListener> onActivityResultListeners = new HashMap<Integer, OnActivityResultListener>();

  /**
   * Receives the current user's account data from the server.
   */
  TypedAsyncHttpResponseHandler<UserGetResponse> userResponseHandler = new TypedAsyncHttpResponseHandler<UserGetResponse>(
      new TypeToken<APIResponse<UserGetResponse>>() {
      }) {
    @Override
    public void onSuccess(final int i, final APIResponse<UserGetResponse> response) {
      SpinnerHelper.hideSpinner();
      // The new user data is saved first, so the reset and avatar steps below run against the
      // updated stored values.
      Preferences.set(response.getData());
      SettingsActivity.this.settingsController.resetPreferences();
      SettingsActivity.this.settingsController.cacheOrDisplayAvatar(SettingsActivity.this.avatar);
      setCurrencyTextViewTextWithCurrencyQuantity();
      final String name = SettingsActivity.this.settingsController.getName();
      final String email = SettingsActivity.this.settingsController.getEmail();
      // The account rows may not be assigned yet, so summaries and enabled states are only updated
      // when both fields are set.
      if (SettingsActivity.this.usernamePref != null && SettingsActivity.this.emailPref != null) {
        SettingsActivity.this.usernamePref.setSummary(name);
        SettingsActivity.this.emailPref.setSummary(email);
        refreshPreferences();
      }
    }

    @Override
    public void onFailure(final APIResponse<UserGetResponse> response) {
      SpinnerHelper.hideSpinner();
    }

    @Override
    public void onError(final Throwable e) {
      SpinnerHelper.hideSpinner();
    }
  };
  private SettingsFragment mFragment;
  /**
   * After the log file is cleared successfully, the clear-logs summary is reset to zero bytes; on
   * failure it is left as it was.
   */
  private SettingsController.SuccessFailureHandler clearLogFileSuccessFailureHandler = new SettingsController.SuccessFailureHandler() {
    @Override
    public void onSuccessOrFailure(final boolean wasSuccessful) {
      if (wasSuccessful) {
        SettingsActivity.this.clearLogs.setSummary(Application.getContext()
            .getString(R.string.int_bytes, 0));
      }
    }
  };

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Large tablets without a sliding drawer run in landscape; all other devices are locked to
    // portrait.
    if (Config.isLargeTablet() && !Config.USES_SLIDING_DRAWER) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    this.settingsController = new SettingsController(this);
    // Wires the controller to report user data and log-clearing results back to this activity.
    this.settingsController.setUserResponseHandler(this.userResponseHandler);

    this.settingsController.setClearLogFileSuccessFailureHandler(this.clearLogFileSuccessFailureHandler);
    this.mFragment = new SettingsFragment();
    // Replacing android.R.id.content makes the fragment the entire visible content of the
    // activity.
    getFragmentManager().beginTransaction()
        .replace(android.R.id.content, this.mFragment)
        .commit();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Keeps a spinner started by a pending request from staying on screen while the activity is
    // paused.
    SpinnerHelper.hideSpinner();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The controller is released together with the activity.
    if (this.settingsController != null) {
      this.settingsController.destroy();
    }
  }

  private void cacheOrDisplayAvatar() {
    this.avatar = (ImageView) findViewById(R.id.userAvatar);
    if (this.preferences.getMediumUrl() != null && this.avatar != null) {
      Avatars.setAvatar(this.avatar,
          this.preferences.getMediumUrl(),
          this.settingsController.getUserId());
    }
  }

  @Override
  public void onBackPressed() {
    // The transition is overridden after super, so the slide animation applies to the finishing
    // activity.
    super.onBackPressed();
    overridePendingTransition(R.animator.push_left_in, R.animator.push_right_out);
  }

  @Override
  public void onActivityResult(final int requestCode,
      final int resultCode,
      final Intent intentData) {
    // Results go to the fragment; nothing is delivered if the fragment was never created.
    if (this.mFragment != null) {
      this.mFragment.onActivityResult(requestCode, resultCode, intentData);
    }
  }

  @Override
  public void registerOnActivityResultListener(final int requestCode,
      final OnActivityResultListener listener) {
    this.onActivityResultListeners.put(requestCode, listener);
  }

  /**
   * Recomputes the storage row and the enabled state of the account rows.
   */
  private void refreshPreferences() {
    this.settingsController.resetPreferences();
    // The storage row shows the on-disk size of downloaded assets, formatted by Utils.formatBytes.
    final long downloadedAssetSizeBytes = ContentDownloader.getDownloadedAssetsSize(this);
    this.deleteDownloadedAssets.setSummary(getString(R.string.space_used,
        Utils.formatBytes(downloadedAssetSizeBytes)));

    // In guest mode, email, picture, username and password are all disabled.
    if (this.settingsController.isGuestMode()) {
      this.emailPref.setEnabled(false);
      this.picture.setEnabled(false);
      this.usernamePref.setEnabled(false);
      this.passwordPref.setEnabled(false);
    } else {
      ((PreferenceCategory) findPreference("accountsettings")).removePreference(this.connectPreference);
      this.emailPref.setEnabled(true);
      this.picture.setEnabled(true);
      this.usernamePref.setEnabled(true);
      this.passwordPref.setEnabled(true);
      // Email stays disabled when the account has no email address on record.
      if (this.settingsController.getEmail() == null) {
        this.emailPref.setEnabled(false);
      }
    }
  }

  /**
   * Asks InventoryManager for the quantity of the configured currency and updates the currency
   * row's title and summary from whichever handler method it calls.
   */
  public void setCurrencyTextViewTextWithCurrencyQuantity() {

    final InventoryManager.GetQuantityHandler getQuantityHandler = new InventoryManager.GetQuantityHandler() {

      @Override
      public void onSuccess(final int quantity) {
        String currencyText = Config.CURRENCY.getName(quantity);
        // Capitalizes only names that are entirely lower case; a name such as "Gold" differs from
        // "gold" and is kept as is.
        if (currencyText.equals(currencyText.toLowerCase())) {
          currencyText = StringUtils.capitalize(currencyText);
        }
        // The summary includes the quantity through the prefs_currency_description format string.
        final String currencySummary = Application.getContext()
            .getString(R.string.prefs_currency_description, quantity);
        // Guards against the currency row not being assigned when the handler runs.
        if (SettingsActivity.this.currencyPreference != null) {
          SettingsActivity.this.currencyPreference.setTitle(currencyText);
          SettingsActivity.this.currencyPreference.setSummary(currencySummary);
        }

      }

      @Override
      public void onMissingCommodity() {
        // When the commodity is missing, the title uses the name for a quantity of 0 and the
        // summary is cleared.
        String currencyText = Config.CURRENCY.getName(0);
        if (currencyText.equals(currencyText.toLowerCase())) {
          currencyText = StringUtils.capitalize(currencyText);
        }
        if (SettingsActivity.this.currencyPreference != null) {
          SettingsActivity.this.currencyPreference.setTitle(currencyText);
          SettingsActivity.this.currencyPreference.setSummary("");
        }
      }

      @Override
      public void onMissingInventory() {
        // A missing inventory is shown the same way as a missing commodity.
        String currencyText = Config.CURRENCY.getName(0);
        if (currencyText.equals(currencyText.toLowerCase())) {
          currencyText = StringUtils.capitalize(currencyText);
        }
        if (SettingsActivity.this.currencyPreference != null) {
          SettingsActivity.this.currencyPreference.setTitle(currencyText);
          SettingsActivity.this.currencyPreference.setSummary("");
        }
      }

    };

    final CommodityKey currencyKey = Config.CURRENCY.getCommodityKey();

    InventoryManager.getInstance().getQuantityWithHandler(currencyKey, getQuantityHandler);
  }

  @Override
  public void setCurrencyTextView() {
    setCurrencyTextViewTextWithCurrencyQuantity();
  }

  @Override
  public void setViewForRemoveAds(final boolean disabled) {

    final PreferenceCategory category = (PreferenceCategory) findPreference("gamesettings");
    final Preference storePreference = findPreference("noAdsPreference");
    // The no-ads row is only ever removed, never restored, so passing false leaves the current
    // state unchanged.
    if (disabled) {
      category.removePreference(storePreference);
    }

  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    final int id = item.getItemId();
    switch (id) {
      case android.R.id.home:
        onBackPressed();
        break;
    }
    // Every item, including unrecognized ones, is reported as handled.
    return true;
  }

  @Override
  public void startActivity(Intent intent) {
    // On large tablets, CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target
    // activity and closes any activities above it, instead of stacking a new copy. The flags are
    // added to the caller's own Intent object.
    if (Config.isLargeTablet()) {
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    super.startActivity(intent);
  }

}
