/*
 * Holds pickup_times as a Date array, which the getter reads through getData(). When parsed with
 * GsonRequest's GSON, each string must match its date pattern.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PostPickupTimeResponse extends BaseResponse<PostPickupTimeResponse> {

    @SerializedName("pickup_times")
    private Date[] pickupTimes;

    public Date[] getPickupTimes() {
        return getData().pickupTimes;
    }
}
