/*
 * Maps delivery_venues onto a DeliveryVenue list. getDeliveryVenues reads it from the object
 * getData() returns, so it is null, not empty, when the key is absent.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses.delivery;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.DeliveryVenue;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.BaseResponse;

import java.util.List;

public class PostDeliveryVenuesResponse extends BaseResponse<PostDeliveryVenuesResponse> {

    @SerializedName("delivery_venues")
    private List<DeliveryVenue> deliveryVenues;

    public List<DeliveryVenue> getDeliveryVenues() {
        return getData().deliveryVenues;
    }
}
