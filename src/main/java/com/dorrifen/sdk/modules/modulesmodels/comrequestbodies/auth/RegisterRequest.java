/*
 * Holds the registration data and offers two ways to fill it: plain setters on the request, and a
 * Builder whose setters forward to those same setters. The Builder keeps one request from
 * construction onward, and build() returns that instance without copying, so the built object and
 * the builder stay linked. A protected constructor lets a subclass builder supply its own request
 * instance, which is how RegisterSocialRequest reuses all of these setters. Passwordless email and
 * code have no Builder setter and can only be filled through the request's own setters.
 */
package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth;

import com.google.gson.annotations.SerializedName;
import com.dorrifen.sdk.models.DeviceInfo;
import com.dorrifen.sdk.models.OptinStatus;
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.RequestBody;

/**
 * Filled step by step by the registration screens; fields still null when it is sent are left
 * out of the JSON. A passwordless registration sends the passwordless email and code instead of
 * a password.
 */
public class RegisterRequest extends RequestBody {

    private String email;
    private String password;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("optin_status_email")
    private OptinStatus optinStatusEmail;
    @SerializedName("optin_status_push_notifications")
    private OptinStatus optinStatusPushNotifications;
    @SerializedName("passwordless_email")
    private String passwordlessEmail;
    @SerializedName("passwordless_code")
    private String passwordlessCode;
    @SerializedName("referral_code")
    private String referralCode;
    /**
     * Written only through setDeviceInfo, and no getter here reads it back.
     */
    @SerializedName("device_info")
    private DeviceInfo deviceInfo;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public OptinStatus getOptinStatusEmail() {
        return optinStatusEmail;
    }

    public void setOptinStatusEmail(OptinStatus optinStatusEmail) {
        this.optinStatusEmail = optinStatusEmail;
    }

    public OptinStatus getOptinStatusPushNotifications() {
        return optinStatusPushNotifications;
    }

    public void setOptinStatusPushNotifications(OptinStatus optinStatusPushNotifications) {
        this.optinStatusPushNotifications = optinStatusPushNotifications;
    }

    public String getPasswordlessEmail() {
        return passwordlessEmail;
    }

    public void setPasswordlessEmail(String passwordlessEmail) {
        this.passwordlessEmail = passwordlessEmail;
    }

    public String getPasswordlessCode() {
        return passwordlessCode;
    }

    public void setPasswordlessCode(String passwordlessCode) {
        this.passwordlessCode = passwordlessCode;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Each setter writes straight into the request that build() returns.
     */
    public static class Builder {

        /**
         * Protected so subclass builders can reach the request directly;
         * RegisterSocialRequest.Builder casts it to its own type to set fields this class lacks.
         * Final, so every setter of one builder targets the same request.
         */
        protected final RegisterRequest request;

        /**
         * Creates the request eagerly, so a Builder with no setter calls still yields a non-null
         * request whose fields are all null.
         */
        public Builder() {
            this(new RegisterRequest());
        }

        /**
         * Uses the given request as it is, without copying it. A subclass passes an instance of
         * its own type here, so that build() and the forwarded setters fill that object.
         */
        protected Builder(RegisterRequest request) {
            this.request = request;
        }

        /**
         * Each Builder setter delegates to the request's setter instead of writing the field, so
         * logic placed in a request setter also applies through the Builder.
         */
        public Builder setEmail(String email) {
            request.setEmail(email);
            return this;
        }

        public Builder setPassword(String password) {
            request.setPassword(password);
            return this;
        }

        public Builder setFirstName(String firstName) {
            request.setFirstName(firstName);
            return this;
        }

        public Builder setLastName(String lastName) {
            request.setLastName(lastName);
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            request.setPhoneNumber(phoneNumber);
            return this;
        }

        public Builder setOptinStatusEmail(OptinStatus optinStatusEmail) {
            request.setOptinStatusEmail(optinStatusEmail);
            return this;
        }

        public Builder setOptinStatusPushNotifications(OptinStatus optinStatusPushNotifications) {
            request.setOptinStatusPushNotifications(optinStatusPushNotifications);
            return this;
        }

        public Builder setReferralCode(String referralCode) {
            request.setReferralCode(referralCode);
            return this;
        }

        public Builder setDeviceInfo(DeviceInfo deviceInfo) {
            request.setDeviceInfo(deviceInfo);
            return this;
        }

        /**
         * Returns the live request, so calling build() twice gives the same object, and further
         * setter calls on the builder change it.
         */
        public RegisterRequest build() {
            return request;
        }
    }
}
