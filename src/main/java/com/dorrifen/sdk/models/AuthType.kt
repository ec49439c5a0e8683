/*
 * Sign-in kinds read from "auth_type"; Gson leaves the brand's field null for any other value.
 */
package com.dorrifen.sdk.models

import com.google.gson.annotations.SerializedName

/**
 * How customers of the brand sign in; Gson maps the "auth_type" values onto these constants.
 */
enum class AuthType {
    @SerializedName("email")
    EMAIL,
    @SerializedName("passwordless")
    PASSWORDLESS,
    @SerializedName("phone_number")
    PHONE_NUMBER
}
