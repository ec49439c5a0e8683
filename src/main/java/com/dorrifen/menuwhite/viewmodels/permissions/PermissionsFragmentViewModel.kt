/*
 * Serves the permission screens with helpers that keep no state. They judge whether a brand
 * paragraph has content, build the agreement text with clickable legal links, open the settings
 * screen on a legal page, and forward the consent choice. Links built by getTermsAndPrivacyPolicy
 * call startLegal when tapped, so both routes open the same screen with the same extra.
 */
package com.dorrifen.menuwhite.viewmodels.permissions

import android.app.Application
import android.content.Intent
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import com.dorrifen.menuwhite.activities.SettingsActivity
import com.dorrifen.menuwhite.callbacks.OptInCallback
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.sdk.models.OptinStatus
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager

/**
 * Helpers of the first-run permission screens: the GDPR texts and their legal links, and handing
 * the chosen marketing consent to the opt-in callback.
 */
class PermissionsFragmentViewModel(
    application: Application,
    private val coreModule: MenuCoreModule
) : AndroidViewModel(application) {

    /**
     * A brand text that is missing ("unknown") or stored as an empty pair of quotes counts as
     * empty, so its paragraph is hidden.
     */
    fun isParagraphEmpty(paragraph: String?): Boolean {
        // Example: "   " is empty after trimming. A pair of quotes counts as empty only when it is
        // the whole text, since the quote and UNKNOWN checks compare the untrimmed value.
        return TextUtils.isEmpty(paragraph?.trim())
            || paragraph == EMPTY_QUOTES
            || paragraph == StringResourceManager.UNKNOWN
    }

    /**
     * Opens the settings screen on one legal page, e.g. "settings_privacy" or "settings_terms".
     */
    fun startLegal(legalPage: String, activity: FragmentActivity) {
        // Started from the given activity, so the settings screen opens in that activity's task.
        val intent = Intent(activity, SettingsActivity::class.java)
        intent.putExtra(EXTRA_LEGAL_PAGES, legalPage)
        activity.startActivity(intent)
    }

    /**
     * The consent goes to the opt-in callback, the Application's when none is given; the screen
     * itself stores it and syncs it with the account.
     */
    fun sendOptInStatus(optInStatus: OptinStatus, activity: FragmentActivity, optInCallback: OptInCallback?) {
        // Without a given callback, the Application is used if it implements OptInCallback;
        // otherwise nothing is sent.
        val callback = optInCallback ?: activity.application as? OptInCallback ?: return
        // The one status applies to both email and push.
        callback.onEmailOptIn(optInStatus)
        callback.onPushNotificationOptIn(optInStatus)
    }

    /**
     * The agreement text with its terms and privacy names as bold links to their legal pages. A
     * name missing from the text gets no link.
     */
    fun getTermsAndPrivacyPolicy(
        activity: FragmentActivity,
        termsOfService: String,
        privacyPolicy: String,
        agreementText: String
    ): CharSequence {
        // Spans are set on this copy of agreementText, and the caller gets it back as a
        // CharSequence with the links in place.
        val text = SpannableString(agreementText)
        addLegalLink(text, termsOfService, LEGAL_PAGE_TERMS, activity)
        addLegalLink(text, privacyPolicy, LEGAL_PAGE_PRIVACY, activity)
        return text
    }

    private fun addLegalLink(text: SpannableString, linkText: String, legalPage: String, activity: FragmentActivity) {
        // An empty link text would match at index 0, so it is skipped.
        if (TextUtils.isEmpty(linkText)) return
        val start = text.indexOf(linkText)
        if (start < 0) return
        val end = start + linkText.length
        // Taps reach onClick only when the TextView showing this text has a movement method such
        // as LinkMovementMethod. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the
        // span.
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startLegal(legalPage, activity)
            }

            override fun updateDrawState(ds: TextPaint) {
                // The parent sets the link colour and underline; only the underline is then
                // removed.
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The link is drawn in the brand's default font colour and in bold, set after the
        // clickable span over the same range.
        text.setSpan(ForegroundColorSpan(ResourceManager.getFontDefaultColor(activity)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    companion object {
        const val EMPTY = ""
        private const val EMPTY_QUOTES = "\"\""
        private const val EXTRA_LEGAL_PAGES = "settings_legal_pages"
        private const val LEGAL_PAGE_TERMS = "settings_terms"
        private const val LEGAL_PAGE_PRIVACY = "settings_privacy"
    }
}
