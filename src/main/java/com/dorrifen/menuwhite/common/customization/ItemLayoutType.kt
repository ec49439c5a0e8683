/*
 * Enumerates the list, grid and jumbo item layouts that ItemLayoutManager checks.
 */
package com.dorrifen.menuwhite.common.customization

enum class ItemLayoutType {
    LIST,
    GRID,
    JUMBO
}
