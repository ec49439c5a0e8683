package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies

import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.models.OptinStatus

/**
 * Only the fields set on the builder are sent; Gson leaves the null ones out, so the server keeps
 * their current values.
 */
class UpdateAccountRequestBody private constructor(
        @SerializedName("first_name") val firstName: String?,
        @SerializedName("last_name") val lastName: String?,
        @SerializedName("optin_status_email") val optinStatusEmail: OptinStatus?,
        @SerializedName("optin_status_push_notifications") val optinStatusPushNotifications: OptinStatus?) : RequestBody() {

    class Builder {
        private var firstName: String? = null
        private var lastName: String? = null
        private var optinStatusEmail: OptinStatus? = null
        private var optinStatusPn: OptinStatus? = null

        fun setFirstName(firstName: String?) = apply { this.firstName = firstName }

        fun setLastName(lastName: String?) = apply { this.lastName = lastName }

        fun setOptinStatusEmail(optinStatusEmail: OptinStatus?) = apply { this.optinStatusEmail = optinStatusEmail }

        fun setOptinStatusPn(optinStatusPn: OptinStatus?) = apply { this.optinStatusPn = optinStatusPn }

        fun build() = UpdateAccountRequestBody(firstName, lastName, optinStatusEmail, optinStatusPn)
    }
}
