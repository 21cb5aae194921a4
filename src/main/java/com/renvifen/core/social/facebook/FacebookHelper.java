/*
 * Wraps the Facebook SDK behind the app's Authentication, Inviting, Posting and Sharing contracts
 * through one shared instance. Login registers a callback on the shared CallbackManager and then
 * starts the SDK login. On success a Graph "me" request fills the credentials and stores the id
 * and token in Preferences, which getCredentials later reads back. Invites, link posts and photo
 * shares each open an SDK dialog whose result arrives through that same CallbackManager. Static
 * helpers inspect installed packages to decide whether native Facebook single sign-on should be
 * suppressed.
 */
package com.renvifen.core.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.cydero.utils.io.StringUtils;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.modules.virality.ViralityManager;
import com.renvifen.core.social.Authentication;
import com.renvifen.core.social.Inviting;
import com.renvifen.core.social.Picture;
import com.renvifen.core.social.Posting;
import com.renvifen.core.social.Sharing;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.core.util.config.Settings;
import com.renvifen.jarcore.login.IdentityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Singleton: the constructor is private and getInstance hands out one lazily created object, so
 * every caller shares callbackManager and credentials.
 */
public class FacebookHelper implements Authentication, Inviting, Posting, Sharing {

    public static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    /**
     * Read permissions passed to every login; the list is public and mutable, so a change made
     * anywhere affects all later logins.
     */
    public static final ArrayList<String> permissions = new ArrayList<>();

    static {
        permissions.add("public_profile");
        permissions.add("email");
        permissions.add("user_friends");
    }

    private static final int PERMISSIONS_REQUEST_CODE = 100;
    private static final int SHARE_DIALOG_REQUEST_CODE = 1401;


    /**
     * Cache of installed package names, filled by repopulatePackages on first use and kept for the
     * life of the process; it is refilled only while empty.
     */
    private static final List<String> allInstalledPackageNames = new ArrayList<String>();
    /**
     * Package names that, when installed, make shouldSuppressSSO return true.
     */
    private static final List<String> blackListedFacebookPackageNames = new ArrayList<String>();
    private static FacebookHelper instance = null;
    /**
     * Shared by the login, invite, post and share callbacks; the SDK delivers login and dialog
     * results to them only when the hosting activity passes its onActivityResult data to this
     * manager.
     */
    public CallbackManager callbackManager;
    /**
     * Filled by fetchUserData after each login, and replaced by a fresh object on every
     * getCredentials call.
     */
    private Authentication.Credentials credentials = new Authentication.Credentials();

    static {
        blackListedFacebookPackageNames.add("com.htc.socialnetwork.facebook");
        blackListedFacebookPackageNames.add("com.htc.engine.facebook");
    }

