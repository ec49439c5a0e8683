/*
 * Carries brand, country, order types, payment processors and allowed payment methods from one
 * answer. Every getter reads from the object getData() returns, and a key missing from the JSON
 * leaves that field null.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.AllowedPaymentMethod;
import com.dorrifen.sdk.models.Brand;
import com.dorrifen.sdk.models.Country;
import com.dorrifen.sdk.models.OrderType;
import com.dorrifen.sdk.models.PaymentProcessor;

import java.util.List;

/**
 * A missing brand means the application key is unknown to the server.
 */
public class InitApplicationResponse extends BaseResponse<InitApplicationResponse> {

    private Brand brand;
    private Country country;
    /**
     * order_types arrives as a JSON array and is kept as a Java array, while payment_processors
     * below becomes a List.
     */
    @SerializedName("order_types")
    private OrderType.Type[] orderTypes;
    /**
     * The JSON key payment_processors fills the field named paymentProcessorTypes, and its getter
     * keeps that name.
     */
    @SerializedName("payment_processors")
    private List<PaymentProcessor> paymentProcessorTypes;
    @SerializedName("allowed_payment_methods")
    private AllowedPaymentMethod[] allowedPaymentMethods;

    public Brand getBrand() {
        return getData().brand;
    }

    public Country getCountry() {
        return getData().country;
    }

    public OrderType.Type[] getOrderTypes() {
        return getData().orderTypes;
    }

    public List<PaymentProcessor> getPaymentProcessorTypes() {
        return getData().paymentProcessorTypes;
    }

    public AllowedPaymentMethod[] getAllowedPaymentMethods() {
        return getData().allowedPaymentMethods;
    }
}
