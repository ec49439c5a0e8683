/*
 * Maps customer_account_vehicle onto one Vehicle. The getter returns it from the object getData()
 * returns, or null when the key is absent.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.Vehicle;

public class SaveCustomerAccountVehicleResponse extends BaseResponse<SaveCustomerAccountVehicleResponse> {

    @SerializedName("customer_account_vehicle")
    private Vehicle customerAccountVehicle;

    public Vehicle getCustomerAccountVehicle() {
        return getData().customerAccountVehicle;
    }
}
