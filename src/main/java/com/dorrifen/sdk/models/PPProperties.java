/*
 * Holds payment processor settings that Gson reads from the brand configuration. Callers fill
 * authInfo and deviceInfo through the two setters before the object is serialized into a request.
 * The no-argument constructor lets Gson keep the field initializers.
 */
package com.dorrifen.sdk.models;

import com.google.gson.annotations.SerializedName;

/**
 * Payment processor properties: read from the brand's processor configuration, and sent with a
 * tokenization authorization request carrying the 3-D Secure result and the device details.
 */
public class PPProperties {

    @SerializedName("support_card_tokenization")
    private boolean supportCardTokenization = true;
    @SerializedName("client_authentication_public_key")
    private String clientAuthenticationPublicKey;
    /**
     * Kept as the raw string the server sends; nothing here interprets it.
     */
    private String environment;
    @SerializedName("auth_info")
    private AuthInfo authInfo;
    @SerializedName("device_info")
    private DeviceInfo deviceInfo;

    public PPProperties() {
    }

    public boolean getSupportCardTokenization() {
        return supportCardTokenization;
    }

    public String getClientAuthenticationPublicKey() {
        return clientAuthenticationPublicKey;
    }

    public String getEnvironment() {
        return environment;
    }

    public AuthInfo getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
