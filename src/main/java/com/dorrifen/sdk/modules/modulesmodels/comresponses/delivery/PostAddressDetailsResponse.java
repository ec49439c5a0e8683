/*
 * Holds one DeliveryAddress under delivery_address, which the getter reads through getData(). The
 * key and type match PostStoreCustomerDeliveryAddressResponse, so both parse the same JSON object.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses.delivery;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.DeliveryAddress;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.BaseResponse;

public class PostAddressDetailsResponse extends BaseResponse<PostAddressDetailsResponse> {

    @SerializedName("delivery_address")
    private DeliveryAddress deliveryAddress;

    public DeliveryAddress getDeliveryAddress() {
        return getData().deliveryAddress;
    }
}
