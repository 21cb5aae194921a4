package com.renvifen.core.modules.promo;

/**
 * A promo shown at the start of a session.
 */
public class PromoMessageAppEntry extends PromoMessage {
    @Override
    protected void init(V3PromoMessageDto promoDto) {
    }
}
