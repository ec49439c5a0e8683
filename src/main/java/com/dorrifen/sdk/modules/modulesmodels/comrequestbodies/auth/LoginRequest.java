/*
 * Body of a login call, in which every setter writes one field and returns the same instance.
 * Nothing here checks which fields are set. A caller that fills both the password and the
 * passwordless fields sends both, so choosing one login form is left to the caller.
 */
package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.RequestBody;

/**
 * Either email and password, or the passwordless email (or phone number) and the code sent to it.
 * The setters return the request so they can be chained.
 */
public class LoginRequest extends RequestBody {

    private String email;
    private String password;
    @SerializedName("passwordless_email")
    private String passwordlessEmail;
    @SerializedName("passwordless_code")
    private String passwordlessCode;
    /**
     * Setting this does not clear the passwordless email, so both may be present in one request.
     */
    @SerializedName("phone_number")
    private String phoneNumber;

    public LoginRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public LoginRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public LoginRequest setPasswordlessEmail(String passwordlessEmail) {
        this.passwordlessEmail = passwordlessEmail;
        return this;
    }

    public LoginRequest setPasswordlessCode(String passwordlessCode) {
        this.passwordlessCode = passwordlessCode;
        return this;
    }

    public LoginRequest setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }
}
