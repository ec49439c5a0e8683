/*
 * Menu item layout styles, with a lookup by constant name.
 */
package com.dorrifen.menuwhite.models.config

import com.google.gson.annotations.SerializedName

enum class MenuItemLayout {
    @SerializedName("list_large_images")
    LIST_LARGE_IMAGES,

    @SerializedName("list_grid")
    LIST_GRID,

    @SerializedName("list_jumbo_images")
    LIST_JUMBO_IMAGES,

    LIST;

    companion object {
        fun getLayoutByName(name: String?): MenuItemLayout? {
            values().forEach { menuLayout ->
                if (menuLayout.name.equals(name, true)) {
                    return menuLayout
                }
            }

            return null
        }
    }
}
