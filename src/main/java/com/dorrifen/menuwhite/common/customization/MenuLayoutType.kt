/*
 * Enumerates two menu layout variants, V1 and V2, with no data.
 */
package com.dorrifen.menuwhite.common.customization

enum class MenuLayoutType {
    V1,
    V2
}
