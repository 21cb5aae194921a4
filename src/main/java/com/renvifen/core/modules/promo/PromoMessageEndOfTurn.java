package com.renvifen.core.modules.promo;

/**
 * A promo shown at the end of a turn.
 */
public class PromoMessageEndOfTurn extends PromoMessage {
    @Override
    protected void init(V3PromoMessageDto promoDto) {
    }
}
