/*
 * Declares a news banner promo step that Android does not support: verify always fails with
 * ExceptionPromo, and run only shows a long toast.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;
import android.widget.Toast;

public class PromoStepNewsBanner extends PromoStep {
    @Override
    public void verify() throws ExceptionPromo {
        throw new ExceptionPromo("News banner promo not supported on Android");
    }

    @Override
    public void run(PromoMessage promoMessage, Activity activity) throws ExceptionPromo {
        Toast.makeText(activity, String.format("Should show a NewsBanner here"), Toast.LENGTH_LONG).show();
    }
}
