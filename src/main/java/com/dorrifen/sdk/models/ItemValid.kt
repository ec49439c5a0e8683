/*
 * Callers branch on these two constants, and no others exist.
 */
package com.dorrifen.sdk.models

/**
 * Result of checking whether an item may be added to the cart.
 */
enum class ItemValid {
    ITEM_ALLOWED,
    ITEM_IS_NOT_SERVED
}
