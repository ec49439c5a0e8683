/*
 * Defines everything a permission screen needs from a style: texts, image and image URL, button
 * text, privacy policy text and the screen-reader labels for each part.
 */
package com.dorrifen.menuwhite.fragments.permissions

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable

/**
 * What a permission screen shows: texts, image, button and their accessibility labels.
 */
interface PermissionStyle {
    fun getTitle(context: Context): String
    fun getDescription(context: Context): String
    /**
     * Unlike the other methods, this one takes an Activity rather than a Context.
     */
    fun getImage(activity: Activity): Drawable
    fun getImageUrl(context: Context): String
    fun getButtonText(context: Context): String
    /**
     * Returns a CharSequence rather than a String, so an implementation may return spanned text.
     */
    fun getPrivacyPolicyText(context: Context): CharSequence
    fun getContentDescription(): String
    fun getTitleContentDescription(): String
    fun getDescriptionContentDescription(): String
    fun getParagraphContentDescription(): String
}
