package com.renvifen.core.modules.promo;

public class PromoResponseActionNewsBanner extends PromoResponseAction {
    @Override
    protected void init(PromoMessage promoMessage, V3PromoResponseDto promoResponseDto) {
    }
}
