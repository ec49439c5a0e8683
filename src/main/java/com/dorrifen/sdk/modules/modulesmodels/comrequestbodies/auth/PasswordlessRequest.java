package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.RequestBody;

/**
 * Asking for a code sends only the email; authorizing it sends the email and the code.
 */
public class PasswordlessRequest extends RequestBody {

    @SerializedName("passwordless_email")
    private String passwordlessEmail;
    @SerializedName("passwordless_code")
    private String passwordlessCode;

    public void setPasswodlessEmail(String passwordlessEmail) {
        this.passwordlessEmail = passwordlessEmail;
    }

    public void setPasswordlessCode(String passwordlessCode) {
        this.passwordlessCode = passwordlessCode;
    }
}
