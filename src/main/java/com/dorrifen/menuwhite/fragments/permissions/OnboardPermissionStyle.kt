/*
 * Describes the first onboarding screen for Style.ONBOARD. It is the only style whose privacy text
 * is not BasePermissionStyle.EMPTY, and the only one whose four accessibility labels are all
 * filled. Plain strings come from keyed lookups on the inherited resources object. The privacy
 * text is rebuilt as a new styled string on each call.
 */
package com.dorrifen.menuwhite.fragments.permissions

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned

import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.utils.DrawablesUtil
import com.dorrifen.menuwhite.utils.TypefaceProvider
import com.dorrifen.menuwhite.views.CustomTypefaceSpan
import com.dorrifen.menuwhite.views.Font
import com.dorrifen.sdk.resources.StringResourceParameter

/**
 * Show a Onboard permission in the application.
 */
class OnboardPermissionStyle : BasePermissionStyle(), PermissionStyle {
    override fun getTitle(context: Context): String = resources.getString("easiest_way_to_order")
    override fun getDescription(context: Context): String = resources.getString("no_lines_no_waiting")
    override fun getImage(activity: Activity): Drawable = DrawablesUtil.iconPermissionOnboard(activity)
    override fun getImageUrl(context: Context): String {
        return brandResourceManager.getAsset(context, "onboarding")
    }
    override fun getButtonText(context: Context): String = resources.getString("lets_start")
    /**
     * Formats the sentence by passing the looked-up privacy policy string as the "privacy_policy"
     * parameter. It then looks that same string up again to find where it landed in the result.
     */
    override fun getPrivacyPolicyText(context: Context): CharSequence {
        val sentence = resources.getString("onboarding_privacy_text",
                StringResourceParameter("privacy_policy", resources.getString("privacy_policy")))
        val privacy = resources.getString("privacy_policy")
        val spannable = SpannableString(sentence)
        // Bold the privacy policy part of the sentence
        val span = CustomTypefaceSpan(TypefaceProvider.getTypeFace(context, Font.BODY_BOLD))
        // The bold span covers the first occurrence of the privacy string. For example, with "Read
        // our privacy policy" and "privacy policy", the start is 9 and the end is 9 + 14 = 23. The
        // !! assertions throw if either lookup yields null.
        spannable.setSpan(span, sentence!!.indexOf(privacy!!), sentence.indexOf(privacy) + privacy.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }
    override fun getContentDescription(): String = AccessibilityHandler.get().callback.permissionOnboardButton
    override fun getTitleContentDescription(): String = AccessibilityHandler.get().callback.permissionOnBoardingHeadingTitle
    override fun getDescriptionContentDescription(): String = AccessibilityHandler.get().callback.permissionOnBoardingHeadingDescription
    /**
     * This is the only style that fills the paragraph label, which matches the privacy paragraph
     * that only it provides.
     */
    override fun getParagraphContentDescription(): String = AccessibilityHandler.get().callback.permissionOnBoardingParagraphLabel
}
