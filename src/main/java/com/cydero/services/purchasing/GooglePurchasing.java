package com.cydero.services.purchasing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.cydero.json.Deserializer;
import com.cydero.services.util.OnActivityResultListener;
import com.cydero.services.util.OnActivityResultObservable;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Binds to the Play billing service (API version 3) and reports every outcome to one
 * VendorPurchaseListener. Failure type 1 is user cancel, 2 an internal code below, and 3 a store
 * or activity result code.
 */
public class GooglePurchasing implements IVendorPurchasing
{
	// 0 (OK)
	public static final  int    BILLING_RESPONSE_RESULT_OK                 = 0;
	// 1 (User Canceled)
	public static final  int    BILLING_RESPONSE_RESULT_USER_CANCELED      = 1;
	// 3 (Billing API version is not supported for the type requested)
	public static final  int    BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE= 3;
	// 4 (Requested product is not available for purchase)
	public static final  int    BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE   = 4;
	// 5 (Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for in-app billing in Google Play, or does not have the necessary permissions in its manifest)
	public static final  int    BILLING_RESPONSE_RESULT_DEVELOPER_ERROR    = 5;
	// 6 (Fatal error during the API action)
	public static final  int    BILLING_RESPONSE_RESULT_ERROR              = 6;
	// 7 (Failure to purchase since item is already owned)
	public static final  int    BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	// 8 (Failure to consume since item is not owned)
	public static final  int    BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED     = 8;

	/**
	 * Internal codes sit above the store codes 0 to 8, so both kinds can share the errorCode
	 * argument.
	 */
	public static final  int    INTERNAL_PURCHASE_DATA_INVALID             = 100;
	public static final  int    INTERNAL_BILLING_UNAVAILABLE               = 101;
	public static final  int    INTERNAL_REMOTE_EXCEPTION                  = 102;
	public static final  int    INTERNAL_INVALID_BUY_INTENT                = 103;

	private static final int    API_VERSION              = 3;
	private static final String BINDER_ACTION            =  "com.android.vending.billing.InAppBillingService.BIND";
	private static final String PERMISSION               = "com.android.vending.BILLING";
	private static final String RESPONSE_CODE            = "RESPONSE_CODE";
	private static final String ITEM_TYPE_INAPP          = "inapp";
	private static final String INAPP_PURCHASE_DATA      = "INAPP_PURCHASE_DATA";
	private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	private static final String INAPP_DATA_SIGNATURE     = "INAPP_DATA_SIGNATURE";
	private static final String INAPP_DATA_SIGNATURE_LIST= "INAPP_DATA_SIGNATURE_LIST";
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	/**
	 * Request code for the buy flow; both it and 1001 route results to onPurchaseResultListener.
	 */
	private static final int    BUY_COMPLETE_CODE= 1901;
	/**
	 * Each getBuyIntent call sends the decimal string of a fresh random long, sign included, as
	 * its payload.
	 */
	private static final SecureRandom RANDOM     = new SecureRandom();

	private static final String TAG              = GooglePurchasing.class.getCanonicalName();
	private static final String RECEIPT_PURCHASE_TOKEN_KEY = "purchaseToken";

	@Nullable
	private IInAppBillingService billingService = null;
	private Activity activity;
	private VendorPurchaseListener vendorPurchaseListener;

