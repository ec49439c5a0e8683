/*
 * Supplies the gift card details screen. onCreate reads the card id from the fragment arguments,
 * posts it, and asks the core module for that card through callbacks. The success callback posts
 * the formatted balance, the number paired with the scan code type, and a spaced number; the
 * failure callback posts the VolleyError. The add-funds URL, image and localized texts are posted
 * without waiting for that request, so they may arrive before the card data. onClickDelete signals
 * gcDeleted only on success and ignores failures.
 */
package com.dorrifen.menuwhite.viewmodels.giftcards

import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.android.volley.VolleyError
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.fragments.giftcards.GiftCardDetailsFragment
import com.dorrifen.menuwhite.utils.CurrencyUtils
import com.dorrifen.sdk.models.Images
import com.dorrifen.sdk.models.gift_cards.GiftCardConfig
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter

import kotlin.Pair

class GiftCardDetailsViewModel(
    private val resources: StringResourceManager,
    private val coreModule: MenuCoreModule,
    private val arguments: Bundle
) : ViewModel() {

    private val _gcDescription = SingleLiveEvent<String>()
    val gcDescription: LiveData<String> = _gcDescription

    private val _gcAddFundsText = SingleLiveEvent<String>()
    val gcAddFundsText: LiveData<String> = _gcAddFundsText

    private val _gcShowAddFund = SingleLiveEvent<Boolean>()
    val gcShowAddFund: LiveData<Boolean> = _gcShowAddFund

    private val _gcAddFundUrl = SingleLiveEvent<String>()
    val gcAddFundUrl: LiveData<String> = _gcAddFundUrl

    private val _gcDeleteText = SingleLiveEvent<String>()
    val gcDeleteText: LiveData<String> = _gcDeleteText

    private val _gcNumber = SingleLiveEvent<Pair<String?, String?>>()
    val gcNumber: LiveData<Pair<String?, String?>> = _gcNumber

    private val _gcFormattedNumber = SingleLiveEvent<String>()
    val gcFormattedNumber: LiveData<String> = _gcFormattedNumber

    private val _gcBalance = SingleLiveEvent<String>()
    val gcBalance: LiveData<String> = _gcBalance

    private val _gcImage = SingleLiveEvent<Images>()
    val gcImage: LiveData<Images> = _gcImage

    private val _showError = SingleLiveEvent<VolleyError>()
    val showError: LiveData<VolleyError> = _showError

    private val _gcId = SingleLiveEvent<Long>()
    val gcId: LiveData<Long> = _gcId

    private val _gcDeleted = SingleLiveEvent<Unit>()
    val gcDeleted: LiveData<Unit> = _gcDeleted

    fun onCreate() {
        // Bundle.getLong returns 0 when the key is absent.
        _gcId.postValue(
            arguments.getLong(GiftCardDetailsFragment.BUNDLE_GIFT_CARD_ID)
        )

        coreModule.getOneGiftCard(
            arguments.getLong(GiftCardDetailsFragment.BUNDLE_GIFT_CARD_ID),
            {
                // A null response or a missing card posts nothing, not even an error.
                if (it !== null && it.getGiftCard() !== null) {
                    // The balance is formatted with the brand's currency and the country's
                    // currency settings.
                    _gcBalance.postValue(
                        CurrencyUtils.getFormattedLocalizedCurrency(
                            it.getGiftCard()!!.balance,
                            coreModule.brand.currency,
                            coreModule.country.currencySettings
                        )
                    )
                    // This pair is used to render the scannable code; either part may be null.
                    _gcNumber.postValue(
                        Pair(
                            it.getGiftCard()?.cardNumber,
                            coreModule.giftCardScanCodeType
                        )
                    )
                    // Posts null when the card has no number.
                    _gcFormattedNumber.postValue(
                        it.getGiftCard()?.cardNumber?.let { cardNumber -> formatGCNumber(cardNumber) }
                    )
                }
            },
            {
                _showError.postValue(it)
            }
        )

        _gcAddFundUrl.postValue(coreModule.giftCardAddFundsUrl)

        _gcImage.postValue(coreModule.giftCardImage)
        // codeType_name is filled with the barcode text when the scan type equals
        // GIFT_CARD_SCAN_CODE_TYPE_BARCODE, and with the QR code text for any other value,
        // including null.
        _gcDescription.postValue(
            resources.getString(
                "scan_code_to_pay_in_store",
                StringResourceParameter(
                    "codeType_name",
                    resources.getString(
                        if (coreModule.giftCardScanCodeType == GiftCardConfig.GIFT_CARD_SCAN_CODE_TYPE_BARCODE) {
                            "code_type_barcode"
                        } else {
                            "code_type_qrcode"
                        }
                    )
                )
            )
        )
        _gcAddFundsText.postValue(resources.getString("add_funds"))
        // The add-funds option is shown only for a non-null, non-empty URL.
        _gcShowAddFund.postValue(!coreModule.giftCardAddFundsUrl.isNullOrEmpty())
        _gcDeleteText.postValue(resources.getString("delete"))
    }

    /**
     * Splits the number into groups of four separated by spaces: "1234567890" becomes "1234 5678
     * 90" and "12345678" becomes "1234 5678" with no trailing space. Four characters or fewer come
     * back unchanged.
     */
    private fun formatGCNumber(cardNumber: String): String {
        val resultBuilder = StringBuilder(cardNumber)
        var i = 4
        while (i < resultBuilder.length) {
            resultBuilder.insert(i, " ")
            // The step is 5 because each inserted space shifts the next group boundary by one: 4
            // digits plus the space.
            i += 5
        }
        return resultBuilder.toString()
    }

    fun onClickDelete(id: Long) {
        coreModule.deletePaymentMethod(
            id,
            {
                // A payload-free event; the screen only reacts to its arrival.
                _gcDeleted.call()
            },
            { }
        )
    }
}
