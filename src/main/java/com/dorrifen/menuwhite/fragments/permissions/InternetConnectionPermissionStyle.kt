/*
 * Describes the no-connection screen used by Style.INTERNET_CONNECTION. Its strings come from
 * keyed lookups on the inherited resources object, and its image from a bundled drawable or the
 * brand asset "wifi". The privacy text and paragraph label return BasePermissionStyle.EMPTY.
 */
package com.dorrifen.menuwhite.fragments.permissions

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable

import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.utils.DrawablesUtil

/**
 * Show a Internet permission in the application.
 */
class InternetConnectionPermissionStyle : BasePermissionStyle(), PermissionStyle {
    override fun getTitle(context: Context): String = resources.getString("no_internet_connection")
    override fun getDescription(context: Context): String = resources.getString("no_internet_message")
    override fun getImage(activity: Activity): Drawable = DrawablesUtil.iconPermissionInternetConnection(activity)
    override fun getImageUrl(context: Context): String {
        return brandResourceManager.getAsset(context, "wifi")
    }
    /**
     * The button text describes a waiting state instead of an action. This class only supplies
     * that text.
     */
    override fun getButtonText(context: Context): String = resources.getString("waiting_to_connect")
    override fun getPrivacyPolicyText(context: Context): CharSequence = BasePermissionStyle.EMPTY
    /**
     * Unlike the other five styles, this one gives the button no accessibility label. The title
     * and description headings get labels instead, read from the AccessibilityHandler callback on
     * each call.
     */
    override fun getContentDescription(): String = BasePermissionStyle.EMPTY
    override fun getTitleContentDescription(): String = AccessibilityHandler.get().callback.permissionInternetHeadingTitle
    override fun getDescriptionContentDescription(): String = AccessibilityHandler.get().callback.permissionInternetHeadingDescription
    override fun getParagraphContentDescription(): String = BasePermissionStyle.EMPTY
}
