/*
 * Keeps one shared instance that hands out a single lazily created purchasing object and forwards
 * string messages to the Unity player. The Unity send method is looked up by reflection once, in
 * the constructor. If that lookup fails, sendMessage only logs an error.
 */
package com.cydero.services;

import android.util.Log;

import com.cydero.services.purchasing.IPurchasing;
import com.cydero.services.purchasing.PurchasingImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ServiceBinding
{
	private static final String TAG                   = ServiceBinding.class.getCanonicalName();
	private static       ServiceBinding instance      = null;
	private              IPurchasing  purchasing      = null;
	private              Class        playerClass     = null;
	private              Method       playerMessageMethod = null;

	public ServiceBinding()
	{
		try
		{
			// If the Unity class or method is absent, both fields stay null.
			Class unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
			Method sendMethod = unityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);

			playerClass = unityPlayer;
			playerMessageMethod = sendMethod;
		}
		catch (ClassNotFoundException | NoSuchMethodException ignore)
		{
		}
	}

	public static ServiceBinding getInstance()
	{
		if (instance == null)
		{
			instance = new ServiceBinding();
		}

		return instance;
	}

	public IPurchasing getPurchasing()
	{
		if (purchasing == null)
		{
			purchasing = new PurchasingImpl();
		}

		return purchasing;
	}

	public void sendMessage(String receiverObject, String receiverMethod, String message)
	{
		if (playerMessageMethod == null || playerClass == null)
		{
			Log.e(TAG, "Receiver object not initialized");
		}
		else
		{
			try
			{
				// The Unity method is static, so reflection ignores the playerClass receiver;
				// exceptions from the call are swallowed without logging.
				playerMessageMethod.invoke(playerClass, receiverObject, receiverMethod, message);
			}
			catch (InvocationTargetException | IllegalAccessException ignore)
			{
			}
		}
	}
}
