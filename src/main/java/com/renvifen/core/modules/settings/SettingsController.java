/*
 * Backs a settings screen hosted by either a SettingsActivity or a SettingsFragment. It supplies
 * the preference change and click listeners, the actions behind the screen's buttons, and helpers
 * that read sound, skin, test-mode and ad state. Name, email and password edits are checked with
 * UserValidator and then sent as UserUpdateRequest calls through UserController, and a Google
 * token is sent the same way. After a name or email update succeeds, the user is fetched again and
 * passed to the handler given to setUserResponseHandler. Purchasing goes through a
 * GenericPurchasingManager set up in the constructor, and the instance registers on the
 * application event bus so inventory events refresh the currency and remove-ads views until
 * destroy() is called.
 */
package com.renvifen.core.modules.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cydero.core.EventBusCallable;
import com.cydero.utils.io.StringUtils;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.modules.game.BridgeGameController;
import com.renvifen.core.modules.login.GoogleAuthActivity;
import com.renvifen.core.modules.login.validators.UserValidator;
import com.renvifen.core.modules.settings.api.UserGetRequest;
import com.renvifen.core.purchasing.DefaultPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.social.Authentication;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.ads.controller.AdController;
import com.renvifen.jarcore.login.IdentityController;
import com.renvifen.jarcore.login.UserController;
import com.renvifen.jarcore.login.datasource.UserGetResponse;
import com.renvifen.jarcore.login.datasource.UserUpdateRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Every listener field below calls back into this instance and uses mActivity for dialogs and for
 * starting screens, so mActivity must be non-null before any of them fires.
 */
public class SettingsController {

    private static final String TAG = SettingsController.class.getCanonicalName();

    /**
     * Request code handed to startActivityForResult by pictureListener and picturePressed, so the
     * picked image delivered back to the activity can be matched to this request.
     */
    public static final int SELECT_IMAGE = 10;
    public static final int CONNECT = 20;
    /**
     * Its two methods have the same names as the ones onEventAsync calls on the fragment or the
     * activity to refresh the currency text and the remove-ads view.
     */
    public interface currencyTextViewHandler {
        void setCurrencyTextView();
        void setViewForRemoveAds(boolean purchased);
    }

    /**
     * Keys in the default SharedPreferences for the two sound switches; both read as true when
     * nothing has been written under them.
     */
    private static final String GAME_SOUND_KEY = "soundsPref";
    private static final String NOTIFICATION_SOUND_KEY = "notificationSoundsPref";

    /**
     * Result callback for clearLogFilePressed. It can be called twice for one clear, first with
     * true and then with false, when truncation works but closing the file throws.
     */
    public interface SuccessFailureHandler {
        /** called when log is cleared (success = true) or on error (success = false) */
        void onSuccessOrFailure(boolean success);
    }

    private Activity mActivity;
    private SettingsFragment mFragment;
    private GenericPurchasingManager genericPurchasingManager;
    /**
     * Cached Preferences instance. resetPreferences and setName replace it, and fetchUserData
     * calls resetPreferences so later reads see reloaded values.
     */
    private Preferences preferences;
    /**
     * Receives the user fetched by fetchUserData. It must be set before a name or email update
     * succeeds, because that success path runs the fetch straight into it.
     */
    TypedAsyncHttpResponseHandler<UserGetResponse> userResponseHandler;
    /**
     * Passed by clearLogsListener to clearLogFilePressed, which calls it with no null check, so it
     * must be set before the clear-logs preference is clicked.
     */
    SuccessFailureHandler clearLogFileSuccessFailureHandler;

    /**
     * Returns false in every branch, so Android never stores the typed name itself. A changed name
     * that passes isValidUsername is sent to the server, and usernameEmailHandler refetches the
     * user when it succeeds. For example, with "anna" stored, typing "anna" sends nothing, while a
     * name the validator rejects shows an alert and also sends nothing.
     */
    Preference.OnPreferenceChangeListener usernameListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String currentName = getName();

            String newName = (String) newValue;

            // A null current name means any entry counts as a change.
            if(currentName != null && currentName.equals(newName)) {
                return false;
            }

