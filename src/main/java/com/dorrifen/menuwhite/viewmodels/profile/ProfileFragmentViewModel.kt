/*
 * Backs the profile tab. It reads the session from the core module, feature switches from
 * ConfigUtils and ResourceManager, and brand texts from the StringResourceManager singleton, and
 * logs the tab's events through the injected callback. Each has... LiveData stays empty until the
 * screen calls the method of the same name, which posts the current answer. The Boolean getters
 * and functions answer directly on every call. All events go through logProfileEvent except the
 * custom link event, whose attribute names come from the caller.
 */
package com.dorrifen.menuwhite.viewmodels.profile

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.modelenums.TabType
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.LinkLocations
import com.dorrifen.menuwhite.models.analytics.attributes.Attributes
import com.dorrifen.menuwhite.models.analytics.type.IType
import com.dorrifen.menuwhite.models.analytics.type.ProfileType
import com.dorrifen.menuwhite.utils.ConfigUtils
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.sdk.brandresources.customsection.Link
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager
import java.util.Locale

/**
 * Decides which entries of the profile tab apply, from the session and the brand's features and
 * texts, and logs the profile events.
 */
class ProfileFragmentViewModel(
    application: Application,
    private val coreModule: MenuCoreModule,
    private val analyticsCallback: AnalyticsCallback
) : AndroidViewModel(application) {

    /**
     * The singleton is fetched once. The share, contact and about checks below test whether a key
     * exists, not its value.
     */
    private val resources = StringResourceManager.get()

    private val _hasShare = MutableLiveData<Boolean>()
    val hasShare: LiveData<Boolean> = _hasShare

    private val _hasContactUrl = MutableLiveData<Boolean>()
    val hasContactUrl: LiveData<Boolean> = _hasContactUrl

    /**
     * True when the connect section has no entry at all, so its heading is hidden.
     */
    private val _hasCommunityConnect = MutableLiveData<Boolean>()
    val hasCommunityConnect: LiveData<Boolean> = _hasCommunityConnect

    private val _hasSocialNetworks = MutableLiveData<Boolean>()
    val hasSocialNetworks: LiveData<Boolean> = _hasSocialNetworks

    private val applicationContext: Context
        get() = getApplication()

    /**
     * Same check as isFeedbackAvailable. Both ask the core module on every read, so they follow
     * sign-in and sign-out.
     */
    val isTokenValid: Boolean
        get() = coreModule.isLoggedIn

    /**
     * General feedback is sent on behalf of a signed-in customer.
     */
    val isFeedbackAvailable: Boolean
        get() = coreModule.isLoggedIn

    /**
     * Title of the brand's custom links section; null without a brand text, which hides it.
     */
    val sectionTitle: String?
        get() = if (resources.hasString(KEY_ABOUT)) resources.getString(KEY_ABOUT) else null

    fun hasShare() {
        _hasShare.postValue(isShareAvailable())
    }

    fun hasContactUrl() {
        _hasContactUrl.postValue(isContactAvailable())
    }

    /**
     * Example: no share address, no contact address and no social networks posts true; any one of
     * them present posts false.
     */
    fun hasCommunityConnect() {
        _hasCommunityConnect.postValue(!isShareAvailable() && !isContactAvailable() && !ConfigUtils.hasSocialNetworks(applicationContext))
    }

    fun hasSocialNetwroks() {
        _hasSocialNetworks.postValue(ConfigUtils.hasSocialNetworks(applicationContext))
    }

    fun isPoweredByMenuEnabled(): Boolean = ResourceManager.isPoweredByMenuEnabled(applicationContext)

    fun shouldShowPaymentMethods(): Boolean = ConfigUtils.arePaymentMethodsEnabled(applicationContext)

    fun shouldShowReceipts(): Boolean = ConfigUtils.areReceiptsEnabled(applicationContext)

    /**
     * The link's title in the device language; null when it has none.
     */
    fun getAboutSectionTitle(link: Link): String? = link.getTitle(Locale.getDefault().language)

    fun logViewCreateAccountOrLoginOverlayEvent(screenName: String) {
        // Unlike the other profile events, this one names the sign-in button as the link location.
        logProfileEvent(ProfileType.VIEW_CREATE_ACCOUNT_OR_LOGIN, screenName, LinkLocations.SIGN_IN_BUTTON.value(applicationContext))
    }

    fun logContactEventData(screenName: String) {
        // Events with no specific link pass a null link location on to the builder.
        logProfileEvent(ProfileType.CONTACT_US, screenName, null)
    }

    fun logGeneralFeedbackEventData(screenName: String) {
        logProfileEvent(ProfileType.VIEW_GENERAL_FEEDBACK, screenName, null)
    }

    fun logSocialMediaEventData(screenName: String) {
        logProfileEvent(ProfileType.FOLLOW_ON_SOCIAL, screenName, null)
    }

    fun logShareEventData(screenName: String) {
        logProfileEvent(ProfileType.SHARE, screenName, null)
    }

    /**
     * A custom link was opened: the screen, the link's name under the link-name attribute and its
     * address.
     */
    fun logEvent(
        title: String,
        url: String,
        sourcePageAttribute: String,
        sourcePageParameter: String,
        locationAttribute: String,
        locationParameter: String,
        addressAttribute: String
    ) {
        // Every attribute name and value comes from the caller, so the event's keys depend on what
        // the screen passes.
        analyticsCallback.logEventData(
            EventData.Builder(ProfileType.VIEW_CUSTOM_LINK)
                .addCustomAttribute(sourcePageAttribute, sourcePageParameter)
                .addCustomAttribute(locationAttribute, locationParameter)
                .addCustomAttribute(locationParameter, title)
                .addCustomAttribute(addressAttribute, url)
                .build()
        )
    }

    /**
     * The new tab's event, from this screen, with the tab as the link location.
     */
    fun onTabChanged(tabType: TabType, screenName: String) {
        // The tab's navigation type serves both as the event type and, through getLinkLocation, as
        // the source of the link location.
        logProfileEvent(tabType.navigationType, screenName, tabType.navigationType.getLinkLocation(applicationContext))
    }

    /**
     * Share and contact are offered exactly when their brand keys exist in the string resources.
     */
    private fun isShareAvailable(): Boolean = resources.hasString(KEY_SHARE_APP_URL)

    private fun isContactAvailable(): Boolean = resources.hasString(KEY_CONTACT_URL)

    private fun logProfileEvent(type: IType, screenName: String, linkLocation: String?) {
        // Every profile event carries the source page and link location attributes, with names
        // resolved from the application context.
        analyticsCallback.logEventData(
            EventData.Builder(type)
                .addCustomAttribute(Attributes.SOURCE_PAGE.value(applicationContext), screenName)
                .addCustomAttribute(Attributes.LINK_LOCATION.value(applicationContext), linkLocation)
                .build()
        )
    }

    companion object {
        private const val KEY_ABOUT = "about"
        private const val KEY_SHARE_APP_URL = "share_app_url"
        private const val KEY_CONTACT_URL = "contact_url"
    }
}
