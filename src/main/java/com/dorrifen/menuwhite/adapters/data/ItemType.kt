/*
 * Each ItemMenuAdapterItem carries one of these to say which data field is set.
 */
package com.dorrifen.menuwhite.adapters.data

/**
 * Row kinds of the item customization list.
 */
enum class ItemType {
    IMAGE,
    HEADER,
    QUANTITY,
    PRICE_LVL,
    MODIFIER_GROUP,
    MODIFIER_ITEM,
    COMMENT,
    DISCLAIMER,
    EMPTY_ITEM,
    PLACEHOLDER,
    PLACEHOLDER_QUANTITY
}
