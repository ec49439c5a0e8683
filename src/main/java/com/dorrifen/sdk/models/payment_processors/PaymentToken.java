/*
 * Holds a processor token that Gson fills from JSON; the list getters return an empty list when a
 * key is absent, so callers can iterate without null checks.
 */
package com.dorrifen.sdk.models.payment_processors;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.Action;
import com.dorrifen.sdk.models.gift_cards.BinRange;

import java.util.ArrayList;
import java.util.List;

/**
 * A token a payment processor generated for adding a payment method, with the actions the app
 * must take to finish (such as a redirect) and, for gift cards, the card number ranges.
 */
public class PaymentToken {

    /**
     * Null when the type is absent or matches no PaymentProcessorType constant.
     */
    @SerializedName("payment_processor_type")
    private PaymentProcessorType paymentProcessorType;
    private String token;
    private List<Action> actions;
    @SerializedName("bin_ranges")
    private List<BinRange> binRanges;

    public PaymentProcessorType getPaymentProcessorType() {
        return paymentProcessorType;
    }

    public String getToken() {
        return token;
    }

    public List<Action> getActions() {
        // The fallback is a new list per call and is not stored, so additions to it are lost.
        return actions != null ? actions : new ArrayList<>();
    }

    public List<BinRange> getBinRanges() {
        return binRanges != null ? binRanges : new ArrayList<>();
    }
}
