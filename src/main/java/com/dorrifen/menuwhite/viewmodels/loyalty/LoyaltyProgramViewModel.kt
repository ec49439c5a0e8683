/*
 * Builds the content of a loyalty program screen from account, points and program settings read
 * from MenuCoreModule and publishes it as one-shot observable events that the screen observes.
 * initData must run first: it takes a snapshot of the customer's loyalty data and then builds each
 * cell model (maximum points, loyalty card or one of its program-type variants, links, use points,
 * description, sign-in and use-credit button) with localized strings from StringResourceManager
 * and accessibility labels from AccessibilityHandler. The program type decides which card variant
 * is posted. The public handle* methods log an analytics event and then fire a navigation event,
 * sometimes with a URL. onFacebookUserLogin chains account requests one after another and ends by
 * firing finishSocialLogin.
 */
package com.dorrifen.menuwhite.viewmodels.loyalty

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.android.volley.VolleyError
import com.google.android.gms.common.util.CollectionUtils
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.activities.BaseActivity
import com.dorrifen.menuwhite.callbacks.AnalyticsCallback
import com.dorrifen.menuwhite.callbacks.OptInCallback
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.models.analytics.AnalyticsCustomAttributes
import com.dorrifen.menuwhite.models.analytics.EventData
import com.dorrifen.menuwhite.models.analytics.LinkLocations
import com.dorrifen.menuwhite.models.analytics.type.RewardsType
import com.dorrifen.menuwhite.models.loyalty.LoyaltyProgramAuth
import com.dorrifen.menuwhite.models.loyalty.LoyaltyProgramCard
import com.dorrifen.menuwhite.models.loyalty.LoyaltyProgramDescription
import com.dorrifen.menuwhite.models.loyalty.LoyaltyProgramLinks
import com.dorrifen.menuwhite.models.loyalty.LoyaltyProgramMaxPoints
import com.dorrifen.menuwhite.models.loyalty.LoyaltyProgramPointsConvertToRewards
import com.dorrifen.menuwhite.models.loyalty.LoyaltyProgramPointsToCurrencyCard
import com.dorrifen.menuwhite.models.loyalty.LoyaltyProgramSurpriseAndDelight
import com.dorrifen.menuwhite.models.loyalty.LoyaltyProgramUseCredit
import com.dorrifen.menuwhite.models.loyalty.LoyaltyProgramUsePoints
import com.dorrifen.menuwhite.utils.ConfigUtils
import com.dorrifen.menuwhite.utils.CurrencyUtils
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.sdk.brandresources.legalsettings.LegalSettings
import com.dorrifen.sdk.models.CustomerAccount
import com.dorrifen.sdk.models.CustomerAccountLoyalty
import com.dorrifen.sdk.models.FBResponse
import com.dorrifen.sdk.models.OptinType
import com.dorrifen.sdk.models.ProgramType
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetCustomerAccountLoyaltyResponse
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetCustomerAccountVehicleResponse
import com.dorrifen.sdk.modules.modulesmodels.comresponses.GetPaymentMethodResponse
import com.dorrifen.sdk.modules.modulesmodels.comresponses.RewardTiersResponse
import com.dorrifen.sdk.modules.modulesmodels.comresponses.delivery.GetCustomerDeliveryAddressesResponse
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter
import com.dorrifen.sdk.utils.DateUtils
import com.dorrifen.sdk.utils.Preferences

