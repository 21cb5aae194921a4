/*
 * Turns a promo response into an in-app store deep link for one SKU and runs that link on the
 * current screen.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;
import android.net.Uri;

import com.cydero.utils.io.StringUtils;
import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.core.util.dispatch.LinkAction;

public class PromoResponseActionIapSale extends PromoResponseAction {

    private static final String TAG = PromoResponseActionIapSale.class.getCanonicalName();

    private String sku;

    @Override
    protected void init(PromoMessage promoMessage, V3PromoResponseDto promoResponseDto) {
        // actionParams must be non-null for this action type, or dereferencing it here throws.
        this.sku = promoResponseDto.actionParams.sku;
    }

    @Override
    public boolean run(Activity activity) throws ExceptionPromo {
        String[] parameters =
                new String[]{
                        "Sku=" + sku,
                        "Context=" + Enums.IapContext.PROMO_SALE.getValue()
                };
        // Example: sku "gold" gives "//store?Sku=gold&Context=" followed by the PROMO_SALE context
        // value.
        String iapAndroidDispatchUri = "//store?" + StringUtils.join(parameters, "&");
        DeepLink deepLink = new DeepLink(Uri.parse(iapAndroidDispatchUri));
        // Each of these three checks returns false to tell the caller nothing ran; the link action
        // runs only on a BaseActivity.
        if (!deepLink.isSupported()) {
            return false;
        }

        LinkAction action = deepLink.getAction();
        if (action == null) {
            return false;
        }

        if (!(activity instanceof BaseActivity)) {
            return false;
        }

        action.execute((BaseActivity) activity);

        return true;
    }
}
