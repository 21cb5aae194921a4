package com.cydero.unity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.cydero.notifications.LocalNotificationManager;
import com.cydero.platform.ActivityManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards every ADM message's extras to Unity as JSON, and posts a notification when the app is
 * in the background.
 */
public class UnityAdmMessageHandler extends ADMMessageHandlerBase {

    /**
     * Extra holding a JSON object string with the notification fields.
     */
    private static final String JSON_DATA_MSG_KEY = "Message";

    // Note: error checking below is lenient since even if a notification is not pulled from these values, we need to
    // be able to send a completion notification regardless. Thus silently ignoring errors is by design.

    // alternative values that can be sent with a notification and used if defined.
    private static final String JSON_DATA_ANDROID_TITLE_KEY = "AndroidTitle";
    private static final String JSON_DATA_TEXT_KEY = "Text";
    // support case where a notification fills out "Text" instead of AndroidText.
    private static final String JSON_DATA_ANDROID_TEXT_KEY = "AndroidText";

    /**
     * Until setUnityReady is called, messages are queued in memory. The queue does not survive the
     * process dying.
     */
    private static boolean isUnityReady;
    private static List<String> pendingNotificationsForUnity = new ArrayList<String>();
    private static boolean isNotificationEnabled = true;

    public static void setUnityReady() {
        isUnityReady = true;
        sendPendingNotifications();
    }

    public UnityAdmMessageHandler() {
        super("UnityAdmMessageHandler");
    }

    public static void setIsNotificationEnabled(boolean isEnabled) {
        isNotificationEnabled = isEnabled;
    }

    @Override
    protected void onMessage(Intent intent) {
        final Bundle extras = intent.getExtras();

        // pass to Unity if there's something there
        if (extras != null && !extras.isEmpty()) {
            // All extras go to Unity regardless of whether a notification is shown.
            JSONObject json = jsonFromExtras(extras);
            sendToUnityEventually(json);
        }

        // create notification if the app is not in-focus
        if (isNotificationEnabled && !ActivityManager.getInstance().isInForeground()) {
            // extras may be null here; createLocalNotification returns early in that case.
            createLocalNotification(extras, getApplication());
        }

        // always release the wake lock
        UnityAdmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // ---- private methods ----

    private static JSONObject jsonFromExtras(Bundle extras) {
        JSONObject json = new JSONObject();
        for(String key : extras.keySet()) {
            try {
                // A value that cannot be put is logged and its key skipped; the other keys are
                // still sent.
                json.put(key, wrap(extras.get(key)));
            } catch (JSONException e) {
                Log.e("UnityAdmMessageHandler", "Error packaging JSON from adm message:" + e.getMessage());
            }
        }

        return json;
    }

    private static void sendToUnityEventually(JSONObject json) {
        if (isUnityReady) {
            UnitySupport.invokeSendMessage("CyderoPlatform", "HandleNativeRemoteNotificationData", json.toString());
        } else {
            // Shares a lock with sendPendingNotifications, so nothing is added while the queue is
            // being flushed and cleared.
            synchronized (pendingNotificationsForUnity) {
                pendingNotificationsForUnity.add(json.toString());
            }
        }
    }

    private static void sendPendingNotifications() {
        synchronized (pendingNotificationsForUnity) {
            // Sent in arrival order, then the queue is emptied.
            for(String msg : pendingNotificationsForUnity) {
                UnitySupport.invokeSendMessage("CyderoPlatform", "HandleNativeRemoteNotificationData", msg);
            }
            pendingNotificationsForUnity.clear();
        }
    }

    private static void createLocalNotification(Bundle extras, Context context) {
        String msgText = extras != null ? extras.getString(JSON_DATA_MSG_KEY) : null;
        if (msgText == null) {
            return; // no data in the notification: no title, no text, no message; just: no
        }

        JSONObject message = null;
        try {
            // The Message extra must parse as a JSON object; otherwise a warning is logged and no
            // notification is posted.
            message = new JSONObject(msgText);

            // notification received: parse into components and create an android-native notification

            String customTitle = null;
            if (message.has(JSON_DATA_ANDROID_TITLE_KEY)) {
                customTitle = message.getString(JSON_DATA_ANDROID_TITLE_KEY);
            } else {
                // Without AndroidTitle, the application's label is used as the title.
                customTitle = context.getString(context.getApplicationInfo().labelRes);
            }

            String customText = null;
            // AndroidText takes precedence over Text. With neither, no notification is posted.
            if (message.has(JSON_DATA_ANDROID_TEXT_KEY)) {
                customText = message.getString(JSON_DATA_ANDROID_TEXT_KEY);
            } else if (message.has(JSON_DATA_TEXT_KEY)) {
                customText = message.getString(JSON_DATA_TEXT_KEY);
            }

            // there's an ADM notification for Android to prepare
            if (customText != null) {
                LocalNotificationManager.createNotification(context, customTitle, customText);
            }

        } catch (JSONException e) {
            Log.w("UnityAdmMessageHandler", "Unable to parse Message element of received ADM message - ignoring");
        }
    }

    /**
     * Wrap and return an object as a JSON-compatible value.
     * @param object object to wrap
     * @return wrapped object or original object (may be same or different)
     */
    private static Object wrap(Object object) {
        if (object == null) {
            // Null becomes JSONObject.NULL so the key is kept with a null value.
            return JSONObject.NULL;
        }
        if (object instanceof JSONArray || object instanceof JSONObject) {
            return object;
        }
        if (object.equals(JSONObject.NULL)) {
            return object;
        }
        try {
            if (object instanceof Collection) {
                return new JSONArray((Collection) object);
            } else if (object.getClass().isArray()) {
                // Arrays are converted element by element with recursion; for example, int[]{1, 2}
                // becomes [1,2].
                JSONArray array = new JSONArray();
                int length = java.lang.reflect.Array.getLength(object);
                for (int i = 0; i < length; i += 1) {
                    array.put(wrap(java.lang.reflect.Array.get(object, i)));
                }
                return array;
            }
            if (object instanceof Map) {
                return new JSONObject((Map) object);
            }
            if (object instanceof Boolean ||
                    object instanceof Byte ||
                    object instanceof Character ||
                    object instanceof Double ||
                    object instanceof Float ||
                    object instanceof Integer ||
                    object instanceof Long ||
                    object instanceof Short ||
                    object instanceof String) {
                return object;
            }

            // If the object isn't one of the three container types, and it's from a java package, return its toString() version.
            // This will turn things like Address/Point/Date, etc objects into the "abbreviated" JSON version.
            // We include the package name, since there could be a private implementation (like org.json) that we do NOT want.
            if (object.getClass().getPackage().getName().startsWith("java.")) {
                // Any other java.* type is sent as its toString() text.
                return object.toString();
            }
        } catch (Exception exception) {
            // Any exception is treated like an unsupported type: null is returned, and putting
            // null removes the key.
            return null;
        }
        return null;
    }

    // ---- remaining abstract methods (not implemented) ----

    @Override
    protected void onRegistered(String s) {

    }

    @Override
    protected void onUnregistered(String s) {

    }

    @Override
    protected void onRegistrationError(String s) {

    }
}
