/*
 * Lists the permission screens and hands every call to the PermissionStyle instance bound to each
 * constant. Each constant builds its style once, when the enum class initializes, so a single
 * instance serves every use. Each getter recomputes its value from resources or the accessibility
 * callback on every call. Adding a screen means writing a PermissionStyle and adding a constant
 * here.
 */
package com.dorrifen.menuwhite.fragments.permissions

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable

/**
 * Defines the style of the fragments used in the permissions.
 */
enum class Style constructor(private val permissionStyle: PermissionStyle) {
    /**
     * The declaration order sets ordinal() and the order of values().
     */
    ONBOARD(OnboardPermissionStyle()),
    GDPR(GDPRPermissionStyle()),
    INTERNET_CONNECTION(InternetConnectionPermissionStyle()),
    NOTIFICATION(NotificationPermissionStyle()),
    FORCE_UPDATE(ForceUpdatePermissionStyle()),
    LOCATION_PERMISSION(LocationPermissionStyle());

    /**
     * The getters below are pure pass-throughs. Those that take a Context or an Activity forward
     * it unchanged to the bound style.
     */
    fun getTitle(context: Context): String {
        return permissionStyle.getTitle(context)
    }

    fun getDescription(context: Context): String {
        return permissionStyle.getDescription(context)
    }

    fun getImage(activity: Activity): Drawable {
        return permissionStyle.getImage(activity)
    }

    fun getImageUrl(context: Context): String {
        return permissionStyle.getImageUrl(context)
    }

    fun getButtonText(context: Context): String {
        return permissionStyle.getButtonText(context)
    }

    fun getPrivacyPolicyText(context: Context): CharSequence {
        return permissionStyle.getPrivacyPolicyText(context)
    }

    fun getContentDescription(): String {
        return permissionStyle.getContentDescription()
    }

    fun getTitleContentDescription(): String {
        return permissionStyle.getTitleContentDescription()
    }
    fun getDescriptionContentDescription(): String {
        return permissionStyle.getDescriptionContentDescription()
    }
    fun getParagraphContentDescription(): String {
        return permissionStyle.getParagraphContentDescription()
    }
}
