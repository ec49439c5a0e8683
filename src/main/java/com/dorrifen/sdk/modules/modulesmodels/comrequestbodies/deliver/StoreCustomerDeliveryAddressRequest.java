/*
 * Wraps one delivery address under the delivery_address key, and the static factory is the only
 * way to create this body.
 */
package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.deliver;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.DeliveryAddress;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.RequestBody;

/**
 * Wraps the address to store, update or delete on the customer's account.
 */
public class StoreCustomerDeliveryAddressRequest extends RequestBody {

    @SerializedName("delivery_address")
    private DeliveryAddress deliveryAddress;

    /**
     * Private, so instances come only from getAddressRequestBody, which stores the address as
     * given, null included.
     */
    private StoreCustomerDeliveryAddressRequest(DeliveryAddress deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public static StoreCustomerDeliveryAddressRequest getAddressRequestBody(DeliveryAddress deliveryAddress) {
        return new StoreCustomerDeliveryAddressRequest(deliveryAddress);
    }
}
