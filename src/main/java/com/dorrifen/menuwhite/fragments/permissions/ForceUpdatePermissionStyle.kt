/*
 * Supplies the texts, image and accessibility labels for the screen that asks the user to update,
 * as one of the styles that Style hands calls to. The title, description and button text come from
 * keyed lookups on the inherited resources object. The image is a bundled drawable or the brand
 * asset "update". The privacy text and every accessibility label except the button's return
 * BasePermissionStyle.EMPTY.
 */
package com.dorrifen.menuwhite.fragments.permissions

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable

import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.utils.DrawablesUtil

/**
 * Show the force update screen in the application.
 */
class ForceUpdatePermissionStyle : BasePermissionStyle(), PermissionStyle {
    override fun getTitle(context: Context): String = resources.getString("update_required_title_message")
    override fun getDescription(context: Context): String = resources.getString("update_required_description_message")
    override fun getImage(activity: Activity): Drawable = DrawablesUtil.iconForceUpdate(activity)
    override fun getImageUrl(context: Context): String {
        return brandResourceManager.getAsset(context, "update")
    }
    override fun getButtonText(context: Context): String = resources.getString("update")
    override fun getPrivacyPolicyText(context: Context): CharSequence = BasePermissionStyle.EMPTY
    /**
     * This is the only label this style fills. It is read from the AccessibilityHandler callback
     * on each call rather than cached.
     */
    override fun getContentDescription(): String = AccessibilityHandler.get().callback.permissionUpdateRequiredButton
    override fun getTitleContentDescription(): String = BasePermissionStyle.EMPTY
    override fun getDescriptionContentDescription(): String = BasePermissionStyle.EMPTY
    override fun getParagraphContentDescription(): String = BasePermissionStyle.EMPTY
}
