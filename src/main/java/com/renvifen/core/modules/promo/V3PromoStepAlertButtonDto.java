/*
 * Pairs one alert button's visible text with its response key.
 */
package com.renvifen.core.modules.promo;

public class V3PromoStepAlertButtonDto {
    public String text;
    public String responseKey;
}
