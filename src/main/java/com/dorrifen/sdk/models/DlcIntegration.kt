/*
 * Gson-mapped DLC integration record that pairs an id and a type with the integration's feature
 * flags.
 */
package com.dorrifen.sdk.models

import com.google.gson.annotations.SerializedName

data class DlcIntegration(
    val id: Long,
    @SerializedName("type_id")
    val dlcIntegrationType: DlcIntegrationType,
    @SerializedName("features")
    val features: Features
)
