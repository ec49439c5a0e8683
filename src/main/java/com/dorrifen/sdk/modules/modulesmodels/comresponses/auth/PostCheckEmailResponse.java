/*
 * Maps is_registered onto a primitive boolean, which the getter reads through getData(). A missing
 * key reads as false, the same as an address that is not registered.
 */
package com.dorrifen.sdk.modules.modulesmodels.comresponses.auth;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.modules.modulesmodels.comresponses.BaseResponse;

/**
 * Tells whether an account already uses the checked email or phone number.
 */
public class PostCheckEmailResponse extends BaseResponse<PostCheckEmailResponse> {

    @SerializedName("is_registered")
    private boolean registered;

    public boolean isRegistered() {
        return getData().registered;
    }
}