	public GooglePurchasing()
	{
	}

	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// Until this runs, purchase reports INTERNAL_BILLING_UNAVAILABLE and restore does
			// nothing.
			billingService = IInAppBillingService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			billingService = null;
		}
	};

	// Failure types passed to the listener: 1 user canceled, 2 internal error, 3 store purchase error.
	private OnActivityResultListener onPurchaseResultListener = new OnActivityResultListener()
	{
		@Override
		public void onActivityResult(int resultCode, Intent data)
		{
			if (data == null)
			{
				// No result data: report a failure unless the activity was canceled.
				if (vendorPurchaseListener != null && resultCode != Activity.RESULT_CANCELED)
				{
					// Here errorCode is the activity result code, not a billing response code.
					vendorPurchaseListener.onVendorPurchaseFailure(3, resultCode);
				}

				return;
			}

			// Defaults to -1 when the extra is absent; with purchase data present, that reaches
			// the type 3 branch as code -1.
			int responseCode = data.getIntExtra(RESPONSE_CODE, -1);
			@Nullable String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
			@Nullable String signature    = data.getStringExtra(INAPP_DATA_SIGNATURE);

			// Checked before the response code, so a missing payload reports
			// INTERNAL_PURCHASE_DATA_INVALID even when the user canceled.
			if (purchaseData == null)
			{
				vendorPurchaseListener.onVendorPurchaseFailure(2, INTERNAL_PURCHASE_DATA_INVALID);
			}
			else if (responseCode == BILLING_RESPONSE_RESULT_OK)
			{
				vendorPurchaseListener.onVendorPurchaseSuccess(purchaseData, signature, null);
			}
			else if (responseCode == BILLING_RESPONSE_RESULT_USER_CANCELED)
			{
				vendorPurchaseListener.onVendorPurchaseFailure(1, BILLING_RESPONSE_RESULT_USER_CANCELED);
			}
			else
			{
				vendorPurchaseListener.onVendorPurchaseFailure(3, responseCode);
			}
		}
	};

	/**
	 * Initialization of IVendorPurchasing
	 *
	 * @param sourceActivity    Must be the activity associated with the context
	 * @param resultObservable  Observer for results of activities
	 * @param listener          Callback interface for purchases
	 */
	@Override
	public void initialize(Activity sourceActivity, OnActivityResultObservable resultObservable, VendorPurchaseListener listener)
	{
		// Throws before any field is set, so a failed initialize leaves activity and listener null
		// and later calls cannot proceed.
		int hasPermission         = sourceActivity.getPackageManager().checkPermission(PERMISSION, sourceActivity.getPackageName());
		if(hasPermission != PackageManager.PERMISSION_GRANTED)
		{
			throw new IllegalStateException("Package not granted " + PERMISSION + " permission. Add this to your manifest \n" +
					"<uses-permission android:name=\"com.android.vending.BILLING\"/>");
		}

		activity = sourceActivity;
		vendorPurchaseListener = listener;

		// The explicit package is needed because recent Android versions reject implicit intents
		// passed to bindService.
		Intent billingServiceIntent = new Intent(BINDER_ACTION);
		billingServiceIntent.setPackage("com.android.vending");
		// Binding completes asynchronously, so a purchase made right after initialize can still
		// see a null billingService.
		activity.bindService(billingServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		resultObservable.registerOnActivityResultListener(
				1001, onPurchaseResultListener);
		resultObservable.registerOnActivityResultListener(
				BUY_COMPLETE_CODE, onPurchaseResultListener);
	}

	/**
	 * Start purchase flow with an item identifier.
	 *
	 * @param sku the item identifier
	 */
	@Override
	public void purchase(String sku)
	{
		if (billingService == null)
		{
			vendorPurchaseListener.onVendorPurchaseFailure(2, INTERNAL_BILLING_UNAVAILABLE);
			return;
		}

		try
		{
			// The returned code is ignored; only a RemoteException stops the flow here.
			billingService.isBillingSupported(API_VERSION, activity.getPackageName(), ITEM_TYPE_INAPP);
		}
		catch (RemoteException remoteException)
		{
			vendorPurchaseListener.onVendorPurchaseFailure(2, INTERNAL_REMOTE_EXCEPTION);
			return;
		}

		try
		{
			Bundle purchaseIntentBundle = billingService.getBuyIntent(API_VERSION,
					activity.getPackageName(), sku, ITEM_TYPE_INAPP, "" + RANDOM.nextLong());

			// A missing code defaults to -1 and is reported as a type 3 failure.
			int responseCode = purchaseIntentBundle.getInt(RESPONSE_CODE, -1);
			if (responseCode == BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE)
			{
				vendorPurchaseListener.onVendorPurchaseFailure(3, BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
				return;
			}
			else if (responseCode == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
			{
				vendorPurchaseListener.onVendorPurchaseFailure(3, BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
				return;
			}
			else if (responseCode != BILLING_RESPONSE_RESULT_OK)
			{
				vendorPurchaseListener.onVendorPurchaseFailure(3, responseCode);
				return;
			}

			PendingIntent buyIntentPending = (PendingIntent) purchaseIntentBundle.getParcelable("BUY_INTENT");
			if (buyIntentPending == null)
			{
				vendorPurchaseListener.onVendorPurchaseFailure(2, INTERNAL_INVALID_BUY_INTENT);
			}
			else
			{
				// Buy intent will be returned back to onPurchaseResultListener.
				activity.startIntentSenderForResult(buyIntentPending.getIntentSender(),
						BUY_COMPLETE_CODE, new Intent(), 0, 0, 0);
			}
		}
		catch (RemoteException | IntentSender.SendIntentException exception)
		{
			vendorPurchaseListener.onVendorPurchaseFailure(2, INTERNAL_REMOTE_EXCEPTION);
		}
	}

	/**
	 * For Google, we just consume the purchase.
	 *
	 * @param receiptJson Serialized receipt holding the purchase token
	 */
	@Override
	public void onCredited(final String receiptJson)
	{
		// The receipt must be a JSON object whose purchaseToken value is a string; that value is
		// cast inside the worker thread.
		final Map receiptDictionary = Deserializer.dictionaryFromJsonString(receiptJson);
		final String packageName = activity.getPackageName();

		if (receiptDictionary == null || !receiptDictionary.containsKey(RECEIPT_PURCHASE_TOKEN_KEY))
		{
			vendorPurchaseListener.onVendorPurchaseFailure(2, INTERNAL_PURCHASE_DATA_INVALID);
			return;
		}

		// consumePurchase is a blocking remote call, so it runs off the caller's thread. Its
		// result, and a disconnected service, are never reported to the listener.
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					if (billingService != null)
					{
						billingService.consumePurchase(API_VERSION, packageName, (String) receiptDictionary.get(RECEIPT_PURCHASE_TOKEN_KEY));
					}
				}
				catch (RemoteException ignore)
				{
				}
			}
		}.start();
	}

	/**
	 * Reports every owned purchase to the listener as a success.
	 */
	@Override
	public void restore()
	{
		// While disconnected, restore reports nothing to the listener.
		if(billingService != null)
		{
			try
			{
				restoreReceipts(billingService, null);
			}
			catch (RemoteException ignore)
			{
				vendorPurchaseListener.onVendorPurchaseFailure(2, INTERNAL_REMOTE_EXCEPTION);
			}
		}
	}

	/**
	 * Clean Up Google Purchasing
	 */
	@Override
	public void destroy()
	{
		// Skipped when initialize never stored an activity.
		if(serviceConnection != null && activity != null){
			activity.unbindService(serviceConnection);
		}
	}


	/**
	 * Recursively calls until the continuation token is null
	 *
	 * @param service    @NonNull connected IInAppService
	 * @param token      @Nullable token if paging exists
	 * @throws RemoteException
	 */
	private void restoreReceipts(@NotNull IInAppBillingService service, @Nullable String token) throws RemoteException
	{
		// Runs on the caller's thread, one recursion level per page. Successes from earlier pages
		// are already sent if a later page fails.
		Bundle ownedList = service.getPurchases(API_VERSION, activity.getPackageName(), ITEM_TYPE_INAPP, token);
		@Nullable ArrayList<String> ownedItems    = ownedList.getStringArrayList(INAPP_PURCHASE_ITEM_LIST);
		@Nullable ArrayList<String> purchaseDatas = ownedList.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
		@Nullable ArrayList<String> signatures    = ownedList.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);

		// One missing list ends paging with a single failure, even if some pages already
		// succeeded.
		if (purchaseDatas == null || ownedItems == null || signatures == null)
		{
			vendorPurchaseListener.onVendorPurchaseFailure(2, INTERNAL_PURCHASE_DATA_INVALID);
		}
		else
		{
			// Entries are paired by index and the loop stops at the shortest list, so extra
			// entries in a longer list are not reported.
			for (int i = 0; i < purchaseDatas.size() && i < ownedItems.size() && i < signatures.size(); i++)
			{
				vendorPurchaseListener.onVendorPurchaseSuccess(purchaseDatas.get(i), signatures.get(i), null);
			}

			String continuationToken = ownedList.getString(INAPP_CONTINUATION_TOKEN);
			if(continuationToken != null)
			{
				// If continuationToken is not null, continue recursively restoring purchases.
				restoreReceipts(service, continuationToken);
			}
		}
	}
}
