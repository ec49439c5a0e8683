/*
 * Builds the spend-credit screen's texts, icons and visibility flags in one pass of initData. A
 * tap on one of the three places then leads to exactly one outcome: that place's start event, a
 * no-credit popup, an empty-cart popup or a warning dialog. Balance, cart and login are read from
 * MenuCoreModule on every call and nothing is cached here, so a change between initData and a tap
 * is seen by the tap checks. Each backing field is private and mutable, and only its read-only
 * LiveData twin is exposed. Localised text comes from StringResourceManager by key, some with
 * named parameters filled in.
 */
package com.dorrifen.menuwhite.viewmodels.usecredit

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.data.DialogData
import com.dorrifen.menuwhite.utils.CurrencyUtils
import com.dorrifen.sdk.models.items.DiscountItem
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter

/**
 * Posts the texts and icons of the places where banked credit can be spent (mobile order, kiosk,
 * cash register) and decides, on a choice, whether it can go ahead or which popup explains why not.
 */
class UseCreditsViewModel(
    private val resources: StringResourceManager,
    private val coreModule: MenuCoreModule
) : ViewModel() {

    /**
     * Screen title; initData fills it with the banked balance already formatted as currency.
     */
    private val _titleText = SingleLiveEvent<String>()
    val titleText: LiveData<String> = _titleText

    private val _useInMobileAppButtonStyle = SingleLiveEvent<Int>()
    val useInMobileAppButtonStyle: LiveData<Int> = _useInMobileAppButtonStyle

    /**
     * One flag per place, each set once in initData from the core module's configuration.
     */
    private val _showUseInMobileApp = SingleLiveEvent<Boolean>()
    val showUseInMobileApp: LiveData<Boolean> = _showUseInMobileApp

    private val _showUseAtKiosk = SingleLiveEvent<Boolean>()
    val showUseAtKiosk: LiveData<Boolean> = _showUseAtKiosk

    private val _showUseAtCashRegister = SingleLiveEvent<Boolean>()
    val showUseAtCashRegister: LiveData<Boolean> = _showUseAtCashRegister

    private val _useInMobileAppTitle = SingleLiveEvent<String?>()
    val useInMobileAppTitle: LiveData<String?> = _useInMobileAppTitle

    private val _useInMobileAppDesc = SingleLiveEvent<String>()
    val useInMobileAppDesc: LiveData<String> = _useInMobileAppDesc

    private val _useInMobileAppIcon = SingleLiveEvent<Int>()
    val useInMobileAppIcon: LiveData<Int> = _useInMobileAppIcon

    private val _useAtKioskTitle = SingleLiveEvent<String>()
    val useAtKioskTitle: LiveData<String> = _useAtKioskTitle

    private val _useAtKioskDesc = SingleLiveEvent<String>()
    val useAtKioskDesc: LiveData<String> = _useAtKioskDesc

    private val _useAtKioskIcon = SingleLiveEvent<Int>()
    val useAtKioskIcon: LiveData<Int> = _useAtKioskIcon

    private val _useAtCashRegisterTitle = SingleLiveEvent<String>()
    val useAtCashRegisterTitle: LiveData<String> = _useAtCashRegisterTitle

    private val _useAtCashRegisterDesc = SingleLiveEvent<String>()
    val useAtCashRegisterDesc: LiveData<String> = _useAtCashRegisterDesc

    private val _useAtCashRegisterIcon = SingleLiveEvent<Int>()
    val useAtCashRegisterIcon: LiveData<Int> = _useAtCashRegisterIcon

    /**
     * Start events, posted by the click handlers only after every check for that place has passed.
     */
    private val _onStartUseAtKiosk = SingleLiveEvent<Unit>()
    val onStartUseAtKiosk: LiveData<Unit> = _onStartUseAtKiosk

    private val _onStartUseAtMobileApp = SingleLiveEvent<Unit>()
    val onStartUseAtMobileApp: LiveData<Unit> = _onStartUseAtMobileApp

    private val _onStartUseAtCashRegister = SingleLiveEvent<Unit>()
    val onStartUseAtCashRegister: LiveData<Unit> = _onStartUseAtCashRegister

    /**
     * Popups for refusals; the no-credit one can come from any of the three click handlers.
     */
    private val _onStartEmptyPopup = SingleLiveEvent<Unit>()
    val onStartEmptyPopup: LiveData<Unit> = _onStartEmptyPopup

    private val _onStartNoCreditPopup = SingleLiveEvent<Unit>()
    val onStartNoCreditPopup: LiveData<Unit> = _onStartNoCreditPopup

    /**
     * Title and message of a warning, filled from string keys by the mobile-app and cash-register
     * handlers.
     */
    private val _showWarningDialog = SingleLiveEvent<DialogData>()
    val showWarningDialog: LiveData<DialogData> = _showWarningDialog

    /**
     * None of these fields holds a value until this runs; calling it again posts every value
     * afresh from the current module state.
     */
    fun initData() {
        // The balance is formatted first and passed in as the credit_balance parameter of the
        // how_to_use_credit text.
        _titleText.postValue(
            resources.getString(
                "how_to_use_credit",
                StringResourceParameter("credit_balance", getFormattedCreditBalance())
            )
        )

        // Mobile ordering needs at least one order type of the brand; kiosk and cash register
        // follow the loyalty program's settings.
        _showUseInMobileApp.postValue(!coreModule.brandOrderTypes.isNullOrEmpty())
        _showUseAtKiosk.postValue(coreModule.allowForKiosk())
        _showUseAtCashRegister.postValue(coreModule.allowForPos())

        _useInMobileAppButtonStyle.postValue(1)
        _useInMobileAppTitle.postValue(resources.getString("use_in_mobile_app"))
        _useInMobileAppDesc.postValue(resources.getString("use_credit_in_mobile_app_desc"))
        // Icons are theme attribute ids; the overlay resolves them against its theme.
        _useInMobileAppIcon.postValue(R.attr.iconMobilePayment)

        _useAtKioskTitle.postValue(resources.getString("use_discount_on_kiosk_title"))
        // The kiosk description always names the barcode type, whatever cardCodeType holds.
        _useAtKioskDesc.postValue(
            resources.getString(
                "use_credit_kiosk_desc",
                StringResourceParameter("loyaltyCard_type", resources.getString("code_type_barcode"))
            )
        )
        _useAtKioskIcon.postValue(R.attr.iconKioskCoupon)

        _useAtCashRegisterTitle.postValue(resources.getString("use_at_cash_register"))
        // Only the exact value "barcode" picks the barcode wording; any other value, null
        // included, gets the QR code wording.
        _useAtCashRegisterDesc.postValue(
            resources.getString(
                "use_credit_cash_register_desc",
                StringResourceParameter(
                    "loyaltyCard_type",
                    resources.getString(if (coreModule.cardCodeType == "barcode") "code_type_barcode" else "code_type_qrcode")
                )
            )
        )
        _useAtCashRegisterIcon.postValue(R.attr.iconOfflineCoupon)
    }

    /**
     * Credit is spent on an order only when there is credit, no reward or offer already sits in
     * the cart, and the cart is not empty.
     */
    fun clickOnUseInMobileApp() {
        // The checks run in this order and the first failing one decides; for example, a
        // logged-out user with an empty cart gets the no-credit popup, not the empty-cart one.
        when {
            !hasCredit() -> _onStartNoCreditPopup.call()
            hasDiscountInCart() -> _showWarningDialog.postValue(
                DialogData(
                    resources.getString("offer_already_added_dialog_title"),
                    resources.getString("offer_or_reward_already_added_dialog_message")
                )
            )
            coreModule.isCartEmpty -> _onStartEmptyPopup.call()
            else -> _onStartUseAtMobileApp.call()
        }
    }

    /**
     * The kiosk needs only credit; the cart and any active code are not checked here.
     */
    fun clickOnUseAtKiosk() {
        if (hasCredit()) {
            _onStartUseAtKiosk.call()
        } else {
            _onStartNoCreditPopup.call()
        }
    }

    /**
     * A code already waiting at the cash register has to be used or expire before a new one is
     * asked for.
     */
    fun clickOnUseAtCashRegister() {
        // Missing credit is checked before an active code, so only a user with credit is told
        // about the pending code.
        when {
            !hasCredit() -> _onStartNoCreditPopup.call()
            coreModule.hasActiveRewardOrCashRedemptionCode() -> _showWarningDialog.postValue(
                DialogData(
                    resources.getString("active_code_dialog_title"),
                    resources.getString("active_code_dialog_message")
                )
            )
            else -> _onStartUseAtCashRegister.call()
        }
    }

    /**
     * False when logged out, whatever the balance; a balance of 0 or below also counts as no
     * credit.
     */
    private fun hasCredit(): Boolean {
        return coreModule.isLoggedIn && coreModule.bankedCurrencyBalance > 0
    }

    private fun hasDiscountInCart(): Boolean {
        // A null cart counts as holding no discount, because null == true is false.
        return coreModule.cart?.any { it is DiscountItem } == true
    }

    /**
     * Uses the brand's currency together with the country's currency settings, so the same balance
     * can read differently per country.
     */
    private fun getFormattedCreditBalance(): String {
        return CurrencyUtils.getFormattedLocalizedCurrency(
            coreModule.bankedCurrencyBalance,
            coreModule.brand.currency,
            coreModule.country.currencySettings
        )
    }
}
