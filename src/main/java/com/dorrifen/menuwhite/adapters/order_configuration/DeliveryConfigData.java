/*
 * Pairs an int row type with a DeliveryData payload. The two getters return the payload cast to
 * the time or address subtype when it is that subtype, and null otherwise.
 */
package com.dorrifen.menuwhite.adapters.order_configuration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

class DeliveryConfigData {

    private int type;

    private final DeliveryData deliveryData;

    public DeliveryTimeData getDeliveryTime() {
        return deliveryData instanceof DeliveryTimeData ? (DeliveryTimeData) deliveryData : null;
    }

    public DeliveryAddressData getDeliveryAddressData() {
        return deliveryData instanceof DeliveryAddressData ? (DeliveryAddressData) deliveryData : null;
    }

    public int getType() {
        return type;
    }

    /**
     * The type int is not checked against the payload's subtype.
     */
    public DeliveryConfigData(@ViewType int type, DeliveryData deliveryData) {
        this.type = type;
        this.deliveryData = deliveryData;
    }

    /**
     * Only type is compared, so rows with different payloads but the same type are equal.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof DeliveryConfigData && ((DeliveryConfigData) obj).type == this.type;
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface ViewType {
    }
}
