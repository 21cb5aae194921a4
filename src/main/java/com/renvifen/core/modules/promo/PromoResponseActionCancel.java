/*
 * CANCEL action: reads no parameters, base run returns false.
 */
package com.renvifen.core.modules.promo;

public class PromoResponseActionCancel extends PromoResponseAction {
    @Override
    protected void init(PromoMessage promoMessage, V3PromoResponseDto promoResponseDto) {
    }
}