class LoyaltyProgramViewModel(
      application: Application,
      private val coreModule: MenuCoreModule,
      private val stringResourceManager: StringResourceManager,
      private val analyticsCallback: AnalyticsCallback,
      private val optInCallback: OptInCallback,
      private val accessibilityHandler: AccessibilityHandler
) : AndroidViewModel(application) {

    /**
     * Loyalty snapshot that initData takes before building the cells. It stays null until initData
     * runs, and initUsePointsCell reads it to decide whether a points expiration line is shown.
     */
    private var customerAccountLoyalty: CustomerAccountLoyalty? = null
    /**
     * Each private event below is exposed through a read-only LiveData getter further down. Only
     * the view model posts values or fires call(). The events typed Void carry no payload and are
     * fired with call().
     */
    private val _showMaxPointsCell = SingleLiveEvent<LoyaltyProgramMaxPoints>()
    private val _showLoyaltyCardCell = SingleLiveEvent<LoyaltyProgramCard>()
    private val _showPointsConvertToCurrencyCell = SingleLiveEvent<LoyaltyProgramPointsToCurrencyCard>()
    private val _showPointsConvertToRewardsCell = SingleLiveEvent<LoyaltyProgramPointsConvertToRewards>()
    private val _showSurpriseAndDelightCell = SingleLiveEvent<LoyaltyProgramSurpriseAndDelight>()
    private val _showLinksCell = SingleLiveEvent<LoyaltyProgramLinks>()
    private val _usePintsCell = SingleLiveEvent<LoyaltyProgramUsePoints>()
    private val _descriptionCell = SingleLiveEvent<LoyaltyProgramDescription>()
    private val _authCell = SingleLiveEvent<LoyaltyProgramAuth>()
    private val _goToSettings = SingleLiveEvent<String>()
    private val _finishSocialLogin = SingleLiveEvent<Void>()
    private val _onUsePoints = SingleLiveEvent<Void>()
    private val _onCollectPoints = SingleLiveEvent<Void>()
    private val _onRewardsTermsClicked = SingleLiveEvent<String>()
    private val _onFaqClicked = SingleLiveEvent<String>()
    private val _onOptOutClicked = SingleLiveEvent<Void>()
    private val _onBarcodeClicked = SingleLiveEvent<Void>()
    private val _backgroundProcessing = SingleLiveEvent<Boolean>()
    private val _emailNeeded = SingleLiveEvent<FBResponse>()
    private var _showUseCreditButton = SingleLiveEvent<LoyaltyProgramUseCredit>()
    private var _goToUseCreditOverlay = SingleLiveEvent<Void>()
    private var _goToScanLoyaltyCard = SingleLiveEvent<Void>()

    /**
     * The getters return the same event objects under the LiveData type, so observers can only
     * subscribe and cannot post values.
     */
    val showMaxPointsCell: LiveData<LoyaltyProgramMaxPoints>
        get() = _showMaxPointsCell

    val showLoyaltyCardCell: LiveData<LoyaltyProgramCard>
        get() = _showLoyaltyCardCell

    val showPointsConvertToCurrencyCell: LiveData<LoyaltyProgramPointsToCurrencyCard>
        get() = _showPointsConvertToCurrencyCell

    val showPointsConvertToRewardsCell: LiveData<LoyaltyProgramPointsConvertToRewards>
        get() = _showPointsConvertToRewardsCell

    val showSurpriseAndDelightCell: LiveData<LoyaltyProgramSurpriseAndDelight>
        get() = _showSurpriseAndDelightCell

    val showLinksCell: LiveData<LoyaltyProgramLinks>
        get() = _showLinksCell

    val usePintsCell: LiveData<LoyaltyProgramUsePoints>
        get() = _usePintsCell

    val descriptionCell: LiveData<LoyaltyProgramDescription>
        get() = _descriptionCell

    val authCell: LiveData<LoyaltyProgramAuth>
        get() = _authCell

    val goToSettings: LiveData<String>
        get() = _goToSettings

    val finishSocialLogin: LiveData<Void>
        get() = _finishSocialLogin

    val onUsePoints: LiveData<Void>
        get() = _onUsePoints

    val onCollectPoints: LiveData<Void>
        get() = _onCollectPoints

    val onRewardsTermsClicked: LiveData<String>
        get() = _onRewardsTermsClicked

    val onFaqClicked: LiveData<String>
        get() = _onFaqClicked

    val onOptOutClicked: LiveData<Void>
        get() = _onOptOutClicked

    val onBarcodeClicked: LiveData<Void>
        get() = _onBarcodeClicked

    val backgroundProcessing: LiveData<Boolean>
        get() = _backgroundProcessing

    val emailNeeded: LiveData<FBResponse>
        get() = _emailNeeded

    val showUseCreditButton: LiveData<LoyaltyProgramUseCredit>
        get() = _showUseCreditButton

    /**
     * Application context from AndroidViewModel. It is used for dimension and string resources and
     * for reading the user id from Preferences, so nothing here keeps an Activity reference.
     */
    private val applicationContext: Context
        get() = getApplication()

    val goToUseCreditOverlay: LiveData<Void>
        get() = _goToUseCreditOverlay


    /**
     * Function-style accessor for the scan-card event. It works the same way as the property
     * getters above and is fired by handleUsePoints when the program is not the menu loyalty
     * program.
     */
    fun getGoToScanLoyaltyCard(): LiveData<Void> {
        return _goToScanLoyaltyCard
    }


    /**
     * The loyalty snapshot is read before any cell is built because initUsePointsCell depends on
     * it. The init calls are independent of one another and each posts its own event. The loyalty
     * card may arrive later than the rest, because one branch of initLoyaltyCardCell waits for a
     * reward-tiers request. handleOnActivityResult calls this method again to rebuild the whole
     * screen.
     */
    fun initData() {
        customerAccountLoyalty = coreModule.getCustomerAccountLoyalty()
        initMaximumPointsCell()
        initLoyaltyCardCell()
        initLinksCell()
        initUsePointsCell()
        initLoyaltyProgramDescriptionCell()
        initUserAuthCell()
        initUseCreditButton()
    }

    /**
     * Shows a congratulations cell once the balance has reached the program's points limit.
     */
    private fun initMaximumPointsCell() {
        val pointsBalance = coreModule.getPointsBalance()
        val pointsLimit = coreModule.getPointsLimit()
        // Visible only when the user is logged in, a positive limit is configured and the balance
        // has reached it. For example, a limit of 500 with a balance of 500 shows the cell, a
        // balance of 499 hides it, and a limit of 0 hides it for any balance.
        val points = LoyaltyProgramMaxPoints(coreModule.isLoggedIn() &&
              pointsLimit > 0 &&
              pointsBalance >= pointsLimit)
        // Texts and accessibility labels are filled only for a visible cell. A hidden model still
        // carries its isShown flag.
        if (points.isShown) {
            points.setContentDescription(
                  accessibilityHandler.getCallback().loyaltyCongratulationsPointsCell
            )
            points.setTitle(
                  stringResourceManager.getString("congratulations"))
            points.setTitleContentDescription(
                  accessibilityHandler.getCallback().loyaltyCongratulationsTitleLabel
            )
            points.setCongratulationsDescription(
                  stringResourceManager.getString(
                        "maximum_points_reached",
                        StringResourceParameter(
                              "points",
                              stringResourceManager.getString("points_plural")
                        )
                  )
            )
            points.setCongratulationsDescriptionContentDescription(
                  accessibilityHandler.getCallback().loyaltyCongratulationsMessageLabel
            )

        }
        // The model is posted whether or not it is shown, so the observer can hide the cell as
        // well as show it.
        _showMaxPointsCell.postValue(points)
    }

    /**
     * Builds the large loyalty card and then picks which card event to post from the program type.
     * If the user is not logged in, has no loyalty or has no rewards, the card is not shown and
     * none of the four card-style events is posted at all.
     */
    private fun initLoyaltyCardCell() {
        // All three conditions must hold for the card to be shown. A logged-in user without
        // rewards gets no card.
        val card = LoyaltyProgramCard(coreModule.isLoggedIn() && coreModule.hasLoyalty() && coreModule.hasRewards())
        if (card.isShown) {
            card.contentDescription = (
                  accessibilityHandler.getCallback().largeLoyaltyCardCell
            )
            card.useButtonContentDescription = (
                  accessibilityHandler.getCallback().largeLoyaltyCardPointsLabel
            )
            card.increasePointsTextSize = true
            card.alignRewardIconAndText = true
            card.showHideUsePointsButton = false
            card.increaseComponentHeight = true
            // Greeting text comes from Utils.getCurrentPartOfDay. The first name is added in the
            // separate usernameTest field, or left empty when there is no account.
            card.greetingMessage = Utils.getCurrentPartOfDay(stringResourceManager)
            card.usernameTest = (if (coreModule.getAccount() != null) "" + coreModule.getAccount()
                  .firstname else "")
            card.titleContentDescription = (
                  accessibilityHandler.getCallback().largeLoyaltyCardTitleLabel
            )
            // The barcode is enabled only for the menu loyalty program when either kiosk or POS
            // use is allowed. Any other program gets no barcode.
            card.barCodeImage = (if (coreModule.isMenuLoyaltyProgram
                  && (coreModule.allowForKiosk() || coreModule.allowForPos())
            ) true else false)
            card.points = coreModule.getPointsBalance()
            card.isRewardTierEnabled = coreModule.isRewardTierEnabled
            card.maxPoints = coreModule.getPointsLimit()
            // Surprise-and-delight is checked first, so that program type always gets its own cell
            // and the prepared card is never posted.
            if (coreModule.getProgramType() === ProgramType.SURPRISE_AND_DELIGHT) {
                _showSurpriseAndDelightCell.postValue(createSurpriseAndDelightCardData())
            } else if (coreModule.isMenuLoyaltyProgram && coreModule.getLoyaltyModule() != null ||
                  coreModule.getProgramType() === ProgramType.POINTS_UNLOCK_REDEEMABLE) {
                // This branch covers the menu loyalty program with a loyalty module present, or
                // the POINTS_UNLOCK_REDEEMABLE type, because && binds tighter than ||. Reward
                // tiers are fetched before the card is posted.
                coreModule.getLoyaltyModule().getRewardTiers({ response: RewardTiersResponse ->
                    coreModule.setRewardTierList(response.getRewardTiers())
                    // On success the tiers are stored in coreModule for other code and attached to
                    // the card. On a Volley error the card is posted without tiers, so the cell
                    // still appears.
                    card.rewardTiersList = response.getRewardTiers()
                    _showLoyaltyCardCell.postValue(card)
                }, { e: VolleyError? -> _showLoyaltyCardCell.postValue(card) })
            } else if (coreModule.getProgramType() === ProgramType.POINTS_BASED_REWARDS) {
                // Points-based and convert-to-currency programs post their own models. The card
                // built above is then discarded.
                _showPointsConvertToRewardsCell.postValue(createConvertPointsToRewards())
            } else if (coreModule.getProgramType() === ProgramType.CONVERT_TO_CURRENCY) {
                _showPointsConvertToCurrencyCell.postValue(createConvertPointsToCurrency())
            } else {
                // Any other program type posts the prepared card as-is, without reward tiers.
                _showLoyaltyCardCell.postValue(card)
            }
        }
    }

    /**
     * Builds the card for points-based rewards: greeting, balance, progress toward the conversion
     * threshold, and how many points remain until the base redeemable reward.
     */
    private fun createConvertPointsToRewards(): LoyaltyProgramPointsConvertToRewards {
        val rewards =
              LoyaltyProgramPointsConvertToRewards(true)
        val currentPartOfDay: String = Utils.getCurrentPartOfDay(stringResourceManager)
        val account: CustomerAccount? = coreModule.getAccount()
        // The first name falls back to an empty string when there is no account or the account has
        // no first name.
        val firstname: String =
              if (account == null) "" else account.firstname
                    ?: ""
        rewards.setGreetingMessage("$currentPartOfDay $firstname")
        rewards.setPoints(coreModule.getPointsBalance().toString())
        rewards.setOutOfPoints(
              stringResourceManager.getString(
                    "out_of_points",
                    StringResourceParameter(
                          "point_amount",
                          coreModule.getPointsConversionThreshold().toString()
                    )
              )
        )
        rewards.setImageUrl(coreModule.getBaseRedeemableImageUrl())
        // Progress is a percentage of the threshold, truncated to an integer. For example, a
        // balance of 30 with a threshold of 120 gives 30 * 100 / 120 = 25. A balance above the
        // threshold gives more than 100.
        rewards.setProgress(
              (coreModule.getPointsBalance() * 100.0f / coreModule.getPointsConversionThreshold())
                    .toInt()
        )
        // The remaining-points number is threshold minus balance. With 30 of 120 the description
        // says 90, and it can go negative once the balance passes the threshold.
        rewards.setDescription(
              stringResourceManager
                    .getString(
                          "points_away_to_earn_reward_desc",
                          StringResourceParameter(
                                "number",
                                (coreModule.getPointsConversionThreshold() - coreModule.getPointsBalance()).toString()
                          ),
                          StringResourceParameter(
                                "point_name",
                                stringResourceManager.getString("points_plural")
                          ),
                          StringResourceParameter(
                                "reward_name", coreModule.getBaseRedeemableName()
                          )
                    )
        )
        rewards.setRedeemableName(coreModule.getBaseRedeemableName())
        return rewards
    }

    /**
     * Builds the surprise-and-delight cell. It has no points data, only a greeting title and fixed
     * program texts from string resources.
     */
    private fun createSurpriseAndDelightCardData(): LoyaltyProgramSurpriseAndDelight {
        val delight = LoyaltyProgramSurpriseAndDelight(true)
        // The title joins the part-of-day greeting, a space and the account's first name, or only
        // the greeting and the space when there is no account.
        delight.setTitle(
              Utils.getCurrentPartOfDay(stringResourceManager) + " " + if (coreModule.getAccount() != null) "" + coreModule.getAccount().firstname else ""
        )
        delight.setDescription(
              stringResourceManager.getString("you_part_loyalty_program_sd")
        )
        delight.setProgramTitle(
              stringResourceManager.getString("advantage_offer_title"))
        delight.setProgramDesc(
              stringResourceManager.getString("advantage_offer_desc"))

        return delight
    }

    /**
     * Builds the convert-to-currency card: points toward the conversion threshold, the currency
     * amount that will be earned, and the banked credit balance already collected.
     */
    private fun createConvertPointsToCurrency(): LoyaltyProgramPointsToCurrencyCard {
        val card = LoyaltyProgramPointsToCurrencyCard(true)
        card.setTitle(
              Utils.getCurrentPartOfDay(stringResourceManager) + " " + if (coreModule.getAccount() != null) "" + coreModule.getAccount().firstname else ""
        )
        card.setOutOfPoints(
              stringResourceManager.getString(
                    "out_of_points",
                    StringResourceParameter(
                          "point_amount",
                          coreModule.getPointsConversionThreshold().toString()
                    )
              )
        )
        // Points away is threshold minus balance. For example, a balance of 40 with a threshold of
        // 100 says 60. The reward amount is formatted with the brand currency and the country's
        // currency settings.
        card.setDescription(
              stringResourceManager
                    .getString(
                          "points_away_desc",
                          StringResourceParameter(
                                "points_away",
                                (coreModule.getPointsConversionThreshold() - coreModule.getPointsBalance()).toString()
                          ),
                          StringResourceParameter(
                                "reward_currency",
                                CurrencyUtils.getFormattedLocalizedCurrency(
                                      coreModule.getCurrencyWillEarned(),
                                      coreModule.getBrand().getCurrency(),
                                      coreModule.getCountry().getCurrencySettings()
                                )
                          )
                    )
        )
        card.setCreditbalance(
              stringResourceManager.getString(
                    "credit_balance"
              )
        )
        // The credit shown is the banked currency balance, formatted the same way as the reward
        // amount.
        card.setCredit(
              CurrencyUtils.getFormattedLocalizedCurrency(
                    coreModule.getBankedCurrencyBalance(),
                    coreModule.getBrand().getCurrency(),
                    coreModule.getCountry().getCurrencySettings()
              )
        )
        card.setPoints(coreModule.getPointsBalance())
        // The threshold is truncated to an integer for use as the card's maximum points.
        card.setMaxPoints(coreModule.getPointsConversionThreshold().toInt())
        return card
    }

    /**
     * Builds the links cell with FAQ, terms and opt-out entries. It is created with isShown true,
     * so the configuration block below always runs.
     */
    private fun initLinksCell() {
        val links =
              LoyaltyProgramLinks(true)
        if (links.isShown) {
            links.contentDescription = (
                  accessibilityHandler.getCallback().loyaltyLinkCell
            )
            links.titleContentDescription = (
                  accessibilityHandler.getCallback().loyaltyLinkTitleLabel
            )
            links.faqText = (
                  stringResourceManager.getString("faq"))
            // Surprise-and-delight programs label the terms link as loyalty terms. All other
            // program types use the rewards terms label.
            links.termsText = (
                  if (coreModule.getProgramType() === ProgramType.SURPRISE_AND_DELIGHT) stringResourceManager.getString(
                        "loyalty_terms"
                  ) else stringResourceManager.getString("rewards_terms")
            )
            links.optOutText = (
                  stringResourceManager.getString("opt_out"))
            // The FAQ and terms links are visible only with loyalty enabled and a non-empty link.
            // Opt-out depends only on being logged in.
            links.faqVisibility = (
                  coreModule.hasLoyalty() && !TextUtils.isEmpty(
                        coreModule.getFaqLink()
                  )
            )
            links.termsVisibility = (
                  coreModule.hasLoyalty() && !TextUtils.isEmpty(coreModule.getTosLink())
            )
            links.optOutVisibility = coreModule.isLoggedIn()
            // The extra top margin is used only when all three link texts are empty. It looks at
            // the texts, not the visibility flags, so hidden links with non-empty text still give
            // a margin of 0.
            links.marginTop = (
                  if (TextUtils.isEmpty(links.faqText) && TextUtils.isEmpty(
                              links.optOutText
                        ) && TextUtils.isEmpty(links.termsText)
                  ) applicationContext.resources.getDimensionPixelOffset(R.dimen.margin_10) else 0
            )
        }
        _showLinksCell.postValue(links)
    }

    /**
     * Builds the use-points cell. It is shown only to logged-in users, but the model is posted in
     * every case.
     */
    private fun initUsePointsCell() {
        val points =
              LoyaltyProgramUsePoints(coreModule.isLoggedIn())
        if (points.isShown) {
            points.setContentDescription(
                  accessibilityHandler.getCallback().loyaltyUsePointsCell
            )
            points.setButtonUsePointsContentDescription(
                  accessibilityHandler.getCallback().loyaltyUsePointsButton
            )
            points.setTextPointsExpirationContentDescription(
                  accessibilityHandler
                        .getCallback()
                        .loyaltyExpirationPointsTitleLabel
            )
            // The button reads "use your points" for the menu loyalty program and "scan codes"
            // otherwise. This matches handleUsePoints, which opens points use or card scanning on
            // the same condition.
            val menuLoyaltyProgram = coreModule.isMenuLoyaltyProgram
            if (menuLoyaltyProgram) {
                points.setButtonUsePointsText(
                      stringResourceManager.getString(
                            "use_your_points",
                            StringResourceParameter(
                                  "points",
                                  stringResourceManager.getString("points_plural")
                            )
                      )
                )
            } else {
                points.setButtonUsePointsText(
                      stringResourceManager.getString("scan_codes"))
            }
            // Convert-to-currency and points-unlock-redeemable programs never show an expiration
            // line and both use the 24 margin.
            if (coreModule.getProgramType() === ProgramType.CONVERT_TO_CURRENCY) {
                points.setShowHidePointsExpirationText(false)
                points.setMarginTop(
                      applicationContext.resources.getDimensionPixelSize(R.dimen.margin_24))
            } else if (coreModule.getProgramType() === ProgramType.POINTS_UNLOCK_REDEEMABLE) {
                points.setShowHidePointsExpirationText(false)
                points.setMarginTop(
                      applicationContext.resources.getDimensionPixelSize(R.dimen.margin_24))
            } else {
                // The expiration text is built only when the snapshot from initData exists and has
                // a non-empty expiration date.
                if (customerAccountLoyalty != null && !TextUtils.isEmpty(
                              if (customerAccountLoyalty != null) customerAccountLoyalty!!.getPointsExpirationDate() else null
                        )
                ) {
                    // The stored date string is parsed, shifted by the brand's timezone offset and
                    // then formatted with slashes before it goes into the sentence.
                    points.setTextPointsExpiration(
                          stringResourceManager.getString(
                                "your_points_will_expire",
                                StringResourceParameter(
                                      "points",
                                      stringResourceManager.getString("points_plural")
                                ),
                                StringResourceParameter(
                                      "date",
                                      DateUtils.formatDateWithSlash(
                                            DateUtils.getDateWithTimezone(
                                                  coreModule.getBrand().getTimezone().offset,
                                                  DateUtils.stringToFullDate(
                                                        if (customerAccountLoyalty != null
                                                        ) customerAccountLoyalty!!.getPointsExpirationDate() else null
                                                  )
                                            )
                                      )
                                )
                          )
                    )
                }
                // Visibility uses the same test as the text above, so the line is shown exactly
                // when its text was set.
                points.setShowHidePointsExpirationText(
                      if (customerAccountLoyalty == null || TextUtils.isEmpty(
                                  if (customerAccountLoyalty != null
                                  ) customerAccountLoyalty!!.getPointsExpirationDate() else null
                            )
                      ) false else true
                )
                // The margin is 16 when an expiration line is shown and 20 when it is not. This
                // only applies to program types other than the two handled above.
                points.setMarginTop(
                      if (customerAccountLoyalty != null && !TextUtils.isEmpty(
                                  if (customerAccountLoyalty != null
                                  ) customerAccountLoyalty!!.getPointsExpirationDate() else null
                            )
                      ) applicationContext.resources.getDimensionPixelSize(R.dimen.margin_16) else applicationContext.resources.getDimensionPixelSize(
                            R.dimen.margin_20
                      )
                )
            }
        }
        // Posted for logged-out users too, with isShown false, so the observer can hide the cell.
        _usePintsCell.postValue(points)
    }

    /**
     * Builds the program description header: up to three optional heading and paragraph pairs,
     * plus a title that changes with the login state. The cell is always marked as shown.
     */
    private fun initLoyaltyProgramDescriptionCell() {
        val description =
              LoyaltyProgramDescription(true)
        description.contentDescription = (
              accessibilityHandler.getCallback().loyaltyProgramHeaderCell
        )
        description.titleContentDescription = (
              accessibilityHandler
                    .getCallback()
                    .loyaltyProgramHeaderTitleLabel
        )
        description.descContentDescription = (
              accessibilityHandler
                    .getCallback()
                    .loyaltyProgramHeaderMessageLabel
        )
        // A heading counts as present only if it is non-empty and longer than two characters. For
        // example, "Go" (2) hides the first pair and "Earn" (4) shows it.
        description.smallHeadingReward1Visibility = (
              (!TextUtils.isEmpty(
                    stringResourceManager.getString(
                          "loyalty_program_desc_heading1"
                    )
              )
                    && stringResourceManager
                    .getString("loyalty_program_desc_heading1").length > 2)
        )
        // The paragraph is filled only when its heading is visible. The paragraph text itself is
        // never checked for emptiness.
        if (description.smallHeadingReward1Visibility) {
            description.smallHeadingRewardView1Title = (
                  stringResourceManager.getString(
                        "loyalty_program_desc_heading1"
                  )
            )
            description.smallHeadingRewardView1Description = (
                  stringResourceManager.getString(
                        "loyalty_program_desc_paragraph1"
                  )
            )
        }
        description.smallHeadingReward2Visibility = (
              (!TextUtils.isEmpty(
                    stringResourceManager.getString(
                          "loyalty_program_desc_heading2"
                    )
              )
                    && stringResourceManager
                    .getString("loyalty_program_desc_heading2").length > 2)
        )
        if (description.smallHeadingReward2Visibility) {
            description.smallHeadingRewardView2Title = (
                  stringResourceManager.getString(
                        "loyalty_program_desc_heading2"
                  )
            )
            description.smallHeadingRewardView2Description = (
                  stringResourceManager.getString(
                        "loyalty_program_desc_paragraph2"
                  )
            )
        }
        // Written in inverted form, this uses the same rule as headings 1 and 2: the heading is
        // hidden when it is empty or has two characters or fewer.
        description.smallHeadingReward3Visibility = (
              if (TextUtils.isEmpty(
                          stringResourceManager.getString(
                                "loyalty_program_desc_heading3"
                          )
                    )
                    || stringResourceManager
                          .getString("loyalty_program_desc_heading3").length <= 2
              ) false else true
        )
        if (description.smallHeadingReward3Visibility) {
            description.smallHeadingRewardView3Title = (
                  stringResourceManager.getString(
                        "loyalty_program_desc_heading3"
                  )
            )
            description.smallHeadingRewardView3Description = (
                  stringResourceManager.getString(
                        "loyalty_program_desc_paragraph3"
                  )
            )
        }
        // Logged-in users see the program title with no top margin. Logged-out users see the join
        // prompt as the title with a 15 margin. The description text is the same in both cases.
        if (coreModule.isLoggedIn()) {
            description.loyaltyProgramTitle = (
                  stringResourceManager.getString("loyalty_program_title")
            )
            description.loyaltyProgramDescription = (
                  stringResourceManager.getString("loyalty_program_desc")
            )
            description.marginTop = 0
        } else {
            description.loyaltyProgramTitle = (
                  stringResourceManager.getString(
                        "join_start_earning"
                  )
            )
            description.loyaltyProgramDescription = (
                  stringResourceManager.getString("loyalty_program_desc")
            )
            description.marginTop = (
                  applicationContext.resources.getDimensionPixelSize(R.dimen.margin_15)
            )
        }
        _descriptionCell.postValue(description)
    }

    /**
     * Builds the sign-in cell with Facebook and email buttons. It is shown only when the user is
     * not logged in.
     */
    private fun initUserAuthCell() {
        val auth =
              LoyaltyProgramAuth(!coreModule.isLoggedIn())
        auth.contentDescription = (
              accessibilityHandler.getCallback().loyaltyLinkCell
        )
        auth.facebookButtonTitle = (
              stringResourceManager.getString("continue_with_facebook")
        )
        auth.emailButtonTitle = (
              stringResourceManager.getString("continue_with_email")
        )
        // The terms-of-service text is enabled when there is no brand or the brand's opt-in type
        // is anything other than GDPR.
        auth.termsOfServiceText = (
              coreModule.getBrand() == null
                    || coreModule.getBrand().getOptinType() !== OptinType.GDPR)
        _authCell.postValue(auth)
    }

    /**
     * Last step of the social-login chain. Without rewards the login finishes at once. With
     * rewards the loyalty data is fetched first, and the login finishes after that.
     */
    private fun handleLoyaltyAndPaymentMethodsResponse() {
        if (!coreModule.hasRewards()) {
            _finishSocialLogin.call()
        } else {
            callCustomerAccountLoyalty()
        }
    }

    /**
     * finishSocialLogin fires on both success and error, so a failed loyalty request does not keep
     * the login from completing.
     */
    private fun callCustomerAccountLoyalty() {
        coreModule.getCustomerAccountLoyalty(Preferences.getUserId(applicationContext),
              { response: GetCustomerAccountLoyaltyResponse? -> _finishSocialLogin.call() },
              { e: VolleyError? -> _finishSocialLogin.call() })
    }

    /**
     * Runs after a Facebook login. It reports the account's email and push opt-in statuses, then
     * loads payment methods, delivery addresses and vehicles one after another before the final
     * loyalty step.
     */
    fun onFacebookUserLogin() {
        // Declared as a non-null CustomerAccount, so this expects coreModule to already hold the
        // logged-in account.
        val account: CustomerAccount = coreModule.getAccount()
        optInCallback.onEmailOptIn(account.optinStatusEmail)
        optInCallback.onPushNotificationOptIn(account.optinStatusPushNotifications)
        // Each request starts only from the previous one's success callback. Any error jumps
        // straight to handleLoyaltyAndPaymentMethodsResponse. For example, a payment-methods
        // failure skips addresses and vehicles, so whichever callback runs, the chain reaches the
        // final step once.
        coreModule.getPaymentMethodsAsync(Preferences.getUserId(applicationContext),
              { response: GetPaymentMethodResponse? ->
                  coreModule.getCustomerDeliveryAddressesAsync(
                        Preferences.getUserId(applicationContext),
                        { response: GetCustomerDeliveryAddressesResponse? ->
                            coreModule.getCustomerAccountVehicleAsync(
                                  Preferences.getUserId(applicationContext),
                                  { response: GetCustomerAccountVehicleResponse? -> handleLoyaltyAndPaymentMethodsResponse() },
                                  { e: VolleyError? -> handleLoyaltyAndPaymentMethodsResponse() })
                        },
                        { e: VolleyError? -> handleLoyaltyAndPaymentMethodsResponse() })
              },
              { e: VolleyError? -> handleLoyaltyAndPaymentMethodsResponse() })
    }

    /**
     * Logs a view-rewards event with the home tab as source page and use-points as link location,
     * then routes by program type.
     */
    fun handleUsePoints() {
        analyticsCallback.logEventData(
              EventData.Builder(RewardsType.VIEW_REWARDS)
                    .addCustomAttribute(
                          applicationContext.resources
                                .getString(AnalyticsCustomAttributes.SOURCE_PAGE),
                          applicationContext.resources.getString(R.string.analytics_home_tab)
                    )
                    .addCustomAttribute(
                          applicationContext.resources
                                .getString(AnalyticsCustomAttributes.LINK_LOCATION),
                          LinkLocations.CLICK_ON_USE_POINTS.value(applicationContext)
                    )
                    .build()
        )
        // The menu loyalty program opens points use. Any other program opens loyalty card
        // scanning.
        if (coreModule.isMenuLoyaltyProgram) {
            _onUsePoints.call()
        } else {
            _goToScanLoyaltyCard.call()
        }
    }

    /**
     * Logs the terms click and then posts the terms link, normalized by checkUrl. It may post null
     * when no terms link is configured.
     */
    fun handleOnRewardsTermsClicked() {
        analyticsCallback.logEventData(
              EventData.Builder(RewardsType.VIEW_REWARDS_TERMS)
                    .addCustomAttribute(
                          applicationContext.resources
                                .getString(AnalyticsCustomAttributes.SOURCE_PAGE),
                          applicationContext.resources.getString(R.string.analytics_home_tab)
                    )
                    .addCustomAttribute(
                          applicationContext.resources
                                .getString(AnalyticsCustomAttributes.LINK_LOCATION),
                          LinkLocations.CLICK_ON_REWARDS_TERMS.value(applicationContext)
                    )
                    .build()
        )
        _onRewardsTermsClicked.postValue(checkUrl(coreModule.getTosLink()))
    }

    /**
     * Same pattern as the terms handler, using the FAQ event type, the FAQ link location and the
     * FAQ link.
     */
    fun handleOnFaqClicked() {
        analyticsCallback.logEventData(
              EventData.Builder(RewardsType.VIEW_FAQ)
                    .addCustomAttribute(
                          applicationContext.resources
                                .getString(AnalyticsCustomAttributes.SOURCE_PAGE),
                          applicationContext.resources.getString(R.string.analytics_home_tab)
                    )
                    .addCustomAttribute(
                          applicationContext.resources
                                .getString(AnalyticsCustomAttributes.LINK_LOCATION),
                          LinkLocations.CLICK_ON_FAQ.value(applicationContext)
                    )
                    .build()
        )
        _onFaqClicked.postValue(checkUrl(coreModule.getFaqLink()))
    }

    /**
     * Does nothing at all, neither the analytics event nor the opt-out event, unless the
     * configured legal settings include a GDPR entry.
     */
    fun handleOnOptOutClicked() {
        if (getLegalSettingsForGDPR() != null) {
            analyticsCallback.logEventData(
                  EventData.Builder(
                        RewardsType.VIEW_OPT_OUT
                  )
                        .addCustomAttribute(
                              applicationContext.resources
                                    .getString(AnalyticsCustomAttributes.SOURCE_PAGE),
                              applicationContext.resources.getString(R.string.analytics_home_tab)
                        )
                        .addCustomAttribute(
                              applicationContext.resources
                                    .getString(AnalyticsCustomAttributes.LINK_LOCATION),
                              LinkLocations.CLICK_ON_OPT_OUT.value(applicationContext)
                        )
                        .build()
            )
            _onOptOutClicked.call()
        }
    }

    /**
     * Logs a view-rewards event like handleUsePoints, but with the rewards link location, and then
     * fires the barcode event.
     */
    fun handleOnBarcodeClicked() {
        analyticsCallback.logEventData(
              EventData.Builder(RewardsType.VIEW_REWARDS)
                    .addCustomAttribute(
                          applicationContext.resources
                                .getString(AnalyticsCustomAttributes.SOURCE_PAGE),
                          applicationContext.resources.getString(R.string.analytics_home_tab)
                    )
                    .addCustomAttribute(
                          applicationContext.resources
                                .getString(AnalyticsCustomAttributes.LINK_LOCATION),
                          LinkLocations.CLICK_ON_REWARDS.value(applicationContext)
                    )
                    .build()
        )
        _onBarcodeClicked.call()
    }

    private fun checkUrl(tmpUrl: String?): String? {
        return if (tmpUrl == null) null else if (!tmpUrl.startsWith("http")) "http://$tmpUrl" else tmpUrl
    }

    /**
     * Returns the first GDPR entry from the app's legal settings, or null when there are none.
     */
    private fun getLegalSettingsForGDPR(): LegalSettings? {
        val legalSettings: List<LegalSettings?>? = ConfigUtils.getLegalSettings(applicationContext)
        // Covers both a null list and an empty list, which makes the !! on the loop below hold.
        if (CollectionUtils.isEmpty(legalSettings)) {
            return null
        }

        // Null entries are skipped, and the first GDPR match wins even if later entries are also
        // GDPR.
        for (settings in legalSettings!!) {
            if (settings != null && settings.type == LegalSettings.Type.GDPR) {
                return settings
            }
        }
        return null
    }

    /**
     * Only an OK result for REQUEST_AUTH triggers a refresh. The loyalty data is reloaded and
     * the screen rebuilt through initData on both success and failure.
     */
    fun handleOnActivityResult(requestCode: Int, resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == BaseActivity.REQUEST_AUTH) {
                // initData runs only after this request completes on either path, so the screen is
                // rebuilt after the loyalty fetch has finished.
                coreModule.getCustomerAccountLoyalty(Preferences.getUserId(applicationContext),
                      { response: GetCustomerAccountLoyaltyResponse? -> initData() },
                      { e: VolleyError? -> initData() })
            }
        }
    }

    /**
     * Builds the use-credit button. It is shown only for convert-to-currency programs with a
     * logged-in user and a banked balance above 0.0. For example, a balance of 0.0 hides it and
     * 0.01 shows it.
     */
    private fun initUseCreditButton() {
        val credit =
              LoyaltyProgramUseCredit(
                    coreModule.getProgramType() === ProgramType.CONVERT_TO_CURRENCY &&
                          coreModule.isLoggedIn() &&
                          coreModule.getBankedCurrencyBalance() > 0.0)
        // The button text is set even when the button is hidden, and the model is always posted so
        // the observer can update its visibility.
        credit.setButtonText(
              stringResourceManager.getString("use_credits")
        )
        _showUseCreditButton.postValue(credit)
    }

    /**
     * Fires the event that opens the use-credit overlay and carries no data.
     */
    fun handleClickOnUseCreditButton() {
        _goToUseCreditOverlay.call()
    }

    companion object {
        const val MIN_CHARACTERS = 2
    }
}
