/*
 * Reports share fields to analytics; init reads nothing from the DTO and run keeps the base
 * behaviour, returning false.
 */
package com.renvifen.core.modules.promo;

import com.renvifen.core.util.analytics.Params;

public class PromoResponseActionShareImage extends PromoResponseAction {
    private String shareImageUrl;
    private String shareSubject;
    private String shareText;
    private int shareType;

    @Override
    protected void init(PromoMessage promoMessage, V3PromoResponseDto promoResponseDto) {
    }

    /**
     * Puts the four share fields under keys prefixed with Action_.
     */
    @Override
    public void setAnalyticsParameters(Params params) {
        params.put("Action_ShareImageUrl", shareImageUrl);
        params.put("Action_ShareSubject", shareSubject);
        params.put("Action_ShareText", shareText);
        params.put("Action_ShareType", shareType);
    }
}
