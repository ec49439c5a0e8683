/*
 * Gson model pairing an id with a payment method type read from "payment_method_type".
 */
package com.dorrifen.sdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * A payment method type the brand accepts.
 */
public class AllowedPaymentMethod {

    private long id;
    @SerializedName("payment_method_type")
    private PaymentMethod.Type paymentMethodType;

    public long getId() {
        return id;
    }

    public PaymentMethod.Type getPaymentMethodType() {
        return paymentMethodType;
    }

    /**
     * Checks the type passed in, not this object's stored type, by delegating to PaymentMethod.
     */
    public boolean isNonCreditCardPaymentMethod(PaymentMethod.Type type) {
        return PaymentMethod.isNonCreditCardPaymentMethod(type);
    }
}
