/*
 * Gives permission style subclasses the string and brand resource managers through getters that
 * call get() on every access.
 */
package com.dorrifen.menuwhite.fragments.permissions

import com.dorrifen.sdk.brandresources.BrandResourceManager
import com.dorrifen.sdk.resources.StringResourceManager

/**
 * Gives the permission styles their string and asset sources. They are read on each use, because
 * the styles are built with the Style enum, before the string resources are initialised.
 */
abstract class BasePermissionStyle {
    protected val resources: StringResourceManager
        get() = StringResourceManager.get()

    protected val brandResourceManager: BrandResourceManager
        get() = BrandResourceManager.get()

    companion object {
        // An empty string that the styles can share as a constant.
        const val EMPTY = ""
    }
}
