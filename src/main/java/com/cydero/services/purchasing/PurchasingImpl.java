package com.cydero.services.purchasing;

import android.app.Activity;

import com.cydero.services.ServiceBinding;
import com.cydero.services.util.OnActivityResultObservable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PurchasingImpl implements IPurchasing
{
	private static final String TAG = PurchasingImpl.class.getCanonicalName();
	IVendorPurchasing vendorImplementation;

	/**
	 * Must run before purchase, consume or destroy, which use vendorImplementation without a null
	 * check. Only store id 2 is accepted; any other id throws before a vendor is set.
	 */
	@Override
	public void init(int storeId, Activity activity, OnActivityResultObservable resultObservable, final String receiverObject, final String receiverMethod)
	{
		switch (storeId)
		{
			// Google Play is the only supported store
			case 2:
				vendorImplementation = new GooglePurchasing();
				break;
			default:
				throw new IllegalArgumentException("Unsupported store with id " + storeId);
		}

		// Both callbacks send to the same receiver object and method, so that handler tells
		// success from failure by the JSON content.
		vendorImplementation.initialize(activity, resultObservable, new VendorPurchaseListener()
		{
			@Override
			public void onVendorPurchaseSuccess(@NotNull String purchaseData, @Nullable String signature, @Nullable String userData)
			{
				ServiceBinding.getInstance().sendMessage(receiverObject, receiverMethod, PurchaseResultDto.createSuccessDto(purchaseData, signature, userData).toJsonString());
			}

			/**
			 * @param errorType Category of the failure
			 * @param errorCode One of the codes in {@link GooglePurchasing}
			 */
			@Override
			public void onVendorPurchaseFailure(int errorType, int errorCode)
			{
				ServiceBinding.getInstance().sendMessage(receiverObject, receiverMethod, PurchaseResultDto.createFailureDto(errorType, errorCode, null).toJsonString());
			}
		});
	}

	/**
	 * Start purchase flow with an item identifier
	 * @param sku the item identifier
	 */
	@Override
	public void purchase(String sku)
	{
		vendorImplementation.purchase(sku);
	}

	/**
	 * Consume a credited purchase.
	 *
	 * @param purchaseInfo serialized receipt holding the purchase token
	 */
	@Override
	public void consume(String purchaseInfo)
	{
		// The purchaseInfo string must carry the purchase token expected by the vendor's
		// onCredited.
		vendorImplementation.onCredited(purchaseInfo);
	}

	/**
	 * Clean Up Purchasing Class
	 */
	@Override
	public void destroy()
	{
		vendorImplementation.destroy();
	}
}
