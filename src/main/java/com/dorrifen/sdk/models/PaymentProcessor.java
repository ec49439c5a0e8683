/*
 * Holds one processor entry of the brand. getProperties creates empty properties on first access,
 * so a processor without them reports card tokenization as supported, which is the PPProperties
 * default.
 */
package com.dorrifen.sdk.models;

import com.dorrifen.sdk.models.payment_processors.PaymentProcessorType;

/**
 * A payment processor configured for the brand.
 */
public class PaymentProcessor {

    private int id;
    private PaymentProcessorType type;
    private PPProperties properties;

    public int getId() {
        return id;
    }

    public PaymentProcessorType getType() {
        return type;
    }

    public PPProperties getProperties() {
        if (properties == null) {
            properties = new PPProperties();
        }
        return properties;
    }
}
