/*
 * Holds the suggestions as DeliveryAddress entries under the JSON key addresses. getAddresses
 * reads them through getData() and returns null when the key is absent.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses.delivery;

import com.dorrifen.sdk.models.DeliveryAddress;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.BaseResponse;

import java.util.List;

/**
 * Each suggestion carries its formatted address and the place used to ask for its details.
 */
public class PostAutocompleteAddressesResponse extends BaseResponse<PostAutocompleteAddressesResponse> {

    private List<DeliveryAddress> addresses;

    public List<DeliveryAddress> getAddresses() {
        return getData().addresses;
    }
}
