/*
 * Builds the request body for storing a payment method. The Builder fills one
 * AddPaymentMethodRequest in place, and build() returns that same object, so calls made on the
 * builder after build() still change it. The tokens list holds at most one entry per processor
 * type, and only setToken enforces this.
 */
package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.PaymentMethod;
import com.dorrifen.sdk.models.payment_processors.PaymentProcessorType;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.RequestBody;

import java.util.ArrayList;
import java.util.List;

/**
 * A payment method to store: what the customer sees of the card, and one token per payment
 * processor that tokenized it.
 */
public class AddPaymentMethodRequest extends RequestBody {

    @SerializedName("payment_method_type")
    private PaymentMethod.Type paymentMethodType;
    @SerializedName("last_four_digits")
    private String lastFourDigits;
    @SerializedName("expiration_date")
    private String expirationDate;
    /**
     * Starts as an empty list rather than null, so setToken always has a list to work on and a
     * request with no token still carries one.
     */
    private List<ProcessorToken> tokens = new ArrayList<>();

    public static class ProcessorToken {

        private String token;
        @SerializedName("payment_processor_type")
        private PaymentProcessorType paymentProcessorType;

        /**
         * Package-private, so only code in this package, such as the Builder, creates entries.
         */
        ProcessorToken(String token, PaymentProcessorType paymentProcessorType) {
            this.token = token;
            this.paymentProcessorType = paymentProcessorType;
        }
    }

    public static class Builder {

        private final AddPaymentMethodRequest request = new AddPaymentMethodRequest();

        public Builder setPaymentMethodType(PaymentMethod.Type paymentMethodType) {
            request.paymentMethodType = paymentMethodType;
            return this;
        }

        public Builder setLastFourDigits(String lastFourDigits) {
            request.lastFourDigits = lastFourDigits;
            return this;
        }

        public Builder setExpirationDate(String expirationDate) {
            request.expirationDate = expirationDate;
            return this;
        }

        /**
         * A second token from the same processor replaces the first.
         */
        public Builder setToken(String token, PaymentProcessorType paymentProcessorType) {
            // Removing before adding keeps one entry per type and moves a replaced type to the
            // end: with tokens [A:x, B:y], setToken(z, A) leaves [B:y, A:z]. The == comparison
            // also matches a null type, so null-typed tokens replace each other too.
            request.tokens.removeIf(processorToken -> processorToken.paymentProcessorType == paymentProcessorType);
            request.tokens.add(new ProcessorToken(token, paymentProcessorType));
            return this;
        }

        public AddPaymentMethodRequest build() {
            return request;
        }
    }
}
