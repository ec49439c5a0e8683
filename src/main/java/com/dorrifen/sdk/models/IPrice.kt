/*
 * Implementers expose one read-only price. Nothing here fixes its sign or range.
 */
package com.dorrifen.sdk.models

/**
 * Anything with a price in hundredths.
 */
interface IPrice {
    val price: Int
}
