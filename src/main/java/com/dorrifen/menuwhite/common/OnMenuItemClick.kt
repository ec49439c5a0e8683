/*
 * Generic over the row type T, so one listener shape serves every menu list.
 */
package com.dorrifen.menuwhite.common

/**
 * Click on a menu row; positionInList is the row's position in the list it was shown in.
 */
interface OnMenuItemClick<T> {
    fun onItemClick(item: T, positionInList: Int)
}
