/*
 * Reads the vehicle stored on the customer account from the customer_account_vehicle key of the
 * data object, or null when the key is absent.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.Vehicle;

public class GetCustomerAccountVehicleResponse extends BaseResponse<GetCustomerAccountVehicleResponse> {

    @SerializedName("customer_account_vehicle")
    private Vehicle customerAccountVehicle;

    public Vehicle getCustomerAccountVehicle() {
        return getData().customerAccountVehicle;
    }
}
