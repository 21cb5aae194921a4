/*
 * Redeems an offer code against the server and reports the outcome to a listener. It also offers
 * helpers that credit a redeemed reward to the local inventory and show toasts. The outcome of
 * redeemOfferCode reaches the listener only through the handler given to APIAsyncClient.run.
 * defaultSuccessNotification takes the same response object that onOfferRedeemed receives, so a
 * listener can pass it straight through.
 */
package com.renvifen.jarcore.offers.datasource;

import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.SafeToast;

public class OfferDataSource
{
	private static final String TAG = OfferDataSource.class.getCanonicalName();

	public static void redeemOfferCode(final String code, final OfferListener listener)
	{
		V2OfferPostRequestDto dto = new V2OfferPostRequestDto(code);
		APIRequest request = dto.toAPIRequest();
		// The empty anonymous subclass is the Gson idiom for keeping the generic
		// APIResponse<V2OfferPostResponseDto> type available at runtime for parsing.
		TypeToken<APIResponse<V2OfferPostResponseDto>> type = new TypeToken<APIResponse<V2OfferPostResponseDto>>()
		{
		};

		APIAsyncClient.run(request, new TypedAsyncHttpResponseHandler<V2OfferPostResponseDto>(type)
		{
			@Override
			public void onSuccess(APIResponse<V2OfferPostResponseDto> response)
			{
				V2OfferPostResponseDto dto = response.getData();
				listener.onOfferRedeemed(dto);
			}

			@Override
			public void onError(Throwable throwable)
			{
				// Any thrown error is reported with a fixed message, and the throwable itself is
				// not passed on.
				listener.onOfferFailed("Failed");
			}

			@Override
			public void onFailure(APIResponse<V2OfferPostResponseDto> v2OfferPostResponseDtoAPIResponse)
			{
				// The server's error message is used when present. A null response or a missing
				// error falls back to a generic message.
				if(v2OfferPostResponseDtoAPIResponse != null && v2OfferPostResponseDtoAPIResponse.getError() != null) {
					listener.onOfferFailed(v2OfferPostResponseDtoAPIResponse.getError().getMessage());
				}
				else {
					listener.onOfferFailed("Redemption failed");
				}
			}
		});
	}

	public static void defaultSuccessNotification(V2OfferPostResponseDto response)
	{
		InventoryManager inventoryManager = InventoryManager.getInstance();
		String currencyName = null;
		InventoryLineItem item;
		int quantity;

		// Example: with no commodity, an amount of 50 and 100 already held gives 150, and the
		// toast shows 50 in the default currency. A commodity with a key is named by that key for
		// its quantity; otherwise the commodity's own name is used.
		StoreCommodity storeCommodity = response.getCommodity();
		if (storeCommodity == null)
		{
			// Without a commodity the amount is credited to the default currency
			item = inventoryManager.getCommodity(Config.CURRENCY.getCommodityKey());
			item.setQuantity(item.getQuantity() + response.getAmount());
			quantity = response.getAmount();
			currencyName = Config.CURRENCY.getName(quantity);
		}
		else
		{
			quantity = storeCommodity.getQuantity();
			// Commodity identified by its key
			if (storeCommodity.getCommodityKey() != null)
			{
				item = inventoryManager.getCommodity(storeCommodity.getCommodityKey());
				currencyName = storeCommodity.getCommodityKey().getName(quantity);
			}
			// Commodity identified by its id
			else
			{
				item = inventoryManager.getCommodity(storeCommodity.getCommodityId());
				currencyName = storeCommodity.getName();
			}
			item.setQuantity(item.getQuantity() + storeCommodity.getQuantity());
		}
		// The item is stored and listeners are notified only after its quantity has changed,
		// whichever branch looked it up.
		inventoryManager.setCommodity(item);
		inventoryManager.notifyInventoryChanged();

		SafeToast.showLong(R.string.offer_you_just_earned, quantity, currencyName);
	}

	/**
	 * The amount is in the default currency.
	 */
	public static void toastSuccess(int quantity)
	{
		SafeToast.showLong(R.string.offer_you_just_earned, quantity, Config.CURRENCY.getName(quantity));
	}

	public static void toastFailure()
	{
		SafeToast.show(R.string.offer_reward_fail, Toast.LENGTH_LONG);
	}

	public interface OfferListener
	{
		void onOfferRedeemed(V2OfferPostResponseDto dto);
		void onOfferFailed(String message);
	}
}
