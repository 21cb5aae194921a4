/*
 * Redeems an offer code from the promo response and reports completion to PromoController once the
 * server answers. run starts the asynchronous redemption, shows a spinner and returns true at
 * once. Either callback then hides the spinner and ends the response.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;

import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.offers.datasource.OfferDataSource;
import com.renvifen.jarcore.offers.datasource.V2OfferPostResponseDto;

public class PromoResponseActionReward extends PromoResponseAction {
    private static final String TAG = PromoResponseActionReward.class.getCanonicalName();
    private String offerRedemptionCode;

    @Override
    protected void init(PromoMessage promoMessage, V3PromoResponseDto promoResponseDto) throws ExceptionPromo {
        this.offerRedemptionCode = promoResponseDto.actionParams.offerRedemptionCode;
    }

    @Override
    public boolean run(final Activity activity) throws ExceptionPromo {
        OfferDataSource.redeemOfferCode(
                offerRedemptionCode, new OfferDataSource.OfferListener() {
                    @Override
                    public void onOfferRedeemed(V2OfferPostResponseDto offerDto) {
                        // Set the commodity to the correct value
                        InventoryManager manager = InventoryManager.getInstance();
                        // Reads the currency line item by its configured key and writes it back,
                        // then notifies inventory listeners.
                        InventoryLineItem chips = manager.getCommodity(Config.CURRENCY.getCommodityKey());
                        // defaultSuccessNotification below adds the granted amount once.
                        manager.setCommodity(chips);
                        manager.notifyInventoryChanged();

                        ((BaseActivity) activity).hideSpinner();

                        // Show a default success message to the player.
                        OfferDataSource.defaultSuccessNotification(offerDto);
                        // Completion is signalled only from the callbacks, which is why run can
                        // return true before the redemption finishes.
                        PromoController.responseComplete(activity);
                    }

                    @Override
                    public void onOfferFailed(String errorMessage) {
                        ((BaseActivity) activity).hideSpinner();
                        // Failure also completes the response, so the promo flow moves on either
                        // way.
                        OfferDataSource.toastFailure();
                        PromoController.responseComplete(activity);
                    }
                });
        ((BaseActivity) activity).showSpinner("Redeeming...");

        return true;
    }

    @Override
    public void setAnalyticsParameters(Params params) {
        params.put("Action_OfferRedemptionCode", offerRedemptionCode);
    }
}
