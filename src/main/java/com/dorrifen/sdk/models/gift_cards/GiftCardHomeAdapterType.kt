/*
 * Three kinds of entry a GiftCardItem can be tagged with.
 */
package com.dorrifen.sdk.models.gift_cards

enum class GiftCardHomeAdapterType {
    NON_LOGGED_IN_CARD,
    ADD_NEW_CARD,
    GIFT_CARD
}
