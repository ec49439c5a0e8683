/*
 * Loads one gift card by its id and publishes display-ready values for a pay-now overlay. These
 * values are the formatted balance, the card number paired with the scan code type, the number
 * split into blocks of four, the card image, a scan instruction naming barcode or QR code, and the
 * add-funds label, visibility and URL. Nothing is published until onCreate runs. The card fields
 * arrive later from the success callback of getOneGiftCard, while the image, description and
 * add-funds values are posted at once, so observers may get those first. A failure goes to
 * showError, and a response without a card posts none of the card fields.
 */
package com.dorrifen.menuwhite.viewmodels.giftcards

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.android.volley.VolleyError
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.utils.CurrencyUtils
import com.dorrifen.sdk.models.Images
import com.dorrifen.sdk.models.gift_cards.GiftCardConfig
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter

class GiftCardPayNowOverlayViewModel(
    private val resources: StringResourceManager,
    private val coreModule: MenuCoreModule,
    private val giftCardId: Long
) : ViewModel() {

    private val _gcImage = SingleLiveEvent<Images?>()
    private val _gcBalance = SingleLiveEvent<String?>()
    /**
     * First is the raw card number and second is the scan code type, so the view can draw the
     * matching code from one value.
     */
    private val _gcCardNumber = SingleLiveEvent<Pair<String?, String?>>()
    private val _gcFormattedNumber = SingleLiveEvent<String?>()
    private val _gcDescription = SingleLiveEvent<String?>()
    private val _gcAddFundString = SingleLiveEvent<String?>()
    private val _gcAddFundsUrl = SingleLiveEvent<String?>()
    private val _gcShowAddFund = SingleLiveEvent<Boolean>()
    private val _showError = SingleLiveEvent<VolleyError>()

    val gcImage: LiveData<Images?> get() = _gcImage
    val gcBalance: LiveData<String?> get() = _gcBalance
    val gcCardNumber: LiveData<Pair<String?, String?>> get() = _gcCardNumber
    val gcFormattedNumber: LiveData<String?> get() = _gcFormattedNumber
    val gcDescription: LiveData<String?> get() = _gcDescription
    val gcAddFundString: LiveData<String?> get() = _gcAddFundString
    val gcAddFundsUrl: LiveData<String?> get() = _gcAddFundsUrl
    val gcShowAddFund: LiveData<Boolean> get() = _gcShowAddFund
    val showError: LiveData<VolleyError> get() = _showError

    fun onCreate(){
        coreModule.getOneGiftCard(giftCardId, {
            // Both the response and its card must be present; otherwise balance and number
            // observers receive nothing.
            if (null != it && null != it.getGiftCard()) {
                // The balance is formatted with the brand's currency and the country's currency
                // settings, not with the device locale alone.
                _gcBalance.postValue(
                    it.getGiftCard()?.let { giftCard ->
                        CurrencyUtils.getFormattedLocalizedCurrency(
                            giftCard.balance,
                            coreModule.brand.currency,
                            coreModule.country.currencySettings
                        )
                    }
                )
                _gcCardNumber.postValue(
                    Pair(
                        it.getGiftCard()?.cardNumber,
                        coreModule.giftCardScanCodeType
                    )
                )
                // Example: "1234567890123456" is posted as "1234 5678 9012 3456".
                _gcFormattedNumber.postValue(
                    it.getGiftCard()?.cardNumber?.let { cardNumber ->
                        formatGCNumber(
                            cardNumber
                        )
                    }
                )
            }
        }, {
            // Only the error is forwarded; earlier card values are not cleared.
            _showError.postValue(it)
        })

        _gcImage.postValue(coreModule.giftCardImage)

        // Any scan code type other than the barcode constant, including null, gets the QR code
        // wording.
        if (coreModule.giftCardScanCodeType == GiftCardConfig.GIFT_CARD_SCAN_CODE_TYPE_BARCODE) {
            _gcDescription.postValue(
                resources.getString(
                    "scan_code_to_pay_in_store",
                    StringResourceParameter(
                        "codeType_name",
                        resources.getString("code_type_barcode")
                    )
                )
            )
        } else {
            _gcDescription.postValue(
                resources.getString(
                    "scan_code_to_pay_in_store",
                    StringResourceParameter(
                        "codeType_name",
                        resources.getString("code_type_qrcode")
                    )
                )
            )
        }

        _gcAddFundString.postValue(resources.getString("add_funds"))
        // The button shows only for a non-null, non-empty URL, yet the URL itself is posted even
        // when null or empty.
        _gcShowAddFund.postValue(!coreModule.giftCardAddFundsUrl.isNullOrEmpty())
        _gcAddFundsUrl.postValue(coreModule.giftCardAddFundsUrl)
    }

    // Groups the card number into blocks of four separated by spaces
    private fun formatGCNumber(cardNumber: String): String {
        val stringBuilder = StringBuilder(cardNumber)
        // The first space goes after the fourth character; strings of four or fewer characters, or
        // empty ones, come back unchanged.
        var i = 4
        while(i < stringBuilder.length) {
            stringBuilder.insert(i, " ")
            // The step is five because each insert lengthens the builder by one; for "12345678"
            // one space is inserted at 4, then i becomes 9, which is not below length 9, so there
            // is no trailing space.
            i += 5
        }
        return stringBuilder.toString()
    }
}
