package com.dorrifen.menuwhite.data

/**
 * Outcome of a field check; validationError is the message to show when isValid is false.
 */
data class ValidationResult(
    val isValid: Boolean,
    val validationError: String?
)
