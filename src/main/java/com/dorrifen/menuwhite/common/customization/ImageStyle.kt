/*
 * Enumerates two image style choices, STANDARD and LARGE, with no data.
 */
package com.dorrifen.menuwhite.common.customization

enum class ImageStyle {
    STANDARD,
    LARGE
}
