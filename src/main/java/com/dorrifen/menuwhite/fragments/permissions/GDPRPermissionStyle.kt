/*
 * Describes the GDPR opt-in screen for Style.GDPR. Keyed strings from the inherited resources
 * lookup give the title, the description and a continue button. A bundled drawable or the brand
 * asset "delivery" gives the image.
 */
package com.dorrifen.menuwhite.fragments.permissions

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable

import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.utils.DrawablesUtil

/**
 * Show a GDPR permission in the application.
 */
class GDPRPermissionStyle : BasePermissionStyle(), PermissionStyle {
    override fun getTitle(context: Context): String = resources.getString("gdpr_title")
    override fun getDescription(context: Context): String = resources.getString("gdpr_description")
    override fun getImage(activity: Activity): Drawable = DrawablesUtil.iconLargeDelivery(activity)
    override fun getImageUrl(context: Context): String {
        return brandResourceManager.getAsset(context, "delivery")
    }
    override fun getButtonText(context: Context): String = resources.getString("continue")
    /**
     * There is no privacy line. This returns the same BasePermissionStyle.EMPTY that the heading
     * labels below reach through the unqualified inherited name.
     */
    override fun getPrivacyPolicyText(context: Context): CharSequence { return BasePermissionStyle.EMPTY }
    /**
     * The button label is fetched from the accessibility callback on each call. The title,
     * description and paragraph labels stay EMPTY.
     */
    override fun getContentDescription(): String = AccessibilityHandler.get().callback.gdprOptInButton
    override fun getTitleContentDescription(): String = EMPTY
    override fun getDescriptionContentDescription(): String = EMPTY
    override fun getParagraphContentDescription(): String = EMPTY
}
