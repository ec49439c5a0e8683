/*
 * Holds delivery_times as a List of Date, which the getter reads through getData().
 * PostPickupTimeResponse keeps its times in an array, while this one uses a list, and each string
 * here must parse as a date.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses.delivery;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.BaseResponse;

import java.util.Date;
import java.util.List;

public class DeliveryTimeResponse extends BaseResponse<DeliveryTimeResponse> {

    @SerializedName("delivery_times")
    private List<Date> deliveryTimes;

    public List<Date> getDeliveryTimes() {
        return getData().deliveryTimes;
    }
}
