/*
 * Returns the delivery_promises list from the data object itself rather than a copy, so changing
 * it alters the response.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.DeliveryPromise;

import java.util.List;

public class DeliveryPromiseResponse extends BaseResponse<DeliveryPromiseResponse> {

    @SerializedName("delivery_promises")
    private List<DeliveryPromise> deliveryPromises;

    public List<DeliveryPromise> getDeliveryPromises() {
        return getData().deliveryPromises;
    }
}
