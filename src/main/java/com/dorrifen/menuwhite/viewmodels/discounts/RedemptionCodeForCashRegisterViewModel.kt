/*
 * The screen calls the methods in a set order. onAttach copies the screen arguments into fields,
 * and onCreate, hasImage and requestCode read only those fields. Calling onAttach later, or not at
 * all, leaves no discount and no credit. onCreate posts the texts, then shows a code from one of
 * three sources: a response handed in, the stored active code for the same credit or discount, or
 * a fresh redemption. showCode saves every code it shows as the active one, and getActiveCode
 * reads that record back on a later visit.
 */
package com.dorrifen.menuwhite.viewmodels.discounts

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.volley.Response
import com.android.volley.VolleyError
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.utils.CurrencyUtils
import com.dorrifen.sdk.models.Discount
import com.dorrifen.sdk.models.DiscountType
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.DiscountRedeemRequestBody
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.PostRedemptionPunchPromotionBody
import com.dorrifen.sdk.modules.modulesmodels.comresponses.DiscountRedeemResponse
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter
import com.dorrifen.sdk.utils.DateUtils
import com.dorrifen.sdk.utils.Preferences

/**
 * Shows the code a reward, offer or credit was redeemed for (handed in, or redeemed here), to be
 * scanned at the cash register before it expires. The code is also kept as the active one, so the
 * rewards tab can show its banner until then.
 */
