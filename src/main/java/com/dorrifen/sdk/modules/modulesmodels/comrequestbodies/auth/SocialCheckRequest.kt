package com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth

import com.google.gson.annotations.SerializedName
import com.dorrifen.sdk.models.DeviceInfo
import com.dorrifen.sdk.models.Provider
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.RequestBody

/**
 * Asks whether a social account is already registered; device info carries the push token.
 */
data class SocialCheckRequest(var provider: Provider,
                              @SerializedName("device_info") var deviceInfo: DeviceInfo) : RequestBody()
