/*
 * Base class whose sendMessage hands a callback method name and a string payload to the Unity SDK
 * object named by SDK_OBJECT.
 */
package com.cydero.core;

import com.renvifen.core.Application;

public class CoreService
{
    final static String SDK_OBJECT = "Cydero.SDK.CyderoSDKManager";

    protected void sendMessage(String methodName, String message)
    {
        Application.getUnityPlayer().unitySendMessage(SDK_OBJECT, methodName, message);
    }
}
