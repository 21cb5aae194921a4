/*
 * Builds the settings screen from the settings XML resource and hooks each preference to listeners
 * held by a SettingsController created in onViewCreated. Entries that do not apply to the current
 * store, test mode, ad state or download state are hidden. User data fetched by the controller
 * comes back through userResponseHandler, which stores it in Preferences and refreshes the name,
 * email, avatar and currency text. The fragment also collects activity results for the controller:
 * image-picker results are compressed and uploaded, other request codes go to registered
 * listeners, and results that reach the end are passed to the Facebook callback manager when one
 * exists.
 */
package com.renvifen.core.modules.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.google.gson.reflect.TypeToken;
import com.cydero.services.util.OnActivityResultListener;
import com.cydero.services.util.OnActivityResultObservable;
import com.cydero.utils.io.StringUtils;
import com.cydero.utils.network.ContentDownloader;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.AsyncHttpResponseHandler;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.login.LoginFlow;
import com.renvifen.core.modules.settings.api.UserSetPictureRequest;
import com.renvifen.core.modules.settings.widgets.AvatarPreference;
import com.renvifen.core.modules.settings.widgets.UpdatableEditTextPreference;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.Utils;
import com.renvifen.jarcore.ads.controller.AdController;
import com.renvifen.jarcore.login.datasource.UserGetResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Implements OnActivityResultObservable so the controller can register result listeners by request
 * code. Also implements the controller's currencyTextViewHandler callback, so the controller can
 * ask for currency text updates and remove-ads visibility changes.
 */
@SuppressLint("NewApi")
public class SettingsFragment extends PreferenceFragment implements OnActivityResultObservable, SettingsController.currencyTextViewHandler
{

    private static final String TAG = SettingsActivity.class.getCanonicalName();
    /**
     * Delay in milliseconds before user data is refetched after a picture upload succeeds; the
     * refetch is posted rather than run inline.
     */
    private static final long UPDATE_USER_AVATAR_DELAY = 1000L;
    private Preferences preferences;
    private CheckBoxPreference gameplaySoundsPref;
    private CheckBoxPreference notificationSoundsPref;
    private AvatarPreference picture;
    private UpdatableEditTextPreference usernamePref;
    private UpdatableEditTextPreference emailPref;
    private UpdatableEditTextPreference passwordPref;
    private Preference connectPreference;
    private Preference currencyPreference;
    private Preference bridgeGamePref;
    private Preference deleteDownloadedAssets;
    private long maxNativeHeap;
    /**
     * Maps request codes to listeners added through registerOnActivityResultListener; registering
     * a second listener for the same code replaces the first, since HashMap.put overwrites.
     */
    private Map<Integer, OnActivityResultListener> onActivityResultListeners = new HashMap<Integer, OnActivityResultListener>();
    private SettingsController settingsController;
    /**
     * Kept as a field so clearLogFileSuccessFailureHandler can reset its byte-count summary after
     * the controller clears the log file.
     */
    Preference clearLogs;

