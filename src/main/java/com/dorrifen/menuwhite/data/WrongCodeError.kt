package com.dorrifen.menuwhite.data

/**
 * A rejected verification code; finishFlow closes the whole flow on cancel instead of going back
 * one step.
 */
data class WrongCodeError(
    val title: String,
    val message: String,
    val finishFlow: Boolean
)
