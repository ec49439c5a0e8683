/*
 * Maps working_days onto a list of AvailableDate entries. getWorkingDays reads it through
 * getData() and returns null when the key is absent.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.AvailableDate;

import java.util.List;

public class WorkingDaysResponse extends BaseResponse<WorkingDaysResponse> {

    @SerializedName("working_days")
    private List<AvailableDate> workingDays;

    public List<AvailableDate> getWorkingDays() {
        return getData().workingDays;
    }
}