class RedemptionCodeForCashRegisterViewModel(
    application: Application,
    private val resources: StringResourceManager,
    private val coreModule: MenuCoreModule
) : AndroidViewModel(application) {

    /**
     * These are the argument keys onAttach reads. TAG only labels log lines.
     */
    companion object {
        const val BUNDLE_DISCOUNT_OBJECT = "bundle_discount_object"
        const val BUNDLE_DISCOUNT_REDEEM_OBJECT = "bundle_discount_redeem_object"
        const val BUNDLE_CREDIT_AMOUNT = "bundle_credit_amount"
        const val BUNDLE_USE_CREDIT = "bundle_use_credit"
        const val BUNDLE_IS_FROM_CREATE_ORDER = "bundle_is_from_create_order"
        private const val TAG = "RedemptionCodeViewModel"
    }

    /**
     * These keep their last value, so a recreated screen that observes again gets the texts, code
     * and timer back without another request.
     */
    private val _noImage = MutableLiveData<Boolean>()
    val noImage: LiveData<Boolean> = _noImage

    private val _title = MutableLiveData<String>()
    val title: LiveData<String> = _title

    private val _timerDesc = MutableLiveData<String>()
    val timerDesc: LiveData<String> = _timerDesc

    private val _scanInstructionsMessage = MutableLiveData<String>()
    val scanInstructionsMessage: LiveData<String> = _scanInstructionsMessage

    private val _cancelButtonVisible = MutableLiveData<Int>()
    val cancelButtonVisible: LiveData<Int> = _cancelButtonVisible

    private val _redemptionCode = MutableLiveData<String?>()
    val redemptionCode: LiveData<String?> = _redemptionCode

    /**
     * This is the milliseconds left at the moment of posting; the countdown itself runs in the
     * screen.
     */
    private val _timer = MutableLiveData<Long>()
    val timer: LiveData<Long> = _timer

    private val _couponImage = MutableLiveData<String?>()
    val couponImage: LiveData<String?> = _couponImage

    private val _hideProgressbar = SingleLiveEvent<Unit>()
    val hideProgressbar: LiveData<Unit> = _hideProgressbar

    private val _onError = SingleLiveEvent<VolleyError>()
    val onError: LiveData<VolleyError> = _onError

    /**
     * Filled by onAttach. redeemResponse is also replaced when a fresh redemption succeeds.
     */
    private var discount: Discount? = null
    private var redeemResponse: DiscountRedeemResponse? = null
    private var creditAmount: Double = 0.0
    private var isUseCredit = false
    private var isFromCreateOrder = false

    /**
     * A null bundle returns at once and keeps the earlier values. Missing keys give null, 0.0 or
     * false.
     */
    fun onAttach(arguments: Bundle?) {
        arguments ?: return
        discount = getParcelable(arguments, BUNDLE_DISCOUNT_OBJECT, Discount::class.java)
        redeemResponse = getParcelable(arguments, BUNDLE_DISCOUNT_REDEEM_OBJECT, DiscountRedeemResponse::class.java)
        creditAmount = arguments.getDouble(BUNDLE_CREDIT_AMOUNT, 0.0)
        isUseCredit = arguments.getBoolean(BUNDLE_USE_CREDIT, false)
        isFromCreateOrder = arguments.getBoolean(BUNDLE_IS_FROM_CREATE_ORDER, false)
    }

    fun onCreate() {
        // Credit shows its formatted amount in the title. Otherwise the discount name is used, or
        // "" when there is no discount.
        _title.postValue(
            if (isUseCredit) {
                resources.getString(
                    "use_credit_active",
                    StringResourceParameter("credit_amount", getFormattedCreditAmount())
                )
            } else {
                discount?.name ?: ""
            }
        )
        _timerDesc.postValue(resources.getString("redemption_code_expires_in"))
        // Any cardCodeType other than "barcode" selects the QR code wording.
        _scanInstructionsMessage.postValue(
            resources.getString(
                "scan_code_cash_register_desc",
                StringResourceParameter(
                    "loyaltyCard_type",
                    resources.getString(if (coreModule.cardCodeType == "barcode") "code_type_barcode" else "code_type_qrcode")
                )
            )
        )
        // Cancelling only makes sense for a code the user asked for; a code handed out while an
        // order was created stays on screen until it is closed.
        _cancelButtonVisible.postValue(if (isFromCreateOrder) View.GONE else View.VISIBLE)

        // A handed-in response wins over a stored one. For example, opening a discount again from
        // the rewards tab banner finds its stored code, and no new redemption is made.
        val response = redeemResponse ?: getActiveCode()
        if (response != null) {
            showCode(response)
        } else {
            requestCode()
        }
    }

    /**
     * Without a code handed in, one is redeemed here: credit and punch card discounts through the
     * loyalty redemption, other discounts through the discount's own redemption, at the current
     * venue when there is one. The redemption spends points, so the loyalty account is loaded
     * again; a refusal is shown to the user.
     */
    private fun requestCode() {
        // This is null without a current venue, and the request body then carries null.
        val venueId = coreModule.currentVenue?.id
        val onSuccess = Response.Listener<DiscountRedeemResponse> { response ->
            redeemResponse = response
            showCode(response)
            // The user id comes from Preferences. A failed reload is only logged and does not
            // affect the code already shown.
            coreModule.getCustomerAccountLoyalty(Preferences.getUserId(getApplication<Application>()), {}, { error ->
                Log.w(TAG, "Loyalty balance could not be loaded", error)
            })
        }
        // The progress bar is hidden before the error is posted, so the screen can present the
        // error over a settled view.
        val onError = Response.ErrorListener { error ->
            Log.w(TAG, "Redemption code could not be loaded", error)
            _hideProgressbar.postValue(Unit)
            _onError.postValue(error)
        }
        val currentDiscount = discount
        // Credit is checked first, so it needs no discount. With neither credit nor a discount,
        // only the progress bar is hidden: no code and no error appear.
        when {
            isUseCredit -> coreModule.postRedeemPunchPromotion(
                PostRedemptionPunchPromotionBody(venueId, creditAmount, null, null), onSuccess, onError
            )
            currentDiscount == null -> _hideProgressbar.postValue(Unit)
            // For punch programs the discount's type goes as an Int alongside its id, with no
            // amount. Other programs use the discount's own redemption and send the venue id as a
            // Long.
            coreModule.isPunchLoyaltyProgram -> coreModule.postRedeemPunchPromotion(
                PostRedemptionPunchPromotionBody(venueId, null, currentDiscount.type?.toInt(), currentDiscount.id),
                onSuccess, onError
            )
            else -> coreModule.postDiscountRedeem(
                DiscountRedeemRequestBody(venueId?.toLong()), currentDiscount.id, onSuccess, onError
            )
        }
    }

    private fun showCode(response: DiscountRedeemResponse) {
        saveActiveRedemptionCode(response)
        // The code is posted even when it is null, so the screen must cope with a missing code.
        _redemptionCode.postValue(response.redemptionCode)
        // Without an expiry the timer is not posted and keeps any earlier value.
        response.expiringAt?.let { expiringAt ->
            // The countdown runs from now to the expiry; an expired code shows 00:00.
            val millisRemaining = expiringAt.time - DateUtils.getCurrentUTCTimeInMillis().time
            // For example, an expiry 90 s ahead gives 90000. One 60 s past gives -60000, which is
            // posted as 0.
            _timer.postValue(if (millisRemaining > 0) millisRemaining else 0L)
        }
        _hideProgressbar.postValue(Unit)
    }

    /**
     * The code still active for this credit or discount (opened again from the rewards tab
     * banner), so it is shown again instead of redeeming anew.
     */
    private fun getActiveCode(): DiscountRedeemResponse? {
        val context = getApplication<Application>()
        // When no active code is recorded, nothing else is read from Preferences.
        if (!coreModule.hasActiveRewardOrCashRedemptionCode()) return null
        // The reward and offer types both count as not credit here.
        val isCreditCode = Preferences.isActiveRedemptionCodeForDiscount(context) == Preferences.REDEMPTION_CODE_CREDIT
        // For example, suppose a discount of id 42 is opened while the stored type is offer and
        // the stored discount is 42: the codes match. A stored credit code never matches a
        // discount.
        val isSame = if (isUseCredit) isCreditCode else !isCreditCode && Preferences.getActiveDiscount(context)?.id == discount?.id
        // Every kind of code is stored under the credit key by saveActiveRedemptionCode, so it is
        // read from there for discounts too.
        return if (isSame) Preferences.getActiveCreditRedemptionCode(context) else null
    }

    /**
     * Credit has no picture; a discount shows its original image when it has one.
     */
    fun hasImage(): Boolean {
        // This uses isNullOrEmpty, so a blank address also counts as no image.
        val imageUrl = if (isUseCredit) null else discount?.image?.original
        val hasImage = !imageUrl.isNullOrEmpty()
        _noImage.postValue(!hasImage)
        if (hasImage) {
            // Only set when there is an image, so an earlier address is left in place otherwise.
            _couponImage.postValue(imageUrl)
        }
        return hasImage
    }

    /**
     * The type follows Preferences: 1 reward, 2 offer, 3 credit.
     */
    private fun saveActiveRedemptionCode(response: DiscountRedeemResponse) {
        val context = getApplication<Application>()
        // The response is stored under one key for every type. The extra values below are what
        // getActiveCode compares against later.
        Preferences.saveActiveCreditRedemptionCode(context, response)
        if (isUseCredit) {
            Preferences.saveActiveRedemptionCodeType(context, Preferences.REDEMPTION_CODE_CREDIT)
            Preferences.saveActiveCreditAmount(context, creditAmount)
        } else {
            // With no discount, null is not REWARD, so the offer type is saved and no discount is
            // stored.
            Preferences.saveActiveRedemptionCodeType(
                context,
                if (discount?.type == DiscountType.REWARD) Preferences.REDEMPTION_CODE_REWARD else Preferences.REDEMPTION_CODE_OFFER
            )
            discount?.let { Preferences.saveActiveDiscount(context, it) }
        }
    }

    private fun getFormattedCreditAmount(): String {
        // The amount is formatted in the brand's currency using the country's currency settings.
        return CurrencyUtils.getFormattedLocalizedCurrency(
            creditAmount,
            coreModule.brand.currency,
            coreModule.country.currencySettings
        )
    }

    private fun <T : Parcelable> getParcelable(arguments: Bundle, key: String, clazz: Class<T>): T? {
        // From API 33 the typed lookup is used. Older releases read an untyped value and check it
        // with isInstance, so a value of another type gives null rather than a ClassCastException.
        return if (Build.VERSION.SDK_INT >= 33) {
            arguments.getParcelable(key, clazz)
        } else {
            @Suppress("DEPRECATION")
            arguments.getParcelable<Parcelable>(key)?.let { if (clazz.isInstance(it)) clazz.cast(it) else null }
        }
    }
}