    /**
     * Receives the controller's user fetch, parsed through the TypeToken into
     * APIResponse<UserGetResponse>; each of the three outcomes hides the spinner, so it does not
     * stay up after a fetch.
     */
    TypedAsyncHttpResponseHandler<UserGetResponse> userResponseHandler = new TypedAsyncHttpResponseHandler<UserGetResponse>(new TypeToken<APIResponse<UserGetResponse>>()
    {
    }) {
        @Override
        public void onSuccess(int statusCode, APIResponse<UserGetResponse> response) {
            SpinnerHelper.hideSpinner();
            // Stored before the controller resets preferences and redraws the avatar, so those
            // steps run after the new user data is saved.
            Preferences.set(response.getData());
            settingsController.resetPreferences();
            settingsController.cacheOrDisplayAvatar(picture.getAvatarImageView());
            setCurrencyTextViewTextWithCurrencyQuantity();
            if (usernamePref != null && emailPref != null) {
                String name = settingsController.getName();
                String email = settingsController.getEmail();
                // The summary becomes the bare name, replacing the "currently playing as" wording
                // set in onViewCreated.
                usernamePref.setSummary(name);
                emailPref.setSummary(email);
                refreshPreferences();
            }
        }

        @Override
        public void onFailure(APIResponse<UserGetResponse> response) {
            SpinnerHelper.hideSpinner();
        }

        @Override
        public void onError(Throwable error) {
            SpinnerHelper.hideSpinner();
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // The controller must exist before the wiring below, because every listener comes from its
        // fields. Both handlers are handed to it before the first fetch at the end of this method.
        settingsController = new SettingsController(this);
        settingsController.setUserResponseHandler(userResponseHandler);
        settingsController.setClearLogFileSuccessFailureHandler(clearLogFileSuccessFailureHandler);
        // Inflates the settings XML, which every findPreference lookup below depends on. A cast
        // fails with ClassCastException if a key maps to a different preference type.
        addPreferencesFromResource(R.xml.settings);
        preferences = Preferences.getInstance();

        PreferenceCategory accountSettingsCategory = (PreferenceCategory) findPreference("accountsettings");

        usernamePref = (UpdatableEditTextPreference) findPreference("Name");
        emailPref = (UpdatableEditTextPreference) findPreference("Email");
        passwordPref = (UpdatableEditTextPreference) findPreference("Password");
        gameplaySoundsPref = (CheckBoxPreference) findPreference("soundsPref");
        notificationSoundsPref = (CheckBoxPreference) findPreference("notificationSoundsPref");
        bridgeGamePref = findPreference("toggleBridgeHarness");

        usernamePref.setOnPreferenceChangeListener(settingsController.usernameListener);
        emailPref.setOnPreferenceChangeListener(settingsController.emailListener);
        passwordPref.setOnPreferenceChangeListener(settingsController.passwordListener);
        gameplaySoundsPref.setOnPreferenceChangeListener(settingsController.gameplaySoundsListener);
        notificationSoundsPref.setOnPreferenceChangeListener(settingsController.notificationSoundsListener);
        bridgeGamePref.setOnPreferenceClickListener(settingsController.bridgeHarnessListener);

        // Shows the stored name inside the "currently playing as" string until the fetched user
        // data replaces it with the bare name.
        String currentlyPlayingSummary = Application.getContext().getString(R.string.currently_playing_as, usernamePref.getText());
        usernamePref.setSummary(currentlyPlayingSummary);

        connectPreference = findPreference("Connect");
        // Starts a forced login flow. On completion the settings activity is finished and
        // relaunched without animation, which rebuilds the screen for the new account.
        connectPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                LoginFlow.OnCompleteListener onCompleteListener = new LoginFlow.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        getActivity().finish();
                        // overridePendingTransition(0, 0) turns off the exit animation, matching
                        // FLAG_ACTIVITY_NO_ANIMATION on the relaunch intent.
                        getActivity().overridePendingTransition(0, 0);
                        Intent intent = new Intents.Builder("settings.VIEW").toIntent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                };

                LoginFlow loginFlow = LoginFlow.constructDefaultLoginFlow(getActivity(), onCompleteListener);
                loginFlow.forceStart();
                return true;
            }
        });

        PreferenceCategory gameSettingsCategory = (PreferenceCategory) findPreference("gamesettings");
        deleteDownloadedAssets = findPreference("deleteDownloadedAssets");
        // The delete entry stays only when downloaded assets take up space. At 0 bytes it is
        // removed from the game settings category and gets no listener.
        if (ContentDownloader.getDownloadedAssetsSize(getActivity()) > 0) {
            deleteDownloadedAssets.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Prompts before cleaning. The toast and refresh run only from the cleaned
                    // callback, and the refresh updates the space-used summary.
                    InventoryManager.promptToCleanAllDownloads(Application.getContext(), new InventoryManager.OnAssetsCleanedListener() {
                        @Override
                        public void onAssetsCleaned() {
                            SafeToast.show(R.string.assets_deleted, Toast.LENGTH_SHORT);
                            refreshPreferences();
                        }
                    });
                    return true;
                }
            });
        } else {
            gameSettingsCategory.removePreference(deleteDownloadedAssets);
        }

        Preference versionPilePref = findPreference("version");
        // Test builds add the package name, giving "GAME_NAME - VERSION : VERSION_CODE
        // (PACKAGE_NAME)" instead of "GAME_NAME - VERSION (VERSION_CODE)".
        if (Config.isTestMode()) {
            versionPilePref.setSummary(String.format("%s - %s : %s (%s)", Config.GAME_NAME, Config.VERSION, Config.VERSION_CODE, Config.PACKAGE_NAME));
        } else {
            versionPilePref.setSummary(String.format("%s - %s (%s)", Config.GAME_NAME, Config.VERSION, Config.VERSION_CODE));
        }

        Preference restoreIABPurchasesPref = findPreference("restorePurchases");
        // Restoring purchases applies only to the GoogleCheckout store; for any other store the
        // entry is removed.
        if (Config.STORE != Enums.Store.GoogleCheckout) {
            gameSettingsCategory.removePreference(restoreIABPurchasesPref);
        } else {
            restoreIABPurchasesPref.setOnPreferenceClickListener(
                    settingsController.restorePurchasesListener);
        }

        Preference resetPref = findPreference("resetPreference");

        Preference sendLogsPref = findPreference("sendLogs");
        clearLogs = findPreference("clearLogs");

        Preference testMode = findPreference("testMode");
        testMode.setOnPreferenceChangeListener(settingsController.testModeListener);

        findPreference("testPromo").setOnPreferenceClickListener(settingsController.testPromoListener);
        findPreference("adConfig").setOnPreferenceClickListener(settingsController.adConfigListener);
        Preference noAdsPreference = findPreference("noAdsPreference");

        // Removed when ads are disabled. setViewForRemoveAds can also remove it later at the
        // controller's request.
        if (!AdController.adsEnabled()) {
            gameSettingsCategory.removePreference(noAdsPreference);
        }
        noAdsPreference.setOnPreferenceClickListener(settingsController.noAdsListener);

        // Outside test mode the whole debug category is removed from the root screen, and the log
        // and reset entries found above get no listeners.
        if (!Config.isTestMode()) {
            PreferenceCategory debugCat = (PreferenceCategory) findPreference("debugOptions");
            PreferenceScreen screen = (PreferenceScreen) findPreference("Screen");
            screen.removePreference(debugCat);
        } else {
            testMode.setDefaultValue(Preferences.getBoolean("testMode"));
            testMode.setOnPreferenceChangeListener(settingsController.testModeListener);
            sendLogsPref.setOnPreferenceClickListener(settingsController.sendLogsListener);
            // The summary shows the byte length of Download/logs.txt on external storage.
            // File.length returns 0 when the file does not exist, giving "0 bytes".
            File logs = new File(Environment.getExternalStorageDirectory(), "/Download/logs.txt");
            clearLogs.setSummary(logs.length() + " bytes");
            clearLogs.setOnPreferenceClickListener(settingsController.clearLogsListener);

            resetPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Application.getStorage().clearAllData();
                    Preferences.resetPreferences(false);
                    return true;
                }
            });
        }

        currencyPreference = findPreference("currencyPreference");

        // Fills the currency title and summary asynchronously. currencyPreference is assigned just
        // above, because the handler's null checks skip the update while it is unset.
        setCurrencyTextViewTextWithCurrencyQuantity();

        currencyPreference.setOnPreferenceClickListener(settingsController.bonusRollsListener);
        picture = (AvatarPreference) findPreference("picture");
        picture.setOnPreferenceClickListener(settingsController.pictureListener);

        findPreference("blockedUsers").setOnPreferenceClickListener(settingsController.blockedUserListener);

        // Sets enabled states and the space-used summary, then starts the user fetch whose result
        // arrives in userResponseHandler.
        refreshPreferences();
        settingsController.fetchUserData();
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the default preference list view and gives it a white background.
        View searchView = super.onCreateView(inflater, container, savedInstanceState);
        searchView.setBackgroundResource(android.R.color.white);

        return searchView;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Hides any spinner left from an upload or fetch when the screen leaves the foreground.
        SpinnerHelper.hideSpinner();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so account state and download size changed elsewhere (for example
        // by the login flow) show up; the avatar is reloaded too.
        refreshPreferences();
        settingsController.cacheOrDisplayAvatar(picture.getAvatarImageView());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before onViewCreated has created the controller.
        if(settingsController != null) {
            settingsController.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Image selection is handled here; a non-OK result for it is ignored.
        if (requestCode == SettingsController.SELECT_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                final Uri photoUri = intent.getData();
                try {
                    // A null bitmap means the image cannot be used. Handling then ends with a
                    // toast and skips the Facebook forwarding at the end of this method.
                    Bitmap bitmap = settingsController.getThumbnailIfNeeded(photoUri, maxNativeHeap);
                    if (bitmap == null) {
                        Toast.makeText(getActivity(), R.string.invalid_picture_choose_another, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The bitmap is written as a JPEG at quality 100 to a temp file prefixed
                    // "wb_". Closing in finally releases the stream even if compress or flush
                    // throws.
                    File file = File.createTempFile("wb_", ".jpg");
                    FileOutputStream outputStream = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.flush();
                    } finally {
                        outputStream.close();
                    }

                    UserSetPictureRequest request = new UserSetPictureRequest(settingsController.getUserId(), file);

                    SpinnerHelper.showSpinner(getActivity());
                    Toast.makeText(getActivity(), R.string.uploading_picture, Toast.LENGTH_SHORT).show();
                    APIAsyncClient.run(request.toAPIRequest(), new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, @Nullable String response) {
                            // On success the spinner hides at once. User data is refetched after
                            // UPDATE_USER_AVATAR_DELAY (1000 ms) through a Handler bound to the
                            // calling thread's looper, so the new avatar arrives through
                            // userResponseHandler.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    settingsController.fetchUserData();
                                }
                            }, UPDATE_USER_AVATAR_DELAY);
                            SpinnerHelper.hideSpinner();
                        }

                        @Override
                        public void onFailure(int statusCode, @Nullable String response) {
                            SpinnerHelper.hideSpinner();
                        }

                        @Override
                        public void onError(Throwable error) {
                            SpinnerHelper.hideSpinner();
                        }
                    });
                } catch (FileNotFoundException e) {
                    Toast.makeText(getActivity(), R.string.invalid_picture_choose_another, Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    Toast.makeText(getActivity(), R.string.invalid_picture_choose_another, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (resultCode == 20) {
            settingsController.fetchUserData();
        } else if (onActivityResultListeners.containsKey(requestCode)) {
            onActivityResultListeners.get(requestCode).onActivityResult(resultCode, intent);
        }

        // Each result that reaches this point is also passed to the Facebook callback manager,
        // when FacebookHelper holds one.
        CallbackManager callbackManager = FacebookHelper.getInstance().callbackManager;
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void registerOnActivityResultListener(int requestCode, OnActivityResultListener listener) {
        onActivityResultListeners.put(requestCode, listener);
    }

    /**
     * Called by the controller after it clears the log file. On success the summary shows 0 bytes;
     * on failure it keeps the previous size.
     */
    private SettingsController.SuccessFailureHandler clearLogFileSuccessFailureHandler = new SettingsController.SuccessFailureHandler() {
        @Override
        public void onSuccessOrFailure(boolean success) {
            if(success) {
                clearLogs.setSummary(Application.getContext().getString(R.string.int_bytes, 0));
            }
        }
    };

    /**
     * Recomputes the download-size summary and the enabled state of the account fields. Guests get
     * the account fields disabled and keep the Connect entry. Signed-in users lose the Connect
     * entry and get the fields enabled, except email, which stays disabled when the controller has
     * no email. Called from onViewCreated, onResume, after user data arrives and after assets are
     * cleaned.
     */
    private void refreshPreferences()
    {
        settingsController.resetPreferences();
        long downloadedAssetSize = ContentDownloader.getDownloadedAssetsSize(Application.getContext());

        deleteDownloadedAssets.setSummary(Application.getContext().getString(R.string.space_used, Utils.formatBytes(downloadedAssetSize)));

        if (settingsController.isGuestMode())
        {
            emailPref.setEnabled(false);
            picture.setEnabled(false);
            usernamePref.setEnabled(false);
            passwordPref.setEnabled(false);
        }
        else
        {
            PreferenceCategory accountSettingsCat = (PreferenceCategory) findPreference("accountsettings");
            // After the first refresh for a signed-in user this finds nothing to remove and
            // returns false.
            accountSettingsCat.removePreference(connectPreference);

            emailPref.setEnabled(true);
            picture.setEnabled(true);
            usernamePref.setEnabled(true);
            passwordPref.setEnabled(true);

            if (settingsController.getEmail() == null)
                emailPref.setEnabled(false);
        }
    }

    /**
     * Asks the inventory for the currency quantity asynchronously. Each outcome sets the title to
     * the currency name for that quantity, capitalized only when the name is all lowercase.
     */
    public void setCurrencyTextViewTextWithCurrencyQuantity() {
        final InventoryManager.GetQuantityHandler getQuantityHandler = new InventoryManager.GetQuantityHandler() {
            @Override
            public void onSuccess(int quantity) {
                String currencyItemNameForQuantity = Config.CURRENCY.getName(quantity);
                // For example, "coins" equals its lowercase form and becomes "Coins", while "Gold
                // Coins" is left unchanged.
                if (currencyItemNameForQuantity.equals(currencyItemNameForQuantity.toLowerCase())) {
                    currencyItemNameForQuantity = StringUtils.capitalize(currencyItemNameForQuantity);
                }
                // Formats the quantity into the description string. The null check skips the
                // update while currencyPreference is unset.
                String currencyQuantityDescription = Application.getContext().getString(R.string.prefs_currency_description, quantity);
                if (currencyPreference != null) {
                    currencyPreference.setTitle(currencyItemNameForQuantity);
                    currencyPreference.setSummary(currencyQuantityDescription);
                }
            }

            @Override
            public void onMissingCommodity() {
                String currencyItemNameForQuantity = Config.CURRENCY.getName(0);
                if (currencyItemNameForQuantity.equals(currencyItemNameForQuantity.toLowerCase())) {
                    currencyItemNameForQuantity = StringUtils.capitalize(currencyItemNameForQuantity);
                }
                if (currencyPreference != null) {
                    currencyPreference.setTitle(currencyItemNameForQuantity);
                    currencyPreference.setSummary("");
                }
            }

            @Override
            public void onMissingInventory() {
                String currencyItemNameForQuantity = Config.CURRENCY.getName(0);
                if (currencyItemNameForQuantity.equals(currencyItemNameForQuantity.toLowerCase())) {
                    currencyItemNameForQuantity = StringUtils.capitalize(currencyItemNameForQuantity);
                }
                if (currencyPreference != null) {
                    currencyPreference.setTitle(currencyItemNameForQuantity);
                    currencyPreference.setSummary("");
                }
            }
        };

        // Key of the configured currency, passed with the handler to the inventory manager.
        final CommodityKey commodityKey = Config.CURRENCY.getCommodityKey();
        InventoryManager.getInstance().getQuantityWithHandler(commodityKey, getQuantityHandler);
    }

    @Override
    public void setCurrencyTextView() {
        setCurrencyTextViewTextWithCurrencyQuantity();
    }

    @Override
    public void setViewForRemoveAds(boolean hideRemoveAdsFromView) {
        PreferenceCategory gameSettingsCat = (PreferenceCategory) findPreference("gamesettings");
        Preference noAdsPref = findPreference("noAdsPreference");

        if(hideRemoveAdsFromView) {
            gameSettingsCat.removePreference(noAdsPref);
        }
    }
}
