/*
 * Describes the screen that asks the user to turn on location, used by Style.LOCATION_PERMISSION.
 * Text comes from keyed lookups on the inherited resources object, and the image from a bundled
 * drawable or the brand asset "location". The button, title and description labels are read afresh
 * from the AccessibilityHandler callback on each call. The privacy text and paragraph label stay
 * BasePermissionStyle.EMPTY.
 */
package com.dorrifen.menuwhite.fragments.permissions

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable

import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.utils.DrawablesUtil

/**
 * Show a Location permission in the application.
 */
class LocationPermissionStyle : BasePermissionStyle(), PermissionStyle {
    override fun getTitle(context: Context): String = resources.getString("order_at_nearby_restaurants")
    override fun getDescription(context: Context): String = resources.getString("we_use_your_location")
    override fun getImage(activity: Activity): Drawable = DrawablesUtil.iconPermissionLocation(activity)
    override fun getImageUrl(context: Context): String {
        return brandResourceManager.getAsset(context, "location")
    }
    /**
     * This class only supplies the label; nothing here requests the permission.
     */
    override fun getButtonText(context: Context): String = resources.getString("turn_on_location")
    override fun getPrivacyPolicyText(context: Context): CharSequence = BasePermissionStyle.EMPTY
    override fun getContentDescription(): String = AccessibilityHandler.get().callback.permissionLocationButton
    override fun getTitleContentDescription(): String = AccessibilityHandler.get().callback.permissionLocationHeadingTitle
    override fun getDescriptionContentDescription(): String = AccessibilityHandler.get().callback.permissionLocationHeadingDescription
    override fun getParagraphContentDescription(): String = BasePermissionStyle.EMPTY
}
