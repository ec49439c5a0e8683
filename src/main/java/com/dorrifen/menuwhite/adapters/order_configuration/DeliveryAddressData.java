/*
 * Wraps one delivery address as the payload of an address row in DeliveryConfigAdapter.
 */
package com.dorrifen.menuwhite.adapters.order_configuration;

import com.dorrifen.sdk.models.DeliveryAddress;

class DeliveryAddressData implements DeliveryData {

    private final DeliveryAddress deliveryAddress;

    DeliveryAddressData(DeliveryAddress deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public DeliveryAddress getDeliveryAddress() {
        return deliveryAddress;
    }
}
