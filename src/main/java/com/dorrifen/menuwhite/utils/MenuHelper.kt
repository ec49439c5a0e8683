/*
 * Holds a fixed menu layout choice; because it is a val set to V1, only the V1 layout is used
 * unless it is changed here.
 */
package com.dorrifen.menuwhite.utils

import com.dorrifen.menuwhite.common.customization.MenuLayoutType

object MenuHelper {

    /**
     * Layout of the menu screen: V1 loads the whole menu of a venue and shows its categories and
     * subcategories at once; V2 shows skeleton rows and pages subcategories in.
     */
    val MENU_LAYOUT_TYPE: MenuLayoutType = MenuLayoutType.V1
}