    /**
     * Sets the provider and creates the CallbackManager; because the instance is a singleton, this
     * runs once per process.
     */
    private FacebookHelper() {
        credentials.setProvider(Provider.Facebook);
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Creates the instance on the first call; later calls return the same object.
     */
    public static FacebookHelper getInstance() {
        if (instance == null) {
            instance = new FacebookHelper();
        }
        return instance;
    }

    @Override
    public void login(Activity activity, final OnAuthenticationSuccessListener onAuthenticationSuccessListener,
                      final OnAuthenticationFailureListener onAuthenticationFailureListener,
                      final OnAuthenticationCancelledListener onAuthenticationCancelledListener) {
        // Registers the callback before starting the login, so the result, routed back through
        // callbackManager, reaches these listeners.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Success is not reported here; it is reported only after the profile
                        // request in fetchUserData returns the user id.
                        fetchUserData(onAuthenticationSuccessListener, onAuthenticationFailureListener, loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        onAuthenticationCancelledListener.onAuthenticationCancelled();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // The SDK error detail is dropped; listeners receive only the localized
                        // generic login failure text.
                        onAuthenticationFailureListener.onAuthenticationFailure(Application.getContext().getString(R.string.login_failed));
                    }
                });
        // Starts the SDK login with the shared read permissions; the outcome comes back through
        // callbackManager to the callback above.
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }


    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Builds a new Credentials object from the SDK's current token and the id stored by
     * fetchUserData under "facebookId", replacing the shared field; it expects a current access
     * token to exist.
     */
    @Override
    public Credentials getCredentials() {
        credentials = new Credentials();
        credentials.setProvider(Provider.Facebook);
        credentials.setToken(AccessToken.getCurrentAccessToken().getToken());
        credentials.setUserId(Preferences.getString("facebookId"));
        return credentials;
    }

    /**
     * True only when the SDK holds a current token that has not expired; share uses this as its
     * gate.
     */
    @Override
    public boolean isAuthenticated() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    /**
     * Checks the permissions granted to the current token; returns false when there is no token or
     * the granted set is empty.
     */
    public boolean hasPermission(String permission) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().size() > 0 && accessToken.getPermissions().contains(permission);
    }

    /**
     * Asks the Graph API for the user's id, name and link with the fresh token, then fills the
     * shared credentials, stores token and id in Preferences and reports success; a missing
     * response body goes to the failure listener instead.
     */
    private void fetchUserData(final OnAuthenticationSuccessListener onAuthenticationSuccessListener, final OnAuthenticationFailureListener onAuthenticationFailureListener, final AccessToken accessToken) {

        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object == null) {
                            if (response != null) {
                                // With no JSON body but a response, the Graph error message is
                                // passed on; with neither, a localized generic message is used.
                                onAuthenticationFailureListener.onAuthenticationFailure(response.getError().getErrorMessage());
                            } else {
                                onAuthenticationFailureListener.onAuthenticationFailure(Application.getContext().getString(R.string.an_error_occurred_fetching_user_info));
                            }
                            return;
                        }
                        // If "id" is absent, the exception is only printed, and execution
                        // continues to the Preferences writes and the success callback with
                        // whatever the credentials already held.
                        try {
                            String id = object.getString("id");
                            credentials.setUserId(id);
                            credentials.setToken(accessToken.getToken());
                            credentials.setProvider(Provider.Facebook);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // getCredentials later takes its user id from the "facebookId" key written
                        // here.
                        Preferences.set("facebookAccessToken", credentials.getToken());
                        Preferences.set("facebookId", credentials.getUserId());

                        onAuthenticationSuccessListener.onAuthenticationSuccess(credentials);
                    }
                });
        // Limits the "me" request to three fields; only "id" is read in the callback.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Each upgrade helper builds its own permission list and hands it to upgradePermissions.
     */
    private void upgradePermissionsForPublish(Activity activity, PermissionUpgradeListener upgradeListener) {
        java.util.List<String> permissions = new ArrayList<String>();
        permissions.add("publish_actions");
        upgradePermissions(activity, permissions, upgradeListener);
    }

    public void upgradePermissionsForXmpp(Activity activity, PermissionUpgradeListener upgradeListener) {
        java.util.List<String> permissions = new ArrayList<String>();
        permissions.add("xmpp_login");
        upgradePermissions(activity, permissions, upgradeListener);
    }

    public void upgradePermissionsForXmppAndFriends(Activity activity, PermissionUpgradeListener upgradeListener) {
        java.util.List<String> permissions = new ArrayList<String>();
        permissions.add("xmpp_login");
        permissions.add("read_friendlists");
        upgradePermissions(activity, permissions, upgradeListener);
    }

    /**
     * Reports onPermissionsUpgraded to the listener synchronously, before returning.
     */
    private void upgradePermissions(Activity activity, java.util.List<String> permissions, PermissionUpgradeListener upgradeListener) {
        upgradeListener.onPermissionsUpgraded();
    }

    /**
     * Adapts the Bundle-based invite result into a request id and a list of recipient ids for the
     * parsed listener.
     */
    public void invite(Activity activity, final String invitedTo,
                       final String title,
                       final ParsedOnInviteSuccessListener successListener,
                       final OnInviteFailureListener failureListener) {
        invite(activity, invitedTo, title, new OnInviteSuccessListener() {
            @Override
            public void onInviteSuccess(Bundle parameters) {
                String requestId = parameters.getString("request");
                int numInvites = parameters.keySet().size() - 1; //missing the 'request' key
                java.util.List<String> other_ids = new java.util.ArrayList<>();
                // Reads recipients in the "to[i]" order written by the dialog callback; for a
                // bundle holding "request", "to[0]" and "to[1]", the key count is 3, so two ids
                // are read.
                for (int i = 0; i < numInvites; i++) {
                    other_ids.add(parameters.getString("to[" + i + "]"));
                }
                successListener.onInviteSuccess(requestId, other_ids);
            }
        }, failureListener);
    }


    /**
     * Sends a game request to the given recipients through the SDK dialog; cancel and error both
     * go to the same failure callback.
     */
    @Override
    public void invite(Activity activity, final String invitedTo,
                       final String title,
                       final OnInviteSuccessListener successListener,
                       final OnInviteFailureListener failureListener) {

        // Splits the comma-separated ids and drops spaces around each comma; for example "11 ,
        // 22,33" yields ["11", "22", "33"].
        java.util.List<String> arrayOfIds = Arrays.asList(invitedTo.split("\\s*,\\s*"));
        final GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(title)
                .setRecipients(arrayOfIds)
                .setActionType(GameRequestContent.ActionType.SEND)
                .build();

        GameRequestDialog dialog = new GameRequestDialog(activity);
        dialog.registerCallback(callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        // Listeners receive the request id as "request" and the recipients as "to[i]".
                        Bundle parameters = new Bundle();
                        parameters.putString("request", result.getRequestId());
                        // The index i matches each recipient's position, which the parsed invite
                        // overload relies on when it counts keys.
                        for (int i = 0; i < result.getRequestRecipients().size(); i++) {
                            parameters.putString("to[" + i + "]", result.getRequestRecipients().get(i));
                        }
                        successListener.onInviteSuccess(parameters);
                    }

                    @Override
                    public void onCancel() {
                        failureListener.onInviteFailure();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        failureListener.onInviteFailure();
                    }

                });
        dialog.show(content);
    }


    /**
     * Posts with no tagged users and the DEFAULT context, which selects the play-now URL when the
     * native app is installed.
     */
    @Override
    public void post(final Activity activity,
                     final String title,
                     final OnPostSuccessListener successListener,
                     final OnPostFailureListener failureListener) {
        post(activity, title, new java.util.ArrayList<String>(), successListener, failureListener, ViralityManager.PostContext.DEFAULT);
    }

    /**
     * Opens a link share dialog whose URL depends on postContext and on whether the native
     * Facebook app is installed; each outcome is logged to analytics as send, cancel or failure
     * before the listener is called.
     */
    public void post(final Activity activity,
                     final String title,
                     final java.util.List<String> tagged,
                     final OnPostSuccessListener successListener,
                     final OnPostFailureListener failureListener,
                     final ViralityManager.PostContext postContext) {
        // Returns without calling either listener when the activity is not a BaseActivity or the
        // SDK cannot show a link share dialog.
        if ((!(activity instanceof BaseActivity)) || !ShareDialog.canShow(ShareLinkContent.class)) {
            return;
        }

        // Image URL and description come from settings; the "$userName" placeholder in the
        // description is replaced by the stored player name.
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setImageUrl(Uri.parse(Settings.getMutableString(R.string.facebook_share_picture)))
                .setContentDescription(Settings.getMutableString(R.string.facebook_brag_description).replace("$userName", Preferences.getInstance().getName()))
                .setContentTitle(title);

        // The tagged list must be non-null; it is also read by every analytics callback below.
        if (!tagged.isEmpty()) {
            builder.setPeopleIds(tagged);
        }


        String url = "";
        // Context-specific URLs are used only when the native app is present; for example,
        // PHANTOM_NUDGE with the app installed gives the phantom nudge URL, while without the app
        // every context gets the generic game URL.
        if (isNativeAppInstalled(activity)) {
            switch (postContext) {
                case PHANTOM_START:
                    url = Settings.getMutableString(R.string.game_facebook_phantom_start_url);
                    break;
                case PHANTOM_NUDGE:
                    url = Settings.getMutableString(R.string.game_facebook_phantom_nudge_url);
                    break;
                case BULK_INVITE_MAIN_MENU:
                    url = Settings.getMutableString(R.string.game_facebook_multi_invite_url);
                    break;
                case MULTI_PLAYER_BRAG_EOT:
                    url = Settings.getMutableString(R.string.game_facebook_multiplayer_brag_eot_url);
                    break;
                case MULTI_PLAYER_BRAG_POPUP:
                    url = Settings.getMutableString(R.string.game_facebook_multiplayer_brag_popup_url);
                    break;
                // Any context not listed, including DEFAULT, falls back to the play-now URL.
                default:
                    url = Settings.getMutableString(R.string.game_facebook_play_now_url);
                    break;
            }
        } else {
            url = Settings.getMutableString(R.string.game_url);
        }

        builder.setContentUrl(Uri.parse(url));

        ShareLinkContent content = builder.build();
        ShareDialog dialog = new ShareDialog(activity);
        // The share outcome reaches this callback only through callbackManager.
        dialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {

                        // Count and a comma-joined id list describe the tagged recipients; an
                        // empty list logs a count of 0.
                        Application.getAnalytics().log(Analytics.FB_share, new Params()
                                .put("Action", "send")
                                .put("Context", postContext.getString())
                                .put("Count", tagged.size())
                                .put("RecipientFBID", StringUtils.join(tagged, ","))
                                .put("DialogType", "share"));

                        successListener.onPostSuccess();
                    }

                    @Override
                    public void onCancel() {
                        Application.getAnalytics().log(Analytics.FB_share, new Params()
                                .put("Action", "cancel")
                                .put("Context", postContext.getString())
                                .put("Count", tagged.size())
                                .put("RecipientFBID", StringUtils.join(tagged, ","))
                                .put("DialogType", "share"));

                        failureListener.onPostFailure();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Application.getAnalytics().log(Analytics.FB_share, new Params()
                                .put("Action", "failure")
                                .put("Context", postContext.getString())
                                .put("Count", tagged.size())
                                .put("RecipientFBID", StringUtils.join(tagged, ","))
                                .put("DialogType", "share"));
                        failureListener.onPostFailure();
                    }

                });

        dialog.show(content);
    }

    /**
     * Builds feed parameters with a play-now action and a fan-page property, then logs a brag-open
     * event and a share event with DialogType "post".
     */
    private void postImplementation(final Activity activity,
                                    final String title,
                                    final java.util.List<String> tagged,
                                    final OnPostSuccessListener successListener,
                                    final OnPostFailureListener failureListener,
                                    final ViralityManager.PostContext postContext) {

        Context context = Application.getContext();
        Bundle parameters = new Bundle();
        parameters.putString("name", title);
        // The caption is read with Settings.getString and falls back to the bundled resource text,
        // with "$userName" replaced by the stored name.
        parameters.putString("caption", Settings.getString("facebook_brag_description", context.getString(R.string.facebook_brag_description)).replace("$userName", Preferences.getInstance().getName()));
        parameters.putString("description", " ");
        parameters.putString("link", context.getString(R.string.game_url));
        parameters.putString("picture", context.getString(R.string.game_icon_url));
        // A JSON error stops filling the remaining entries, so "actions" and "properties" may both
        // be absent; the error is logged.
        try {
            JSONObject playNow = new JSONObject();
            playNow.put("name", Application.getContext().getString(R.string.play_me_now_));
            playNow.put("link", Settings.getMutableString(R.string.game_facebook_play_now_url));
            JSONArray actions = new JSONArray();
            actions.put(playNow);
            JSONObject becomeAFan = new JSONObject();
            becomeAFan.put("text", Application.getContext().getString(R.string.official_fanpage));
            becomeAFan.put("href", Settings.getMutableString(R.string.game_facebook_page_url));
            JSONObject properties = new JSONObject();
            // The localized "become a fan" text is the key under which the fan-page link object is
            // stored.
            properties.put(Application.getContext().getString(R.string.become_a_fan), becomeAFan);
            parameters.putString("actions", actions.toString());
            parameters.putString("properties", properties.toString());
        } catch (JSONException e) {
            timber.log.Timber.e(e, "json issues");
        }


        Application.getAnalytics().log(Analytics.FB_brag_open);


        Application.getAnalytics().log(Analytics.FB_share, new Params()
                .put("Action", "failure")
                .put("Context", postContext.getString())
                .put("Count", tagged.size())
                .put("RecipientFBID", StringUtils.join(tagged, ","))
                .put("DialogType", "post"));
    }


    /**
     * Shares a picture as photo content; it requires a current, unexpired token and reports
     * failure immediately without one.
     */
    @Override
    public void share(final BaseActivity activity,
                      final Picture picture,
                      final String description,
                      final OnShareSuccessListener onShareSuccessListener,
                      final OnShareFailureListener onShareFailureListener) {
        if (!isAuthenticated()) {
            onShareFailureListener.onShareFailure();
            return;
        }

        // When the SDK cannot show photo content, the method returns without calling either
        // listener.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            // The photo carries both the bitmap and an image URL parsed from the description
            // argument, and is marked as user generated.
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(picture.getBitmap())
                    .setImageUrl(Uri.parse(description))
                    .setCaption(picture.getCaption())
                    .setUserGenerated(true)
                    .build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            ShareDialog dialog = new ShareDialog(activity);

            dialog.registerCallback(callbackManager,
                    new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            onShareSuccessListener.onShareSuccess();
                        }

                        @Override
                        public void onCancel() {
                            onShareFailureListener.onShareFailure();
                        }

                        @Override
                        public void onError(FacebookException error) {
                            onShareFailureListener.onShareFailure();
                        }
                    });

            dialog.show(content);
        }


    }


    /**
     * Callback for the permission upgrade helpers; upgradePermissions only ever calls
     * onPermissionsUpgraded.
     */
    public interface PermissionUpgradeListener {
        void onPermissionUpgradeError();

        void onPermissionsUpgraded();
    }

    /**
     * Returns the version name of the first plain-text handler whose package starts with one of
     * the two Facebook package roots, "unknown" if that package's info can't be read, and null
     * when none matches.
     */
    public static String getFacebookAppVersion(Context context) {
        final String[] ACCEPTABLE_FACEBOOK_PACKAGE_ROOTS = {"com.facebook.android", "com.facebook.katana"};
        // The intent has only a MIME type, so the query matches activities that accept plain text,
        // such as share targets.
        Intent intent = new Intent();
        intent.setType("text/plain");
        PackageManager packageManager = context.getPackageManager();
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            for (int i = 0; i < ACCEPTABLE_FACEBOOK_PACKAGE_ROOTS.length; i++) {
                // Prefix matching also accepts other packages beginning with the same root.
                String packageName = resolveInfo.activityInfo.packageName;
                if (packageName != null
                        && packageName.startsWith(ACCEPTABLE_FACEBOOK_PACKAGE_ROOTS[i])) {
                    try {
                        return packageManager.getPackageInfo(packageName, 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        return "unknown";
                    }
                }
            }
        }
        return null;
    }

    /**
     * Suppresses single sign-on when no matching Facebook app is found, its version starts with
     * "1", a blacklisted package is installed, or the identity controller reports no Facebook
     * accounts; checks run in that order and stop at the first hit.
     */
    public static boolean shouldSuppressSSO(Context context) {
        // Null is tested first so startsWith never runs on a missing version; a version of
        // "unknown" passes this test.
        if (getFacebookAppVersion(context) == null
                || getFacebookAppVersion(context).startsWith("1")) {
            Timber.d("Suppressed SSO for old Facebook version or missing Facebook");
            return true;
        } else if (hasBlacklistedFacebook(context)) {
            Timber.d("Suppressed SSO for blacklisted Facebook");
            return true;
        } else if (IdentityController.getInstance().getTotalFacebookAccounts() == 0) {
            Timber.d("Suppressed SSO for user not logged in to Facebook");
            return true;
        }
        return false;
    }

    /**
     * Fills the package cache on first use, then reports whether any blacklisted name is in it;
     * packages installed after the first fill are not seen while the cache is non-empty.
     */
    private static boolean hasBlacklistedFacebook(Context context) {
        if (allInstalledPackageNames.size() == 0) {
            repopulatePackages(context);
        }
        for (String packageName : blackListedFacebookPackageNames) {
            if (allInstalledPackageNames.contains(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears and refills the shared cache from the package manager's list of installed
     * applications.
     */
    private static void repopulatePackages(Context context) {
        PackageManager packageManager = context.getPackageManager();
        allInstalledPackageNames.clear();
        // Only package names are read, so the flag does not change the result.
        for (ApplicationInfo a : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
            allInstalledPackageNames.add(a.packageName);
        }
    }


    /**
     * Looks up only the "com.facebook.katana" package; a lookup failure means the app is not
     * installed.
     */
    public boolean isNativeAppInstalled(Context mContext) {
        try {
            PackageManager manager = mContext.getPackageManager();
            manager.getApplicationInfo("com.facebook.katana", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }


}
