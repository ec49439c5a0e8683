/*
 * Holds a modifier group heading together with its selection limits.
 */
package com.dorrifen.menuwhite.adapters.data

/**
 * Modifier group heading row. error marks a group with too few selections; collapsed applies
 * only when expandable groups are enabled.
 */
data class ModifierGroupItem(
    val id: Long,
    val name: String?,
    val description: String,
    val minSelected: Int,
    val maxSelected: Int,
    val isExpandableGroupsEnabled: Boolean = false
) {
    /**
     * Declared outside the constructor, so error and collapsed are left out of equals, hashCode
     * and copy.
     */
    var error: Boolean = false
    var collapsed: Boolean = false
}
