package com.dorrifen.menuwhite.models.loyalty

/**
 * Texts of the dialog confirming a scanned receipt code in a surprise and delight program.
 */
data class SuccessScanReceiptCodeSurpriseAndDelight(val title: String, val desc: String, val button: String)
