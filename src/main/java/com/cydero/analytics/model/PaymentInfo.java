/*
 * Collects payment details through chained setters, each of which stores one value and returns the
 * same instance; getters expose the values. Every field is a boxed or reference type left null
 * until set, so callers can tell an unset value from zero or false.
 */
package com.cydero.analytics.model;

/**
 * Fluent description of a payment for Tracker.trackPayment.
 */
public class PaymentInfo {
    private Integer amountUSCents;
    private Boolean success;
    private String error;
    /**
     * Declared as Number, although amountLocal only accepts an Integer.
     */
    private Number amountLocal;
    private String localCurrencyType;
    private String specialId;
    private String special;
    private String sku;
    private String gameSku;
    private String paymentId;

    /**
     * Calling a setter again overwrites the earlier value; passing null clears it.
     */
    public PaymentInfo amountUS(Integer amountUSCents) {
        this.amountUSCents = amountUSCents;
        return this;
    }

    /**
     * Takes a primitive, so once set, success cannot be reset to null.
     */
    public PaymentInfo success(boolean success) {
        this.success = success;
        return this;
    }

    public PaymentInfo error(String error) {
        this.error = error;
        return this;
    }

    public PaymentInfo amountLocal(Integer amountLocal) {
        this.amountLocal = amountLocal;
        return this;
    }

    public PaymentInfo localCurrencyType(String localCurrencyType) {
        this.localCurrencyType = localCurrencyType;
        return this;
    }

    /**
     * Sets both special fields together; neither can be set alone.
     */
    public PaymentInfo special(String specialId, String special) {
        this.specialId = specialId;
        this.special = special;
        return this;
    }

    public PaymentInfo storeSku(String sku) {
        this.sku = sku;
        return this;
    }

    public PaymentInfo gameSku(String gameSku) {
        this.gameSku = gameSku;
        return this;
    }

    public PaymentInfo paymentId(String paymentId) {
        this.paymentId = paymentId;
        return this;
    }

    public Integer getAmountUSCents() {
        return amountUSCents;
    }

    /**
     * Null means success was never set.
     */
    public Boolean getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    /**
     * Returns the Integer that amountLocal stored, typed as Number.
     */
    public Number getAmountLocal() {
        return amountLocal;
    }

    public String getLocalCurrencyType() {
        return localCurrencyType;
    }

    public String getSpecialId() {
        return specialId;
    }

    public String getSpecial() {
        return special;
    }

    public String getSku() {
        return sku;
    }

    public String getGameSku() {
        return gameSku;
    }

    public String getPaymentId() {
        return paymentId;
    }

    /**
     * Prints null for unset fields, for example PaymentInfo{amountUS=499, success=true,
     * error=null, and so on}.
     */
    @Override
    public String toString() {
        return "PaymentInfo{amountUS=" + amountUSCents + ", success=" + success + ", error=" + error
                + ", amountLocal=" + amountLocal + ", localCurrencyType=" + localCurrencyType
                + ", specialId=" + specialId + ", special=" + special + ", sku=" + sku
                + ", gameSku=" + gameSku + ", paymentId=" + paymentId + '}';
    }
}
