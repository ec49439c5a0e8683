/*
 * Decides how menu items and cross-sell items are drawn, as a layout type and an image style. Each
 * placement has two sources: a value parsed from JSON, and a Remote Config string read once when
 * the object is constructed. The Remote Config value wins when it names a known layout. The chosen
 * layout is then mapped separately to a type and to an image style.
 */
package com.dorrifen.menuwhite.models.config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.annotations.SerializedName
import com.dorrifen.menuwhite.common.customization.ImageStyle
import com.dorrifen.menuwhite.common.customization.ItemLayoutType

class MenuLayoutConfig {
    @SerializedName("item_in_menu")
    private var menuItemLayout: MenuItemLayout? = null

    @SerializedName("item_in_cross_sell")
    private var itemInCrossSell: MenuItemLayout? = null

    private var itemInMenuFromFirebase: String =
        FirebaseRemoteConfig.getInstance().getString("item_in_menu")
    private var itemInCrossSellFromFirebase: String =
        FirebaseRemoteConfig.getInstance().getString("item_in_cross_sell")

    // A valid Remote Config value takes precedence over the parsed one
    private fun getItemInMenu(): MenuItemLayout? {
        // For example, "LIST_GRID" from Remote Config overrides the parsed value, while a string
        // matching no constant falls back to it.
        val menuItemInMenu = MenuItemLayout.getLayoutByName(itemInMenuFromFirebase)
        return if (menuItemInMenu == null) menuItemLayout else menuItemInMenu
    }

    private fun getItemInCrossSell(): MenuItemLayout? {
        val menuItemInMenu = MenuItemLayout.getLayoutByName(itemInCrossSellFromFirebase)
        return if (menuItemInMenu == null) itemInCrossSell else menuItemInMenu
    }

    /**
     * LIST_LARGE_IMAGES, LIST and null all map to LIST; large images show only through the image
     * style.
     */
    private fun getItemLayoutType(layout: MenuItemLayout?): ItemLayoutType {
        return when (layout) {
            MenuItemLayout.LIST_JUMBO_IMAGES -> {
                ItemLayoutType.JUMBO
            }
            MenuItemLayout.LIST_GRID -> {
                ItemLayoutType.GRID
            }
            else -> {
                ItemLayoutType.LIST
            }
        }
    }

    private fun getItemImageStyle(type: MenuItemLayout?): ImageStyle {
        return when (type) {
            MenuItemLayout.LIST_LARGE_IMAGES -> {
                ImageStyle.LARGE
            }
            else -> {
                ImageStyle.STANDARD
            }
        }
    }

    fun getItemTypeInMenu(): ItemLayoutType{
        return getItemLayoutType(getItemInMenu())
    }

    val itemTypeInCrossSell: ItemLayoutType
        get() = getItemLayoutType(getItemInCrossSell())

    fun getItemImageStyleInMenu(): ImageStyle {
        return getItemImageStyle(getItemInMenu())
    }

    val itemImageStyleInCrossSell: ImageStyle
        get() = getItemImageStyle(getItemInCrossSell())
}
