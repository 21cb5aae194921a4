package com.renvifen.core.modules.promo;

/**
 * One response a promo offers: the action to run, the step that follows, and its parameters.
 */
public class V3PromoResponseDto {
    public int actionType;
    public String nextStep;
    public String responseKey;
    public V3PromoActionParamsDto actionParams;
}