            if(!UserValidator.isValidUsername(newName)) {
                alert(mActivity.getString(R.string.invalid_username));
                return false;
            } else {
                UserUpdateRequest request = new UserUpdateRequest(getUserId());
                request.setName(newName);

                UserController.updateUser(request, usernameEmailHandler);
                // usernameEmailHandler hides this spinner on both success and error.
                SpinnerHelper.showSpinner(mActivity);
                return false;
            }
        }
    };

    /**
     * Same flow as usernameListener, returning false in every branch, but the stored email is
     * compared after a null guard.
     */
    Preference.OnPreferenceChangeListener emailListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String currentEmail = getEmail();

            // Keeps equals below from failing on a null read; an empty entry then matches and
            // sends nothing.
            if (currentEmail == null){
                currentEmail = "";
            }

            String newEmail = (String) newValue;

            if (currentEmail.equals(newEmail)){
                return false;
            }

            if(!UserValidator.isValidEmail(newEmail)) {
                alert(mActivity.getString(R.string.invalid_email));
                return false;
            } else {
                UserUpdateRequest request = new UserUpdateRequest(getUserId());
                request.setEmail(newEmail);

                // Here the spinner is shown before the request is started; usernameEmailHandler
                // hides it in either outcome.
                SpinnerHelper.showSpinner(mActivity);
                UserController.updateUser(request, usernameEmailHandler);
                return false;
            }
        }
    };

    /**
     * Returns false in every branch, so the password is never written to SharedPreferences. A
     * password that passes isValidPassword is sent only after the user types it again identically
     * in a second dialog.
     */
    Preference.OnPreferenceChangeListener passwordListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            final String newPassword = (String) newValue;

            if(!UserValidator.isValidPassword(newPassword)) {
                alert(mActivity.getString(R.string.invalid_password));
                return false;
            } else {
                final EditText passwordRepeat = new EditText(mActivity);
                passwordRepeat.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                // Masks the characters typed into the repeat field.
                passwordRepeat.setTransformationMethod(PasswordTransformationMethod.getInstance());
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                    .setMessage(mActivity.getString(R.string.reenter_password))
                    .setView(passwordRepeat)
                    .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            final String repeat = passwordRepeat.getText().toString();
                            // Exact, case-sensitive comparison; any difference shows the mismatch
                            // alert and sends no request.
                            if(newPassword.equals(repeat)) {
                                changePassword(newPassword);
                            } else {
                                alert(mActivity.getString(R.string.password_mismatch));
                            }
                            // Both buttons hide the keyboard opened for the repeat field, so it
                            // does not stay shown after the dialog closes.
                            InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(passwordRepeat.getWindowToken(), 0);
                        }
                    }).setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //cancel
                                InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(passwordRepeat.getWindowToken(), 0);
                            }
                    });
                builder.show();
                return false;
            }
        }
    };

    Preference.OnPreferenceChangeListener gameplaySoundsListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Returns true, so the framework stores the new value under GAME_SOUND_KEY, which
            // Android does only after this listener returns; it is stored here first so that the
            // settings resent to the bridge (games other than DICE) carry it.
            if (Config.GAME != Enums.Games.DICE) {
				PreferenceManager.getDefaultSharedPreferences(Application.getContext()).edit().putBoolean(GAME_SOUND_KEY, (Boolean) newValue).commit();
				BridgeGameController.getInstance().sendUpdateSettings();
			}
            return true;
        }
    };

    /**
     * Returns true so Android stores the new switch value; nothing else happens on change.
     */
    Preference.OnPreferenceChangeListener notificationSoundsListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            return true;
        }
    };

    /**
     * Ignores newValue and flips the stored test mode instead. setTestingMode wipes stored data
     * and kills the current process.
     */
    Preference.OnPreferenceChangeListener testModeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            setTestingMode(!isTestingMode());
            return true;
        }
    };

    /**
     * Returning true marks the click as handled.
     */
    Preference.OnPreferenceClickListener sendLogsListener = new Preference.OnPreferenceClickListener() {
    	public boolean onPreferenceClick(Preference preference) {
    		sendLogFilePressed();
            return true;
    	}
    };

    Preference.OnPreferenceClickListener clearLogsListener = new Preference.OnPreferenceClickListener() {
    	public boolean onPreferenceClick(Preference preference) {
    		clearLogFilePressed(clearLogFileSuccessFailureHandler);
            return true;
    	}
    };

    Preference.OnPreferenceClickListener restorePurchasesListener = new Preference.OnPreferenceClickListener() {
        public boolean onPreferenceClick(Preference preference) {
            restorePurchasesPressed();
            return true;
        }
    };

    /**
     * Returns false, so any default click handling attached to the preference still runs after the
     * ad removal flow starts.
     */
    Preference.OnPreferenceClickListener noAdsListener = new Preference.OnPreferenceClickListener() {
        public boolean onPreferenceClick(Preference preference) {
            removeAdsPressed();
            return false;
        }
    };

	/**
	 * Needs a Google account email from IdentityController; without one it only shows a toast.
	 * Otherwise it starts GoogleAuthActivity with the address in the "email" extra, and a
	 * GoogleAuthSuccessEvent on the event bus is handled by onEvent below.
	 */
	Preference.OnPreferenceClickListener googlePlusListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			String email = IdentityController.getInstance().getGoogleEmailAddress();

			if (email == null) {
				SafeToast.show(Application.getInstance().getString(R.string.settings_add_google_account), Toast.LENGTH_SHORT);
				return false;
			}

			Intent intent = new Intent(mActivity, GoogleAuthActivity.class);
			intent.putExtra("email", email);
			mActivity.startActivity(intent);

			return false;
		}
	};

	/**
	 * Logs a store-shown analytics event with source "settings" before opening the store screen.
	 */
	Preference.OnPreferenceClickListener bonusRollsListener = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			Application.getAnalytics().log(Analytics.STORE_shown, new Params().put("source", "settings"));
			Intents.Builder intent = new Intents.Builder("store.VIEW");
			mActivity.startActivity(intent.toIntent());
			// Called right after startActivity so the slide animation replaces the default
			// transition for that start; the other screen-opening methods follow the same order.
			mActivity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
			return false;
		}
	};

    /**
     * Does the same as manageBlockedUsersPressed, but as a click listener that returns true.
     */
    Preference.OnPreferenceClickListener blockedUserListener = new Preference.OnPreferenceClickListener() {
        public boolean onPreferenceClick(Preference preference) {
            Intents.Builder intent = new Intents.Builder("blockedUsers.VIEW");
            mActivity.startActivity(intent.toIntent());
            mActivity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            return true;
        }
    };

    /**
     * Does the same as testPromotionsPressed, returning true to mark the click handled.
     */
    Preference.OnPreferenceClickListener testPromoListener = new Preference.OnPreferenceClickListener() {
        	public boolean onPreferenceClick(Preference preference) {
            Intents.Builder intent = new Intents.Builder("testPromo.VIEW");
            mActivity.startActivity(intent.toIntent());
            mActivity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            return true;
        }
    };

    /**
     * Does the same as adConfigPressed, returning true to mark the click handled.
     */
    Preference.OnPreferenceClickListener adConfigListener = new Preference.OnPreferenceClickListener() {
        	public boolean onPreferenceClick(Preference preference) {
            Intents.Builder intent = new Intents.Builder("adConfig.VIEW");
            mActivity.startActivity(intent.toIntent());
            mActivity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            return true;
        }
    };

    /**
     * Opens the system image picker; the chosen image comes back to mActivity under SELECT_IMAGE.
     * It does the same as picturePressed.
     */
    Preference.OnPreferenceClickListener pictureListener = new Preference.OnPreferenceClickListener() {
        public boolean onPreferenceClick(Preference preference) {
            mActivity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_IMAGE);
            mActivity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
            return false;
        }
    };

	Preference.OnPreferenceClickListener bridgeHarnessListener = new Preference.OnPreferenceClickListener() {
        public boolean onPreferenceClick(Preference preference) {
        	BridgeGameController.getInstance().toggleHarness();
            return true;
        }
    };

	/**
	 * Shared by the name and email listeners. It hides their spinner in both outcomes and, on
	 * success, refetches the user so the handler set by setUserResponseHandler gets the values now
	 * stored on the server.
	 */
	UserController.UpdateListener usernameEmailHandler = new UserController.UpdateListener() {    	
	    @Override
	    public void onSuccess() {
	    	SpinnerHelper.hideSpinner();
	        fetchUserData();
	    }

    	@Override
    	public void onError(int errorCode, String message) {
	    	SpinnerHelper.hideSpinner();
    		showError(message);
    	}
    };

    /**
     * Used only for password changes; success just hides the spinner and does not refetch the
     * user.
     */
    private UserController.UpdateListener passwordHandler = new UserController.UpdateListener() {
        @Override
        public void onSuccess() {
            SpinnerHelper.hideSpinner();
        }

        @Override
        public void onError(int errorCode, String message) {
            SpinnerHelper.hideSpinner();
            showError(message);
        }
    };

    //
    //  Constructors
    //

    public SettingsController(SettingsActivity settingsActivity) {
        // The activity serves as both the context and the purchasing host, and mFragment stays
        // null, so onEventAsync updates the activity.
        mActivity = settingsActivity;
        genericPurchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
        genericPurchasingManager.initialize(settingsActivity, settingsActivity, new DefaultPurchasingListener());
        preferences = Preferences.getInstance();
        registerForEvents();
    }

    /**
     * mActivity comes from getActivity(), so the fragment must already be attached; otherwise the
     * purchasing setup and every listener get a null activity.
     */
    public SettingsController(SettingsFragment settingsFragment) {
        mFragment = settingsFragment;
        mActivity = settingsFragment.getActivity();
        genericPurchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
        genericPurchasingManager.initialize(mActivity, settingsFragment, new DefaultPurchasingListener());
        preferences = Preferences.getInstance();
        registerForEvents();
    }

    /** sets the handler that receives the user data fetched after a profile update */
    public void setUserResponseHandler(TypedAsyncHttpResponseHandler<UserGetResponse> handler) {
        userResponseHandler = handler;
    }

    public void setClearLogFileSuccessFailureHandler(SuccessFailureHandler handler) {
        clearLogFileSuccessFailureHandler = handler;
    }

    /**
     * Releases the purchasing manager and unregisters from the event bus; without this call the
     * bus keeps delivering inventory events to this instance.
     */
    public void destroy() {
        if (genericPurchasingManager != null) {
            genericPurchasingManager.destroy();
        }
        unregisterForEvents();
    }

    public void resetPreferences() {
        // Reloads through getInstance(true) and replaces the cached copy that isGuestMode,
        // getUserId and cacheOrDisplayAvatar read.
        preferences = Preferences.getInstance(true);
    }

    public boolean isGuestMode() {
        return preferences.isGuestMode();
    }

    public void cacheOrDisplayAvatar(ImageView imageView) {
        // Does nothing when no medium avatar URL is stored or no view is given.
        if(preferences.getMediumUrl() != null && imageView != null) {
            Avatars.setAvatar(imageView, preferences.getMediumUrl(), preferences.getUserId());
        }
    }

    public long getUserId() {
        return preferences.getUserId();
    }

    public String getName() {
    	// Reads the default SharedPreferences under "Name" directly, not the cached Preferences;
    	// the second argument is what comes back when nothing is stored.
    	return PreferenceManager.getDefaultSharedPreferences(Application.getContext()).getString("Name", "7of9");
    }

    /**
     * Sends the new name to the server; the caller's listener receives the result.
     */
    public void setName(String name, UserController.UpdateListener userControllerHandler) {
        // Replaces the cached preferences field as a side effect before reading the user id; the
        // caller's listener gets the result and no refetch follows.
        preferences = Preferences.getInstance();
        UserUpdateRequest request = new UserUpdateRequest(preferences.getUserId());
        request.setName(name);
        UserController.updateUser(request, userControllerHandler);
    }

    public String getEmail() {
    	// Reads the default SharedPreferences under "Email" directly; the second argument is
    	// returned when nothing is stored.
    	return PreferenceManager.getDefaultSharedPreferences(Application.getContext()).getString("Email", "user@example.com");
    }

    public void setEmail(String newEmail, UserController.UpdateListener userControllerHandler) {
        // Unlike setName, reads the id from a fresh Preferences.getInstance() and leaves the
        // cached field as it is.
        long userId = Preferences.getInstance().getUserId();
        UserUpdateRequest request = new UserUpdateRequest(userId);
        request.setEmail(newEmail);
        UserController.updateUser(request, userControllerHandler);
    }

    public void fetchUserImage(ImageView myPhotoView) {
    }

    public void picturePressed() {
        // Same picker start as pictureListener, for hosts that call it directly.
        mActivity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_IMAGE);
        mActivity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
    }

    public static boolean areGameplaySoundsEnabled() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        // Static, so it can be read without a controller; it is true until the switch is first
        // turned off.
        return prefs.getBoolean(GAME_SOUND_KEY, true);

	}

    public static boolean areNotificationSoundsEnabled() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        return prefs.getBoolean(NOTIFICATION_SOUND_KEY, true);
		
	}

    public boolean areSkinsEnabled() {
        return Preferences.getInstance().areSkinsEnabled();
    }

    public void setSkinsEnabled(boolean value) {
        Preferences.getInstance().setSkinsEnabled(value);
    }

    public String getCurrencyNameCapitalized() {
        // Capitalizes the name that Config.CURRENCY returns for a count of 100.
        return StringUtils.capitalize(Config.CURRENCY.getName(100));
    }

    public boolean isTestingMode() {
        Preferences preferences = Preferences.getInstance();
        return preferences.isTestMode();
    }

    public void setTestingMode(boolean testMode) {
        // Order matters here. Preferences and stored data are wiped first and testMode is written
        // afterwards, so the new flag outlasts the wipe. Only then is the process killed, so no
        // code keeps running on the wiped state.
        Preferences.resetPreferences(false, false);
        Application.getStorage().clearAllData();
        Preferences.set("testMode", testMode, true);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** Returns the current size of the log file in bytes or 0 */
    public long getLogFileSize() {
        // File.length() returns 0 for a file that does not exist, which gives the 0 in the doc
        // comment.
        File logFile = new File(Environment.getExternalStorageDirectory(), "/Download/logs.txt");
        return logFile.length();
    }

    public void currencyPressed() {
        // Uses the predefined CURRENCY_STORE builder instead of building one by action name.
        Intents.Builder intent = Intents.CURRENCY_STORE;
        mActivity.startActivity(intent.toIntent());
        mActivity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
    }

    /**
     * Returns <code>true</code> if user purchased the NoAds commodity or
     * Config.BUNDLE.isFree() is <code>false</code>. Returns false if the NoAds commodity
     * is missing and defaults to true if there is no inventory.
     */
    public boolean areAdsRemoved() {
        // A bundle that is not free counts as ad-free without checking inventory.
        if(!Config.BUNDLE.isFree()) {
            return true;
        }

        // The list holds the handler's answer. results.get(0) below needs getQuantityWithHandler
        // to call one handler method before it returns. For example, a NoAds quantity of 0 gives
        // false and a quantity of 3 gives true.
        final List<Boolean> results = new ArrayList<>();
        InventoryManager.GetQuantityHandler handler = new InventoryManager.GetQuantityHandler() {
            @Override
            public void onSuccess(int value) {
                boolean result = value > 0;
                results.add(result);
            }

            @Override
            public void onMissingCommodity() {
                results.add(false);
            }

            @Override
            public void onMissingInventory() {
                results.add(true);
            }
        };
        InventoryManager.getInstance().getQuantityWithHandler(CommodityKey.NoAds, handler);
        return results.get(0);
    }

    public void removeAdsPressed() {
        AdController.removeAds(mActivity, genericPurchasingManager);
    }

    public void restorePurchasesPressed() {
        // Sets RESTORE_PURCHASE as the purchasing context before the restore starts.
        genericPurchasingManager.setContext(Enums.IapContext.RESTORE_PURCHASE);
        genericPurchasingManager.restorePurchases();
    }

    public void manageBlockedUsersPressed() {
		Intents.Builder intent = new Intents.Builder("blockedUsers.VIEW");
		mActivity.startActivity(intent.toIntent());
        mActivity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
    }

	public void resetPressed() {
        // Clears stored data and preferences but, unlike setTestingMode, does not kill the process
        // or set any flag.
        Application.getStorage().clearAllData();
        Preferences.resetPreferences(false);
    }

    public void testPromotionsPressed() {
        Intents.Builder intent = new Intents.Builder("testPromo.VIEW");
        mActivity.startActivity(intent.toIntent());
        mActivity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
    }

    public void adConfigPressed() {
        Intents.Builder intent = new Intents.Builder("adConfig.VIEW");
        mActivity.startActivity(intent.toIntent());
        mActivity.overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
    }

    public void sendLogFilePressed() {
        Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/Download/logs.txt"));
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(android.content.Intent.EXTRA_SUBJECT, Config.GAME + " logs");
        // The message body holds the version code and the game name on separate lines.
        i.putExtra(android.content.Intent.EXTRA_TEXT, StringUtils.join(new String[]{Config.VERSION_CODE, Config.GAME.name()}, "\n"));
        i.putExtra(Intent.EXTRA_STREAM, uri);
        // The chooser lets the user pick the sending app, with send_logs_by_email as its title.
        mActivity.startActivity(Intent.createChooser(i, Application.getContext().getString(R.string.send_logs_by_email)));
    }

    /** clears the log file. see setClearLogFileSuccessFailureHandler() */
    public void clearLogFilePressed(SuccessFailureHandler handler) {
        File logFile = new File(Environment.getExternalStorageDirectory(), "/Download/logs.txt");
        RandomAccessFile randomAccessFile = null;

        try {
            // Mode "rw" creates the file if it is missing, so clearing a log that does not exist
            // still reports true and leaves an empty file. A missing Download directory throws
            // instead and reports false.
            randomAccessFile = new RandomAccessFile(logFile, "rw");
            // Truncates in place to zero bytes instead of deleting, so the file keeps its path.
            randomAccessFile.setLength(0);
            handler.onSuccessOrFailure(true);
        } catch (IOException e) {
            Log.e(TAG, "logs not cleared", e);
            handler.onSuccessOrFailure(false);
        } finally {
            // A close failure reports false even when true was already reported for the
            // truncation.
            try {
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "logs not cleared", e);
                handler.onSuccessOrFailure(false);
            }
        }
    }

	private void registerForEvents() {
		// Pairs with unregisterForEvents in destroy(); the bus calls the @EventBusCallable methods
		// below while this instance is registered.
		Application.getEventBus().register(this);
	}
	
	private void unregisterForEvents() {
		Application.getEventBus().unregister(this);
	}

    /*
     * Returns a thumbnail for the image at the passed in URI. The size of the
     * image before loading is determined and the sampling size of the image 
     * is determined based on how much bigger the image is over 512 pixels
     * (either in height or weight) with powers of two.
     * 
     * Ex: if the image is 1024 by 1024 then the resulting image size will be
     * 512 by 512.
     * 
     * @param imagePath - the path to the image.
     * @return a sampled version of a bitmap that is a power of two smaller
     * than the original.
     */
    public Bitmap getThumbnailIfNeeded(Uri imagePath, long maxMemory) throws IOException {

        // We need to know what the size of the image is in order to
        // determine how much to sample it when we load it.  
        // to help us, we assume every pixel takes 24 bits.
        InputStream imageStream = mActivity.getContentResolver().openInputStream(imagePath);
        // First pass decodes bounds only, filling outWidth and outHeight without allocating
        // pixels. Both stay -1 when the stream is not a decodable image, and the method then
        // returns null.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();

        // start by assuming the image will be small enough to fit in memory.
        // 8 bits per byte.
        if (options.outWidth != -1 && options.outHeight != -1) {
            long currentHeapSize = Debug.getNativeHeapAllocatedSize();
            long buffer = 1024 * 1024 * 2;

        
            // Example: a 2000x1500 image gives 2000*1500*3 = 9,000,000 bytes, plus the allocated
            // native heap, plus the 2,097,152-byte buffer. If that sum reaches maxMemory, the
            // image is decoded with sampling.
            long possibleHeapSize = ((options.outHeight * options.outWidth * 24) / 8) + currentHeapSize + buffer;

            Bitmap image;
            
            // if we're not sure it'll fit 
            if (possibleHeapSize >= maxMemory) {
                // get the maximum size of the image and determine the ratio between it
                // and the max we want to show
                int maxImageSize = options.outHeight > options.outWidth ? options.outHeight : options.outWidth;
                // The division is done on ints before the cast, so the ratio is whole: a longest
                // side of 1000 gives 1, 3000 gives 5, and any side up to 512 gives 1.0.
                double ratio = maxImageSize > 512 ? (double)(maxImageSize / 512) : 1.0;

                BitmapFactory.Options resizeOptions = new BitmapFactory.Options();
                // A ratio of 5 becomes inSampleSize 4, so a 3000-pixel side decodes to 750.
                resizeOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
                resizeOptions.inDither = true;
                resizeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                
                // load the sampled image - pass in null for the padding rect.
                InputStream resizeStream = mActivity.getContentResolver().openInputStream(imagePath);
                image = BitmapFactory.decodeStream(resizeStream, null, resizeOptions);
                resizeStream.close();
            } else {
                // Enough memory is expected, so this branch decodes the full image without
                // sampling.
                InputStream fullImageStream = mActivity.getContentResolver().openInputStream(imagePath);
                BitmapFactory.Options fullOptions = new BitmapFactory.Options();
                fullOptions.inInputShareable = true;
                fullOptions.inPurgeable = true;
                image = BitmapFactory.decodeStream(fullImageStream, null, fullOptions);
                fullImageStream.close();
            }

            // Avatars gives the rotation for the URI. The bitmap is turned by its negative, and
            // createBitmap with filtering returns a new rotated bitmap; a rotation of 0 keeps the
            // decoded one.
            int rotation = Avatars.getOrientationForUri(imagePath);
            if (rotation != 0) {
	        	Matrix matrix = new Matrix();
	        	matrix.postRotate((float)rotation * -1);
	        	image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            }
            
            return image;
        }
        
        // Reached only when the bounds pass could not read a size.
        return null;
    }


    /*
     * This returns the next power of two that will get us closest to
     * the ratio we're given without going over the ratio.
     * 
     * @param ratio
     * @return the next power of two closest to the ratio without going over it.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio){
        // floor followed by highestOneBit keeps the largest power of two not above the ratio: 5.0
        // gives 4 and 8.0 gives 8. Ratios below 1 give 0, which becomes 1, meaning no sampling.
        int k = Integer.highestOneBit((int)Math.floor(ratio));
        if(k==0) return 1;
        else return k;
    }


    //
    //  User fetch & profile displaying Methods
    //

    /*
    *   Fetches the user from the server again after a profile update and passes the
    *   response to the userResponseHandler.
     */
    void fetchUserData() {
        // The spinner is not hidden in this method; the response goes to userResponseHandler.
        SpinnerHelper.showSpinner(mActivity);

        // remove so that it's reloaded fresh
        resetPreferences();

        // Preferences were reloaded just above so reads after the update see fresh values;
        // userResponseHandler must already be set.
        APIAsyncClient.run(new UserGetRequest(getUserId()).toAPIRequest(), userResponseHandler);
    }

    private void alert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Not cancelable, so only the OK button closes the alert.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    private void changePassword(String newPassword) {
        UserUpdateRequest request = new UserUpdateRequest(getUserId());
        request.setPassword(newPassword);

        SpinnerHelper.showSpinner(mActivity);
        // Routed to passwordHandler, which only hides the spinner on success, so nothing else on
        // screen changes.
        UserController.updateUser(request, passwordHandler);
    }

    private void showError(String message) {
		// Shown as a short toast; used for every server error message in this class.
		SafeToast.show(message, Toast.LENGTH_SHORT);
    }

    @EventBusCallable
    public void onEventAsync(InventoryManager.InventoryEvent event) {
        // Prefers the fragment when one was given, otherwise the activity if it is a
        // SettingsActivity. areAdsRemoved runs here, so its rule that the inventory handler
        // answers before returning applies too.
        if (mFragment != null) {
            mFragment.setCurrencyTextView();
            mFragment.setViewForRemoveAds(areAdsRemoved());
        } else if (mActivity != null && mActivity instanceof SettingsActivity) {
            ((SettingsActivity)mActivity).setCurrencyTextView();
            ((SettingsActivity)mActivity).setViewForRemoveAds(areAdsRemoved());
        }
    }

    @EventBusCallable
    public void onEvent(GoogleAuthActivity.GoogleAuthSuccessEvent event) {
        // Credentials are saved locally only after the server update succeeds. A failure is
        // shown to the user.
        final Authentication.Credentials credentials = new Authentication.Credentials();
        // The credentials are built before the request and captured by the listener, so
        // Preferences.set stores exactly the token and email from this event.
        credentials.setProvider(Authentication.Provider.Google);
        credentials.setToken(event.getGoogleAccessToken());
        credentials.setEmail(event.getEmail());

        UserUpdateRequest request = new UserUpdateRequest(Preferences.getInstance().getUserId());
        // The server gets only the access token; the email is kept only in the local credentials.
        request.setGoogleAccessToken(event.getGoogleAccessToken());
        UserController.updateUser(request, new UserController.UpdateListener() {

            @Override
            public void onSuccess() {
                Preferences.set(credentials);
                // Fixed English text here, not a string resource.
                SafeToast.show("Connected to Google!", Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(int code, String message) {
                showError(message);
            }

        });
    }

}
