/*
 * An immutable pair of the top bar's collapsed state and its title.
 */
package com.dorrifen.menuwhite.data

data class TopBarStyleData(
    val isCollapsed: Boolean,
    val title: String
)
