/*
 * Base for the actions a promo response triggers, built from a V3PromoResponseDto by choosing a
 * subclass from the numeric action type. build fills the shared fields and then calls the
 * subclass's init with the owning message, so the subclass can read its own action parameters. The
 * default run does nothing and returns false, and the default setAnalyticsParameters adds nothing;
 * subclasses override either one.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;

import com.renvifen.core.util.analytics.Params;

import java.io.Serializable;

public abstract class PromoResponseAction implements Serializable {

    /**
     * Wire values are sparse (0, 1, 2, 10 up to 120); every constant here carries a class, so for
     * these getClazz never throws.
     */
    public enum ActionType {
        DISMISS(0, PromoResponseActionDismiss.class),
        CANCEL(1, PromoResponseActionCancel.class),
        CONFIRM(2, PromoResponseActionConfirm.class),
        LINK(10, PromoResponseActionLink.class),
        IAP_SALE(20, PromoResponseActionIapSale.class),
        INCENTIVIZED_INVITE(30, PromoResponseActionIncentivizedInvite.class),
        REWARD(40, PromoResponseActionReward.class),
        SHARE_IMAGE(50, PromoResponseActionShareImage.class),
        NEWS_BANNER(60, PromoResponseActionNewsBanner.class),
        CAMPAIGN(120, PromoResponseActionCampaign.class);

        public Class<? extends PromoResponseAction> getClazz() throws ExceptionPromo {
            if (clazz == null) {
                throw new ExceptionPromo("Can't instantiate a ActionType of " + this.name());
            }
            return clazz;
        }

        private int value;
        private Class<? extends PromoResponseAction> clazz;

        private ActionType(int value, Class<? extends PromoResponseAction> clazz) {
            this.value = value;
            this.clazz = clazz;
        }

        /**
         * An unlisted value such as 3 throws rather than falling back to a default action.
         */
        public static ActionType fromValue(int value) throws ExceptionPromo {
            for (ActionType t : ActionType.values()) {
                if (t.value == value) {
                    return t;
                }
            }
            throw new ExceptionPromo(String.format("Invalid ActionType value %d", value));
        }
    }

    /**
     * Holds the raw integer from the DTO, not the enum.
     */
    private int actionType;

    protected String nextStep;

    public String getResponseKey() {
        return responseKey;
    }

    /**
     * Reflection exceptions propagate here unwrapped, and PromoMessage.build wraps them. The
     * shared fields are set before init, so subclasses can read them there.
     */
    public static PromoResponseAction build(PromoMessage promoMessage, V3PromoResponseDto promoResponseDto)
            throws ExceptionPromo, IllegalAccessException, InstantiationException {

        PromoResponseAction response = ActionType.fromValue(promoResponseDto.actionType).getClazz().newInstance();
        response.actionType = promoResponseDto.actionType;
        response.nextStep = promoResponseDto.nextStep;
        response.responseKey = promoResponseDto.responseKey;

        response.init(promoMessage, promoResponseDto);

        return response;
    }

    protected abstract void init(PromoMessage promoMessage, V3PromoResponseDto promoResponseDto) throws ExceptionPromo;

    protected String responseKey;

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getNextStep() {
        return nextStep;
    }

    public void setNextStep(String nextStep) {
        this.nextStep = nextStep;
    }

    public void setResponseKey(String responseKey) {
        this.responseKey = responseKey;
    }

    /**
     * Example: for PromoResponseActionLink this returns "WBPromoResponseActionLink".
     */
    public String getIosActionName() {
        return "WB" + this.getClass().getSimpleName();
    }

    /**
     * Returns whether the action was handled; false here means nothing happened.
     */
    public boolean run(Activity activity) throws ExceptionPromo {
        return false;
    }

    public void setAnalyticsParameters(Params params) {
    }
}
