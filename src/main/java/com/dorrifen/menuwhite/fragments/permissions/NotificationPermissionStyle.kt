/*
 * Describes the screen that asks the user to turn on notifications, used by Style.NOTIFICATION.
 * Text comes from keyed lookups on the inherited resources object, and the image from a bundled
 * drawable or the brand asset "notifications". The button, title and description labels are read
 * afresh from the AccessibilityHandler callback on each call. The privacy text and paragraph label
 * stay BasePermissionStyle.EMPTY.
 */
package com.dorrifen.menuwhite.fragments.permissions

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable

import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.utils.DrawablesUtil

/**
 * Show a Notification permission in the application.
 */
class NotificationPermissionStyle : BasePermissionStyle(), PermissionStyle {
    override fun getTitle(context: Context): String = resources.getString("turn_on_notifications")
    override fun getDescription(context: Context): String = resources.getString("turn_on_notifications_message")
    override fun getImage(activity: Activity): Drawable = DrawablesUtil.iconPermissionNotification(activity)
    override fun getImageUrl(context: Context): String {
        return brandResourceManager.getAsset(context, "notifications")
    }
    /**
     * The button text points to settings. This class supplies only the text and starts nothing
     * itself.
     */
    override fun getButtonText(context: Context): String = resources.getString("go_to_settings")
    override fun getPrivacyPolicyText(context: Context): CharSequence = BasePermissionStyle.EMPTY
    override fun getContentDescription(): String = AccessibilityHandler.get().callback.permissionNotificationsButton
    override fun getTitleContentDescription(): String = AccessibilityHandler.get().callback.permissionNotificationsHeadingTitle
    override fun getDescriptionContentDescription(): String = AccessibilityHandler.get().callback.permissionNotificationsHeadingDescription
    override fun getParagraphContentDescription(): String = BasePermissionStyle.EMPTY
}
