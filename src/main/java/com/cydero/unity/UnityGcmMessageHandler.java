package com.cydero.unity;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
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
 * IntentService handles intents one at a time on a worker thread.
 */
public class UnityGcmMessageHandler extends IntentService {

    private static boolean isUnityReady;
    private static List<String> pendingNotificationsForUnity = new ArrayList<String>();
    private static boolean isNotificationEnabled = true;

    public UnityGcmMessageHandler() {
        super("UnityGcmMessageHandler"); // identifier used only to name the service's worker thread
    }

    public static void setIsNotificationEnabled(boolean isEnabled) {
        isNotificationEnabled = isEnabled;
    }

    /**
     * The flag is set before the queue is flushed. Queued messages go out in arrival order, and
     * the queue is then emptied.
     */
    public static void setUnityReady() {
        isUnityReady = true;
        synchronized (pendingNotificationsForUnity) {
            for(String msg : pendingNotificationsForUnity) {
                UnitySupport.invokeSendMessage("CyderoPlatform", "HandleNativeRemoteNotificationData", msg);
            }
            pendingNotificationsForUnity.clear();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // Only MESSAGE_TYPE_MESSAGE is processed. Other types are ignored, but the wake lock is
        // still released.
        String messageType = gcm.getMessageType(intent);

        final Bundle extras = intent.getExtras();

        // pass to Unity if there's something there
        if (extras != null && !extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                //notification received: let's pass it off to unity!
                JSONObject json = new JSONObject();
                for(String key : extras.keySet()) {
                    try {
                        // A value that cannot be put is logged and its key skipped.
                        json.put(key, wrap(extras.get(key)));
                    } catch (JSONException e) {
                        Log.e("UnityGcmMessageHandler", "Error packaging JSON from gcm message:" + e.getMessage());
                    }
                }

                if (isUnityReady) {
                    UnitySupport.invokeSendMessage("CyderoPlatform", "HandleNativeRemoteNotificationData", json.toString());
                } else {
                    // Shares a lock with setUnityReady, so nothing is added while the queue is
                    // being flushed.
                    synchronized (pendingNotificationsForUnity) {
                        pendingNotificationsForUnity.add(json.toString());
                    }
                }

                if (isNotificationEnabled && !ActivityManager.getInstance().isInForeground()) {

                    // only messages carrying a "Message" element produce a notification
                    String msgText = extras.getString("Message");
                    if (msgText != null) {
                        try {
                            JSONObject message = new JSONObject(msgText);

                            // notification received: parse into components and create an android-native notification
                            Context context = UnityGcmMessageHandler.this.getApplication();
                            // Without AndroidTitle, the application's label is used as the title.
                            String customTitle = message.has("AndroidTitle") ?
                                    message.getString("AndroidTitle") :
                                    context.getString(context.getApplicationInfo().labelRes);
                            // AndroidText takes precedence over Text. With neither, customText
                            // stays null and no notification is posted.
                            String customText = message.has("AndroidText") ?
                                    message.getString("AndroidText") :
                                    (message.has("Text")? message.getString("Text") : null);

                            // there's a GCM notification for Android to prepare
                            if (customText != null) {
                                Log.d("UnityGcmMessageHandler", "Creating notification from game-specific GCM message");
                                LocalNotificationManager.createNotification(context, customTitle, customText);
                            }

                        } catch (JSONException e) {
                            Log.d("UnityGcmMessageHandler", "Unable to parse Message element of received GCM message - ignoring");
                        }
                    }
                }
            }
        }

        // always close GCM wake lock
        UnityGcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Wrap and return an object as a JSON-compatible value.
     * @param object object to wrap
     * @return wrapped object or original object (may be same or different)
     */
    private Object wrap(Object object) {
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
                return object.toString();
            }
        } catch (Exception exception) {
            // Any exception is treated like an unsupported type: null is returned, and putting
            // null removes the key.
            return null;
        }
        return null;
    }
}
