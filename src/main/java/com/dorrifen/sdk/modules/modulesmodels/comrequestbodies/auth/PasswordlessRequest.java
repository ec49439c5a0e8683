/*
 * Body for both passwordless steps. Its setters return nothing, so unlike LoginRequest they cannot
 * be chained, and each one is a separate call on the same instance. Setting one field never clears
 * another, so an instance reused for the second step still carries the values set for the first.
 */
package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.RequestBody;

/**
 * Asking for a code sends the email (or, with phone authentication, the phone number) and the
 * reCAPTCHA token; authorizing it sends the same address and the code.
 */
public class PasswordlessRequest extends RequestBody {

    @SerializedName("passwordless_email")
    private String passwordlessEmail;
    @SerializedName("passwordless_code")
    private String passwordlessCode;
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("recaptcha_token")
    private String recaptchaToken;

    public void setPasswodlessEmail(String passwordlessEmail) {
        this.passwordlessEmail = passwordlessEmail;
    }

    public void setPasswordlessCode(String passwordlessCode) {
        this.passwordlessCode = passwordlessCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRecaptchaToken(String recaptchaToken) {
        this.recaptchaToken = recaptchaToken;
    }
}
