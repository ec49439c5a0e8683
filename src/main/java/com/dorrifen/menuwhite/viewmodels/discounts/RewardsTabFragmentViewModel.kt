/*
 * Turns the core module's state (login, program type, points balance, rewards and kiosk/POS flags)
 * into values for the rewards tab screen, exposed as SingleLiveEvent streams that the view
 * observes. onCreate pushes the full initial layout, and onResume refreshes the title, points,
 * coin image, discount buttons, floating button and the active-code banner. getArguments picks the
 * starting tab. Tab changes go through showAndHideFloatingButton, getTabIcon and
 * getRewardFloatingButtonText, while click handlers log analytics and then fire one-shot events.
 * OFFERS_TAB_POSITION and pointName are fixed at construction, and the banner countdown lives in
 * timer until onPause cancels it.
 */
package com.dorrifen.menuwhite.viewmodels.discounts

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.view.View

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.models.Image
import com.dorrifen.menuwhite.models.analytics.AnalyticsCustomAttributes
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.LinkLocations
import com.dorrifen.menuwhite.models.analytics.type.RewardsType
import com.dorrifen.menuwhite.models.loyalty.DiscountButton
import com.dorrifen.menuwhite.models.loyalty.DiscountButtons
import com.dorrifen.menuwhite.models.loyalty.OffersTabPosition
import com.dorrifen.menuwhite.utils.CurrencyUtils
import com.dorrifen.menuwhite.utils.TypefaceProvider
import com.dorrifen.menuwhite.views.CustomTypefaceSpan
import com.dorrifen.menuwhite.views.Font
import com.dorrifen.sdk.models.Discount
import com.dorrifen.sdk.models.ProgramType
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter
import com.dorrifen.sdk.utils.DateUtils
import com.dorrifen.sdk.utils.Preferences

