/*
 * Maps delivery_addresses onto a list of DeliveryAddress, the type that PostAddressDetailsResponse
 * and PostStoreCustomerDeliveryAddressResponse each hold singly. The getter reads the list through
 * getData().
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses.delivery;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.DeliveryAddress;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.BaseResponse;

import java.util.List;

public class GetCustomerDeliveryAddressesResponse extends BaseResponse<GetCustomerDeliveryAddressesResponse> {

    @SerializedName("delivery_addresses")
    private List<DeliveryAddress> deliveryAddresses;

    public List<DeliveryAddress> getDeliveryAddresses() {
        return getData().deliveryAddresses;
    }
}
