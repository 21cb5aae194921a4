package com.renvifen.bridge;

import com.renvifen.core.Application;
import com.renvifen.core.R;

import timber.log.Timber;

/**
 * Native Android Bridge. This is the primary bridge for interaction between Java and Unity3D's scripts [JavaScript or
 * C#].
 */
public class JavaBridge extends Bridge {
    /**
     * Name of this class's logging channel; logUnityIo takes no tag argument, so it is not passed
     * there.
     */
    private static final String UNITY_IO = "UNITY_IO";
    private static final String TAG = JavaBridge.class.getCanonicalName();

    /**
     * Read once when the bridge is built, so the application context must be available before the
     * first getSharedBridge call.
     */
    private int gdkVersion = Application.getContext().getResources().getInteger(R.integer.unity_gdk_version);
    protected static JavaBridge sharedBridge;

    // Magic tokens
    private static String EndTransmissionToken = "DONE"; // Used to signify the end of a Unity message
    private static String GDK1_UNITY_RECEIVER_OBJECT = "BridgeObject"; // The receiver object named within the Unity
                                                                       // scene graph for GDK1
    private static String GDK2_UNITY_RECEIVER_OBJECT = "GDK"; // The receiver object named within the Unity scene graph
                                                              // for GDK2
    private static String UnityReceiverMethod = "PassString"; // The
    // magic
    // Unity
    // receiver
    // method
    private static int MAX_CHARS = 1000; // Messages must be chunked with a max string length of 1000 characters

    /**
     * Creates the bridge on the first call and returns that same instance afterwards.
     */
    public static JavaBridge getSharedBridge() {
        if (sharedBridge == null) {
            sharedBridge = new JavaBridge();
        }
        return sharedBridge;
    }

    /**
     * Outgoing messages
     */

    public void sendErrorString(String message) {
        // A null message is still logged and thrown, as an Error with no message.
        Error e = new Error();

        if (message != null) {
            // For "a\nb\nc" the Error message is "a" and the stack trace holds two frames, "b" and
            // "c".
            String[] stackElems = message.split("\n");
            int n = stackElems.length;
            e = new Error(stackElems[0]);
            if (n > 1) {
                StackTraceElement[] e2 = new StackTraceElement[n - 1];

                for (int i = 1; i < n; i++) {
                    e2[i - 1] = new StackTraceElement("Unity3D", stackElems[i], "", -1);
                }

                e.setStackTrace(e2);
            }
        }

        Application.getAnalytics().log(e);
        Timber.e(e, "Exception");

        // Always throws after logging, so callers never return normally from this method.
        throw e;
    }

    public void sendScriptString(String message) {
        dispatchMessageFromBridge(message);
    }

    @Override
    protected void sendStringAcrossBridge(String string) {
        sendUnityString(string);
    }

    public void sendUnityString(String string) {
        // The string must not be null, because length() is called on it.
        int strlen = string.length();
        // For 2500 chars, count is 3: chunks of 1000, 1000 and 500. An exact multiple such as 2000
        // gives count 3, and the last chunk is empty.
        int count = (strlen / MAX_CHARS) + 1;

        // Chunk messages if the message exceeds MAX_CHARS
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                int offset = i * MAX_CHARS;
                String temp = string.substring(offset, Math.min((offset + MAX_CHARS), strlen));

                if (temp == null) {
                    temp = "";
                }

                Application.getUnityPlayer().unitySendMessage(getReceiverObjectForGdk(), UnityReceiverMethod, temp);
                logUnityIo(Bridge.IO.OUT, temp);
            }
        } else {
            Application.getUnityPlayer().unitySendMessage(getReceiverObjectForGdk(), UnityReceiverMethod, string);
            logUnityIo(Bridge.IO.OUT, string);
        }

        // The end token is sent after every message, chunked or not, so the receiver knows where a
        // message ends.
        Application.getUnityPlayer().unitySendMessage(getReceiverObjectForGdk(), UnityReceiverMethod,
                EndTransmissionToken);
        logUnityIo(Bridge.IO.OUT, EndTransmissionToken);
    }

    /**
     * Any version other than 1 uses the GDK2 receiver object.
     */
    private String getReceiverObjectForGdk() {
        if (gdkVersion == 1) {
            return GDK1_UNITY_RECEIVER_OBJECT;
        } else {
            return GDK2_UNITY_RECEIVER_OBJECT;
        }
    }
}