class RewardsTabFragmentViewModel(application: Application,
                                  private val coreModule: MenuCoreModule,
                                  internal val resources: StringResourceManager,
                                  private val openedFromPopup: Boolean,
                                  private val analyticsCallback: AnalyticsCallback):
        AndroidViewModel(application) {

    /**
     * Each private stream backs one public getter below that hands it out as read-only LiveData,
     * so only this class can push values. Pushes use postValue, which LiveData accepts from any
     * thread.
     */
    private val _rewardFloatingButtonVisibility: SingleLiveEvent<Boolean> = SingleLiveEvent()
    private val _pointBarFullViewCoinImage: SingleLiveEvent<Image> = SingleLiveEvent()
    private val _pointBarPoints: SingleLiveEvent<String> = SingleLiveEvent()
    private val _pointBarForPCC: SingleLiveEvent<String> = SingleLiveEvent()
    private val _pointBarTitle: SingleLiveEvent<String> = SingleLiveEvent()
    private val _pointBarTitleNonLoggedIn: SingleLiveEvent<Spannable> = SingleLiveEvent()
    private val _pointBarFullViewVisibility: SingleLiveEvent<Boolean> = SingleLiveEvent()
    private val _headerViewVisibility: SingleLiveEvent<Boolean> = SingleLiveEvent()
    private val _rewardFloatingButtonIcon: SingleLiveEvent<Image> = SingleLiveEvent()
    private val _rewardFloatingButtonText: SingleLiveEvent<String> = SingleLiveEvent()
    private val _rewardFloatingButtonMarginBottom: SingleLiveEvent<Int> = SingleLiveEvent()
    private val _rewardTabLayoutVisibility: SingleLiveEvent<Boolean> = SingleLiveEvent()
    private val _pointBarFullViewStyle: SingleLiveEvent<Int> = SingleLiveEvent()
    private val _isOrderingFlow: SingleLiveEvent<Boolean> = SingleLiveEvent()
    private val _headerViewText: SingleLiveEvent<String> = SingleLiveEvent()
    private val _onFloatingButtonClick: SingleLiveEvent<Void> = SingleLiveEvent()
    private val _onPointBarFullViewClicked: SingleLiveEvent<Void> = SingleLiveEvent()
    private val _rvButtonsVisibility: SingleLiveEvent<DiscountButtons> = SingleLiveEvent()
    private val _offersTabPosition: SingleLiveEvent<OffersTabPosition> = SingleLiveEvent()
    private val _dividerViewVisibility: SingleLiveEvent<Boolean> = SingleLiveEvent()
    private val _headerViewTopMargin: SingleLiveEvent<Int> = SingleLiveEvent()
    private val _coinImageFontDefaultColor: SingleLiveEvent<Int> = SingleLiveEvent()
    /**
     * Holds View.VISIBLE or View.GONE rather than a Boolean, so the view can pass the value
     * straight to setVisibility; the countdown timer also writes it.
     */
    internal val _bannerVisibility = SingleLiveEvent<Int>()
    private val _bannerTitle = SingleLiveEvent<String>()
    /**
     * Nullable because it carries the countdown text, which is only posted once the timer ticks.
     */
    internal val _bannerSubtitle = SingleLiveEvent<String?>()
    private val _onClickOnActiveDiscountBanner = SingleLiveEvent<Discount>()
    private val _onClickOnActiveCreditBanner = SingleLiveEvent<Double>()

    /**
     * Set only by getArguments and then passed on inside OffersTabPosition; a missing bundle or
     * key leaves it false.
     */
    private var isOfferTab = false
    /**
     * Holds the localized plural name for points, or an empty string when the program has no
     * loyalty, so texts built from it simply omit the word.
     */
    private var pointName = ""
    /**
     * The banner countdown started by startTimer; onPause cancels it.
     */
    var timer: CountDownTimer? = null
    /**
     * Resolved on each access from the Application that AndroidViewModel holds, so no Activity
     * context is kept.
     */
    private val applicationContext: Context
        get() = getApplication()

    /**
     * Index of the offers tab. It is 1 when a rewards tab exists ahead of it and 0 otherwise, and
     * tab positions from the view are compared against it.
     */
    private var OFFERS_TAB_POSITION: Int = 0

    init {
        // With rewards the tabs are rewards then offers, so offers sits at 1; without rewards
        // offers is the only tab at 0.
        OFFERS_TAB_POSITION = if (this.coreModule.hasRewards()) 1 else 0
        pointName = if (this.coreModule.hasLoyalty()) this.resources.getString("points_plural") else ""
    }

    fun getRewardFloatingButtonVisibility(): LiveData<Boolean> {
        return this._rewardFloatingButtonVisibility
    }

    fun getPointBarFullViewCoinImage(): LiveData<Image> {
        return this._pointBarFullViewCoinImage
    }

    fun getPointBarPoints(): LiveData<String> {
        return this._pointBarPoints
    }

    fun getPointBarForPCC(): LiveData<String> {
        return this._pointBarForPCC
    }

    fun getPointBarTitle(): LiveData<String> {
        return this._pointBarTitle
    }

    fun getPointBarTitleNonLoggedIn(): LiveData<Spannable> {
        return this._pointBarTitleNonLoggedIn
    }

    fun getPointBarFullViewVisibility(): LiveData<Boolean> {
        return this._pointBarFullViewVisibility
    }

    fun getHeaderViewVisibility(): LiveData<Boolean> {
        return this._headerViewVisibility
    }

    fun getRewardFloatingButtonIcon(): LiveData<Image> {
        return this._rewardFloatingButtonIcon
    }

    fun getRewardFloatingButtonText(): LiveData<String> {
        return this._rewardFloatingButtonText
    }

    fun getRewardFloatingButtonMarginBottom(): LiveData<Int> {
        return this._rewardFloatingButtonMarginBottom
    }

    fun getRewardTabLayoutVisibility(): LiveData<Boolean> {
        return this._rewardTabLayoutVisibility
    }

    fun getPointBarFullViewStyle(): LiveData<Int> {
        return this._pointBarFullViewStyle
    }

    fun isOrderingFlow(): LiveData<Boolean> {
        return this._isOrderingFlow
    }

    fun getHeaderViewText(): LiveData<String> {
        return this._headerViewText
    }

    fun getOnFloatingButtonClick(): LiveData<Void> {
        return this._onFloatingButtonClick
    }

    fun getOnPointBarFullViewClicked(): LiveData<Void> {
        return this._onPointBarFullViewClicked
    }

    fun getRvButtonsVisibility(): LiveData<DiscountButtons> {
        return this._rvButtonsVisibility
    }

    fun getOffersTabPosition(): LiveData<OffersTabPosition> {
        return this._offersTabPosition
    }

    fun getDividerViewVisibility(): LiveData<Boolean> {
        return this._dividerViewVisibility
    }

    fun getHeaderViewTopMargin(): LiveData<Int> {
        return this._headerViewTopMargin
    }

    fun getCoinImageFontDefaultColor(): LiveData<Int> {
        return this._coinImageFontDefaultColor
    }

    fun getBannerVisibility(): LiveData<Int> {
        return this._bannerVisibility
    }

    fun getBannerTitle(): LiveData<String> {
        return this._bannerTitle
    }

    fun getBannerSubtitle(): LiveData<String?> {
        return this._bannerSubtitle
    }

    fun getOnClickOnActiveDiscountBanner(): LiveData<Discount> {
        return this._onClickOnActiveDiscountBanner
    }

    fun getOnClickOnActiveCreditBanner(): LiveData<Double> {
        return this._onClickOnActiveCreditBanner
    }

    /**
     * Builds the initial layout by running every loader once; onResume repeats only the parts
     * whose data can change while the screen is away.
     */
    fun onCreate() {
        loadPointBarTitle()
        loadPointBarPoints()
        getPointBarAndHeaderVisibility()
        getAssetForPointBar()
        loadPointBarFullViewStyle()
        loadRewardTabLayoutVisibility()
        loadHeaderViewText()
        setupRvButtons()
        checkIfOpenInPopup()
    }

    /**
     * The floating button rule depends on the program. Convert-to-currency always hides it.
     * Loyalty with kiosk or POS shows it only when both tabs exist (2 fragments), or when the only
     * fragment exists because there are no rewards, and otherwise posts nothing and keeps the last
     * value. Every other case shows it only on the offers list.
     */
    fun onResume(isOffersListFragment: Boolean, numOfFragments: Int) {
        if (coreModule.programType == ProgramType.CONVERT_TO_CURRENCY) {
            _rewardFloatingButtonVisibility.postValue(false)
        } else if (coreModule.hasLoyalty() && (coreModule.allowForKiosk() || coreModule.allowForPos())) {
            if (numOfFragments == 2 || (numOfFragments == 1 && !coreModule.hasRewards()))
                _rewardFloatingButtonVisibility.postValue(true)
        } else
            _rewardFloatingButtonVisibility.postValue(isOffersListFragment)
        // Refreshed on every resume because login state, balance and redemption codes may have
        // changed while the screen was in the background.
        loadPointBarTitle()
        loadPointBarPoints()
        getAssetForPointBar()
        setupRvButtons()
        // Starts a new banner countdown when a redemption code is active; onPause stops it.
        getBannerData()
    }

    fun getArguments(arguments: Bundle?) {

        // A null bundle or an absent key both fall back to false, so the first tab stays selected.
        isOfferTab = if (arguments != null && arguments.containsKey("rewards_tab_select"))
            arguments.getBoolean("rewards_tab_select")
        else
            false

        _isOrderingFlow.postValue( if (arguments != null && arguments.containsKey("is_referral_push_flow"))
            arguments.getBoolean("is_referral_push_flow")
        else false)

        // Carries both the offers tab index and whether it should be selected, so the view can
        // switch tabs without knowing about rewards.
        _offersTabPosition.postValue(OffersTabPosition(OFFERS_TAB_POSITION, isOfferTab))
    }

    /**
     * Surprise-and-delight shows a barcode when logged in and no image when logged out; every
     * other program shows the coin.
     */
    private fun getAssetForPointBar() {
        if (coreModule.programType == ProgramType.SURPRISE_AND_DELIGHT && coreModule.isLoggedIn()) {
            _pointBarFullViewCoinImage.postValue(Image("bar_code", R.attr.iconBarcode))
            // Fires a payload-less event so the view can reset the coin image's font colour for
            // the barcode icon.
            _coinImageFontDefaultColor.call()
        } else if (coreModule.programType == ProgramType.SURPRISE_AND_DELIGHT && !coreModule.isLoggedIn()) {
            _pointBarFullViewCoinImage.postValue(null)
        } else {
            _pointBarFullViewCoinImage.postValue(Image("coin", R.attr.iconCoin))
        }
    }

    /**
     * Logged-out users always get an empty string, whatever the program type.
     */
    private fun loadPointBarPoints() {
        if (!coreModule.isLoggedIn()) {
            _pointBarPoints.postValue("")
        } else if (coreModule.programType == ProgramType.SURPRISE_AND_DELIGHT) {
            _pointBarPoints.postValue(resources.getString("loyalty_header"))
        }  else if (!coreModule.isMenuLoyaltyProgram() && coreModule.programType == ProgramType.CONVERT_TO_CURRENCY) {
            _pointBarForPCC.postValue(coreModule.pointsBalance.toString() + " " + "|" + " " + CurrencyUtils.getFormattedLocalizedCurrency(coreModule.customerAccountLoyalty.getBankedCurrency(),
                coreModule.brand.getCurrency(), coreModule.country.currencySettings))
        } else {
            _pointBarPoints.postValue(coreModule.pointsBalance.toString())
        }
    }

    private fun loadPointBarTitle() {
        // Greets the customer by first name, using an empty name when the account is null.
        if (coreModule.isLoggedIn()) {
            _pointBarTitle.postValue(resources.getString("hi",
                    StringResourceParameter("customer_name",
                            if (coreModule.account != null) coreModule.account.firstname else "")))
        } else {
            // Logged-out users get a styled call to action instead of the plain-string greeting,
            // on a separate stream.
            _pointBarTitleNonLoggedIn.postValue(pointsBarTitleForNonLoggedInUser)
        }
    }

    private val pointsBarTitleForNonLoggedInUser: Spannable
        private get() {
            // Joins the offer or earn text, with pointName filled in, to the join_now text using a
            // single space, for example "<earn_points> <join_now>".
            val sequenceToDraw: CharSequence = ((resources.getString(if (coreModule.programType == ProgramType.SURPRISE_AND_DELIGHT) "get_special_offers" else "earn_points", StringResourceParameter("points", pointName)))
            + " " + resources.getString("join_now"))

            val spannableString = SpannableString(sequenceToDraw)
            // Bolds the join_now text through a custom typeface span. The range starts at the
            // first match of that text in the combined string and spans its length, and
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge unbolded.
            spannableString.setSpan(
                    CustomTypefaceSpan(TypefaceProvider.getTypeFace(getApplication(), Font.BODY_BOLD)),
                    sequenceToDraw.indexOf(resources.getString("join_now")),
                    sequenceToDraw.indexOf(resources.getString("join_now")) + resources.getString("join_now").length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return spannableString
        }

    private fun getPointBarAndHeaderVisibility() {
        // Convert-to-currency and surprise-and-delight with a loyalty module always show the
        // header and hide the point bar only in the popup.
        if (coreModule.loyaltyModule != null && (coreModule.programType == ProgramType.CONVERT_TO_CURRENCY || coreModule.programType == ProgramType.SURPRISE_AND_DELIGHT)) {
            _headerViewVisibility.postValue(true)
            _pointBarFullViewVisibility.postValue(!openedFromPopup)
        } else {
            // Otherwise the header and the point bar are mutually exclusive: the header shows
            // without rewards, and the bar shows with rewards outside the popup.
            _headerViewVisibility.postValue(!coreModule.hasRewards())
            _pointBarFullViewVisibility.postValue(
                    if (!coreModule.hasRewards() || openedFromPopup) false else true)
        }
    }

    /**
     * The order of the checks matters, since program type wins over the kiosk/POS rule. For
     * example, with rewards OFFERS_TAB_POSITION is 1, so in a plain program position 0 hides the
     * button and position 1 shows it.
     */
    fun showAndHideFloatingButton(position: Int) {
        if (coreModule.programType == ProgramType.CONVERT_TO_CURRENCY) {
            _rewardFloatingButtonVisibility.postValue(false)
        } else if (coreModule.programType == ProgramType.SURPRISE_AND_DELIGHT) {
            _rewardFloatingButtonVisibility.postValue(true)
        } else if (!openedFromPopup && isKioskOrPosEnabled) {
            _rewardFloatingButtonVisibility.postValue(true)
        } else {
            _rewardFloatingButtonVisibility.postValue(position == OFFERS_TAB_POSITION)
        }
    }

    /**
     * True only when loyalty is on and at least one of kiosk or POS is allowed; onResume applies
     * the same test inline.
     */
    private val isKioskOrPosEnabled: Boolean
        get() = coreModule.hasLoyalty() && (coreModule.allowForKiosk() || coreModule.allowForPos())

    private fun loadPointBarFullViewStyle() {
        if (coreModule.programType == ProgramType.SURPRISE_AND_DELIGHT) {
            // Only surprise-and-delight posts a style; other programs post nothing, so the view
            // keeps its default.
            _pointBarFullViewStyle.postValue(10)
        }
    }

    private fun loadRewardTabLayoutVisibility() {
        // The tab strip appears only when rewards exist and the program is neither
        // convert-to-currency nor surprise-and-delight, because those programs show discount
        // buttons or a single list instead.
        _rewardTabLayoutVisibility.postValue(coreModule.hasRewards() &&
                (coreModule.programType != ProgramType.CONVERT_TO_CURRENCY && coreModule.programType != ProgramType.SURPRISE_AND_DELIGHT))
    }

    fun getTabIcon(position: Int) {
        // Surprise-and-delight always gets the promotion icon, so its button matches the
        // promo-code text chosen in getRewardFloatingButtonText.
        if (position == OFFERS_TAB_POSITION || coreModule.programType == ProgramType.SURPRISE_AND_DELIGHT)
            _rewardFloatingButtonIcon.postValue(Image("promotion", R.attr.promotion))
        else
            _rewardFloatingButtonIcon.postValue(Image("bar_code", R.attr.iconBarcode))
    }

    /**
     * The offers tab and surprise-and-delight both ask for a promo code. Other tabs ask to collect
     * points, using pointName, which is empty without loyalty.
     */
    fun getRewardFloatingButtonText(position: Int) {
        _rewardFloatingButtonText.postValue(
                if (position == OFFERS_TAB_POSITION) {
                    resources.getString("enter_promo_code")
                } else if (coreModule.programType == ProgramType.SURPRISE_AND_DELIGHT) {
                    resources.getString("enter_promo_code")
                } else {
                    resources.getString("collect_points", StringResourceParameter("points", pointName))
                } )
    }

    private fun loadHeaderViewText() {
        // Only the convert-to-currency popup adds credits to the header, since the popup also
        // offers the use-credit button.
        if (openedFromPopup && coreModule.programType == ProgramType.CONVERT_TO_CURRENCY)
            _headerViewText.postValue(resources.getString("offers_and_credits"))
        else
            _headerViewText.postValue(resources.getString("offers"))
    }

    fun onCLickOnRewardFloatingButton() {
        // Logs the "how it works" event with this screen as source page before firing the click
        // event, so the log is written even if the view navigates away.
        analyticsCallback.logEventData(EventData.Builder(
                RewardsType.VIEW_HOW_IT_WORKS)
                .addCustomAttribute(applicationContext.getString(AnalyticsCustomAttributes.SOURCE_PAGE), applicationContext.getString(this.getScreenName()))
                .addCustomAttribute(applicationContext.getString(AnalyticsCustomAttributes.LINK_LOCATION), LinkLocations.HOW_IT_WORKS_LINK.value(applicationContext))
                .build())
        _onFloatingButtonClick.call()
    }

    /**
     * Returns a string resource id rather than text; callers resolve it through the application
     * context.
     */
    fun getScreenName(): Int {
        return R.string.analytics_rewards_tab
    }

    /**
     * Logs the same event and attributes as the floating button click, so analytics does not tell
     * the two entry points apart.
     */
    fun onClickPointBarFullView() {
        analyticsCallback.logEventData(EventData.Builder(
                RewardsType.VIEW_HOW_IT_WORKS)
                .addCustomAttribute(applicationContext.getString(AnalyticsCustomAttributes.SOURCE_PAGE), applicationContext.getString(this.getScreenName()))
                .addCustomAttribute(applicationContext.getString(AnalyticsCustomAttributes.LINK_LOCATION), LinkLocations.HOW_IT_WORKS_LINK.value(applicationContext))
                .build())
        _onPointBarFullViewClicked.call()
    }

    /**
     * Only convert-to-currency programs with a loyalty module get the button list; for others
     * nothing is posted and the list keeps its default state.
     */
    fun setupRvButtons() {
        if (this.coreModule.loyaltyModule != null && coreModule.programType == ProgramType.CONVERT_TO_CURRENCY) {
            val discountButtons = DiscountButtons(true, prepareButtons(), openedFromPopup)
            _rvButtonsVisibility.postValue(discountButtons)
        }
    }

    /**
     * Buttons are added in a fixed order: use credit, collect points and enter promo code. The
     * popup drops collect points and so returns 2 buttons, while the full screen returns 3.
     */
    private fun prepareButtons(): ArrayList<DiscountButton> {
        val discountButtons = ArrayList<DiscountButton>()
        // The credit balance appears in the label only for a logged-in user in the popup;
        // otherwise the generic use_credits text is used.
        val creditUseText = if (coreModule.isLoggedIn && openedFromPopup) resources.getString("use_credits_balance", StringResourceParameter("credit_balance", CurrencyUtils.getFormattedLocalizedCurrency(coreModule.bankedCurrencyBalance, coreModule.brand.currency, coreModule.country.currencySettings)))
                                    else resources.getString("use_credits")
        discountButtons.add(DiscountButton(DiscountButton.BUTTON_USE_CREDIT, creditUseText, R.attr.iconCash))

        if (!openedFromPopup) {
            // Uses the points_plural text directly instead of pointName, so this label names
            // points even when hasLoyalty is false.
            val collectPointsText = resources.getString("collect_points", StringResourceParameter("points", resources.getString("points_plural")))
            discountButtons.add(DiscountButton(DiscountButton.BUTTON_COLLECT_POINTS, collectPointsText, R.attr.iconBarcode))
        }

        val enterPromoCodeText = resources.getString("enter_promo_code")
        discountButtons.add(DiscountButton(DiscountButton.BUTTON_ENTER_PROMO_CODE, enterPromoCodeText, R.attr.promotion))

        return discountButtons
    }

    private fun checkIfOpenInPopup() {
        // Menu loyalty without rewards, or punch loyalty, hides the divider. Only menu loyalty
        // also posts a header top margin: the margin_48 dimension on the full screen and 0 in the
        // popup.
        if ((coreModule.isMenuLoyaltyProgram() && !coreModule.hasRewards()) || coreModule.isPunchLoyaltyProgram()) {
            _dividerViewVisibility.postValue(false)
            if (coreModule.isMenuLoyaltyProgram())
                _headerViewTopMargin.postValue(if (!openedFromPopup) applicationContext.resources.getDimensionPixelSize(R.dimen.margin_48) else 0)
        }
        if (openedFromPopup) {
            // In the popup the floating button is raised by the margin_24 dimension, resolved to
            // pixels for the current density.
            _rewardFloatingButtonMarginBottom.postValue(applicationContext.resources.getDimensionPixelSize(R.dimen.margin_24))
        }
    }

    /**
     * Get banner data for expiring Discount or Credit
     */
    private fun getBannerData() {
        // Without an active reward or cash code the banner is hidden and no timer starts.
        if (coreModule.hasActiveRewardOrCashRedemptionCode()) {
            _bannerVisibility.postValue(View.VISIBLE)
            // 1 = reward, 2 = offer, 3 = credit
            _bannerTitle.postValue(when(Preferences.isActiveRedemptionCodeForDiscount(applicationContext)) {
                1 -> resources.getString("active_reward")
                2 -> resources.getString("active_offer")
                3 -> resources.getString("use_credit_active",
                        StringResourceParameter("credit_amount", CurrencyUtils.getFormattedLocalizedCurrency(Preferences.getActiveCreditAmount(applicationContext),
                                coreModule.brand.currency, coreModule.country.currencySettings)))
                else -> ""
            })
            // The duration is the expiry of the stored credit redemption code minus the current
            // UTC time in milliseconds, whichever of the three code types is active.
            startTimer((Preferences.getActiveCreditRedemptionCode(applicationContext).expiringAt.time - DateUtils.getCurrentUTCTimeInMillis().time))
        } else {
            _bannerVisibility.postValue(View.GONE)
        }
    }

    private fun startTimer(millsFuture: Long) {
        // Counts down to the expiry of the active code and hides the banner when it runs out
        timer = object : CountDownTimer(millsFuture, 1000) {
            // Minutes are not wrapped at 60. For example, 125000 ms gives 2 and 5, shown as
            // "02:05", while 3700000 ms gives 61 and 40, shown as "61:40".
            override fun onTick(millisUntilFinished: Long) {
                val minutes = millisUntilFinished / 60000
                val seconds = millisUntilFinished / 1000 % 60
                _bannerSubtitle.postValue(String.format("%02d:%02d", minutes, seconds))
            }

            // Expiry hides the banner but leaves the last subtitle in place.
            override fun onFinish() {
                _bannerVisibility.postValue(View.GONE)
            }
        }
        timer?.start()
    }

    fun onClickOnBanner() {
        val activeDiscount = Preferences.getActiveDiscount(applicationContext)
        // Type 3 is credit, so the credit amount is sent; every other type sends the stored
        // discount.
        if (Preferences.isActiveRedemptionCodeForDiscount(applicationContext) == 3) {
            _onClickOnActiveCreditBanner.postValue(Preferences.getActiveCreditAmount(applicationContext))
        } else {
            _onClickOnActiveDiscountBanner.postValue(activeDiscount)
        }
    }

    /**
     * Stops the countdown so it does not keep posting banner values while the screen is paused.
     */
    fun onPause() {
        timer?.cancel()
    }
}
