/*
 * A private constructor and a chained Builder make each row. Its three fields are set once and
 * read directly within the package.
 */
package com.dorrifen.menuwhite.adapters.paymentmethods;

import com.dorrifen.sdk.models.PaymentMethod;

/**
 * One row of a payment method list: a saved payment method, or the trailing "add payment method"
 * row.
 */
class Data {

    final PaymentMethod paymentMethod;
    /**
     * The two flags are set independently and nothing here keeps them exclusive; a Builder left
     * untouched gives a row with both false and no method.
     */
    final boolean isPaymentMethod;
    final boolean isAddPaymentMethod;

    private Data(Builder builder) {
        this.paymentMethod = builder.paymentMethod;
        this.isPaymentMethod = builder.isPaymentMethod;
        this.isAddPaymentMethod = builder.isAddPaymentMethod;
    }

    /**
     * Unset fields keep Java defaults: a null method and both flags false.
     */
    static class Builder {
        private PaymentMethod paymentMethod;
        private boolean isPaymentMethod;
        private boolean isAddPaymentMethod;

        public Builder setPaymentMethod(PaymentMethod paymentMethod) {
            this.paymentMethod = paymentMethod;
            return this;
        }

        public Builder setIsPaymentMethod(boolean isPaymentMethod) {
            this.isPaymentMethod = isPaymentMethod;
            return this;
        }

        public Builder setAddPaymentMethod(boolean isAddPaymentMethod) {
            this.isAddPaymentMethod = isAddPaymentMethod;
            return this;
        }

        public Data build() {
            return new Data(this);
        }
    }
}
