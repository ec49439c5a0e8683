/*
 * Carries device identifiers and request headers as a Gson-serialized body. Apart from
 * deviceToken, the fields only have setters, so their values leave the object only through
 * serialization.
 */
package com.dorrifen.sdk.models;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    @SerializedName("device_token")
    private String deviceToken;
    @SerializedName("fingerprint_session_id")
    private String fingerprintSessionId;
    /**
     * With no annotation, these two fields serialize under the keys userAgent and acceptHeader
     * using Gson's default naming.
     */
    private String userAgent;
    private String acceptHeader;

    public DeviceInfo() {
    }

    public DeviceInfo(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setFingerprintSessionId(String fingerprintSessionId) {
        this.fingerprintSessionId = fingerprintSessionId;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setAcceptHeader(String acceptHeader) {
        this.acceptHeader = acceptHeader;
    }

}
