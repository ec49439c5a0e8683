/*
 * Partial account update: the Builder collects optional values, all null until set, and build
 * passes them positionally into the private constructor. The result is an immutable body whose val
 * fields Gson writes under snake_case keys. Each builder setter returns the builder through apply,
 * so calls chain. The builder does no validation, so an empty builder yields a body with every
 * field null.
 */
package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies

import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.models.OptinStatus

/**
 * Only the fields set on the builder are sent; Gson leaves the null ones out, so the server keeps
 * their current values. A new email or phone number is held by the server until the customer
 * confirms it with the code sent to it (verifyEmailUpdate / verifyPhoneNumberUpdate).
 */
class UpdateAccountRequestBody private constructor(
        @SerializedName("first_name") val firstName: String?,
        @SerializedName("last_name") val lastName: String?,
        @SerializedName("optin_status_email") val optinStatusEmail: OptinStatus?,
        @SerializedName("optin_status_push_notifications") val optinStatusPushNotifications: OptinStatus?,
        @SerializedName("email") val email: String?,
        @SerializedName("phone_number") val phoneNumber: String?,
        @SerializedName("current_password") val currentPassword: String?,
        @SerializedName("password") val password: String?,
        @SerializedName("demographics") val demographics: List<DemographicValue>?) : RequestBody() {

    /**
     * The customer's answer to one of the brand's demographic fields.
     */
    class DemographicValue(
            @SerializedName("demographic_id") val demographicId: Long,
            @SerializedName("demographic_value") val demographicValue: String?)

    /**
     * Mutable counterpart of the constructor parameters; its setters can be called in any order,
     * and a later call overwrites an earlier one.
     */
    class Builder {
        private var firstName: String? = null
        private var lastName: String? = null
        private var optinStatusEmail: OptinStatus? = null
        /**
         * Named optinStatusPn here but passed on as optinStatusPushNotifications, JSON key
         * "optin_status_push_notifications".
         */
        private var optinStatusPn: OptinStatus? = null
        private var email: String? = null
        private var phoneNumber: String? = null
        private var currentPassword: String? = null
        private var password: String? = null
        private var demographics: List<DemographicValue>? = null

        fun setFirstName(firstName: String?) = apply { this.firstName = firstName }

        fun setLastName(lastName: String?) = apply { this.lastName = lastName }

        fun setOptinStatusEmail(optinStatusEmail: OptinStatus?) = apply { this.optinStatusEmail = optinStatusEmail }

        fun setOptinStatusPn(optinStatusPn: OptinStatus?) = apply { this.optinStatusPn = optinStatusPn }

        fun setEmail(email: String?) = apply { this.email = email }

        fun setPhoneNumber(phoneNumber: String?) = apply { this.phoneNumber = phoneNumber }

        /**
         * The server changes the password only when the current one matches.
         */
        fun setPassword(currentPassword: String?, password: String?) = apply {
            // Both values are written in one call, so they can only be set or cleared together;
            // passing two nulls drops both from the body.
            this.currentPassword = currentPassword
            this.password = password
        }

        fun setDemographics(demographics: List<DemographicValue>?) = apply { this.demographics = demographics }

        /**
         * Arguments are positional and must follow the constructor order; optinStatusPn lands in
         * optinStatusPushNotifications. Each call makes a new body from the current builder
         * values.
         */
        fun build() = UpdateAccountRequestBody(firstName, lastName, optinStatusEmail, optinStatusPn, email, phoneNumber,
                currentPassword, password, demographics)
    }
}
