/*
 * Extends the registration body with a provider and a builder that produces the subclass. The
 * builder hands a new RegisterSocialRequest to the parent's protected constructor, so the
 * inherited request field points at the subclass instance, and every forwarded setter fills it.
 * Gson serializes the inherited registration fields along with provider.
 */
package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth;

import com.dorrifen.sdk.models.DeviceInfo;
import com.dorrifen.sdk.models.OptinStatus;
import com.dorrifen.sdk.models.Provider;

/**
 * A registration through a social account: the provider replaces the password.
 */
public class RegisterSocialRequest extends RegisterRequest {

    private Provider provider;

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    /**
     * Overrides every setter so a chain keeps this builder's type and build() gives a
     * RegisterSocialRequest.
     */
    public static class Builder extends RegisterRequest.Builder {

        public Builder() {
            super(new RegisterSocialRequest());
        }

        /**
         * The cast holds because the only constructor stores a RegisterSocialRequest in request.
         */
        public Builder setProvider(Provider provider) {
            ((RegisterSocialRequest) request).setProvider(provider);
            return this;
        }

        /**
         * Each override narrows the return type, so a chain such as new
         * Builder().setEmail(e).setProvider(p) compiles. A setter added to the parent Builder
         * without an override here would return the parent type and cut off setProvider and this
         * build().
         */
        @Override
        public Builder setEmail(String email) {
            super.setEmail(email);
            return this;
        }

        @Override
        public Builder setPassword(String password) {
            super.setPassword(password);
            return this;
        }

        @Override
        public Builder setFirstName(String firstName) {
            super.setFirstName(firstName);
            return this;
        }

        @Override
        public Builder setLastName(String lastName) {
            super.setLastName(lastName);
            return this;
        }

        @Override
        public Builder setPhoneNumber(String phoneNumber) {
            super.setPhoneNumber(phoneNumber);
            return this;
        }

        @Override
        public Builder setOptinStatusEmail(OptinStatus optinStatusEmail) {
            super.setOptinStatusEmail(optinStatusEmail);
            return this;
        }

        @Override
        public Builder setOptinStatusPushNotifications(OptinStatus optinStatusPushNotifications) {
            super.setOptinStatusPushNotifications(optinStatusPushNotifications);
            return this;
        }

        @Override
        public Builder setReferralCode(String referralCode) {
            super.setReferralCode(referralCode);
            return this;
        }

        @Override
        public Builder setDeviceInfo(DeviceInfo deviceInfo) {
            super.setDeviceInfo(deviceInfo);
            return this;
        }

        /**
         * Covariant return, and the cast matches the object created in the constructor.
         */
        @Override
        public RegisterSocialRequest build() {
            return (RegisterSocialRequest) request;
        }
    }
}
