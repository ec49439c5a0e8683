package com.dorrifen.menuwhite.data

/**
 * A verified phone number with the code that verified it.
 */
data class PhoneVerificationData(
    val phoneNumber: String,
    val code: String
)
