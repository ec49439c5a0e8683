/*
 * Drives a receipt-code scanner screen. initData posts the fixed texts and a description margin
 * sized for the scanner code type. checkIn sends a scanned or typed code to the core module's
 * loyalty check-in and posts the outcome to one of three streams: a dialog model for
 * surprise-and-delight programs, the points earned for other programs, or an error title.
 * onClickEnterBarCodeManually only fires an event for switching to manual entry.
 */
package com.dorrifen.menuwhite.viewmodels.collectpoints

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.menuwhite.models.loyalty.SuccessScanReceiptCodeSurpriseAndDelight
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.sdk.models.ProgramType
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.LoyaltyCheckInRequestBody
import com.dorrifen.sdk.modules.modulesmodels.comresponses.ErrorResponse
import com.dorrifen.sdk.modules.volley.comrequests.GsonRequest
import com.dorrifen.sdk.resources.StringResourceManager

class ReceiptCodeScannerViewModel(
    private val resources: StringResourceManager,
    val coreModule: MenuCoreModule,
    application: Application
    ) : AndroidViewModel(application) {


    private val _titleText = SingleLiveEvent<String>()
    val titleText: LiveData<String> = _titleText

    private val _linkText = SingleLiveEvent<String>()
    val linkText: LiveData<String> = _linkText

    private val _descText = SingleLiveEvent<String>()
    val descText: LiveData<String> = _descText

    private val _onEnterBarCodeManually = SingleLiveEvent<Boolean>()
    val onEnterBarCodeManually: LiveData<Boolean> = _onEnterBarCodeManually

    private val _onErrorLoyaltyCheckIn = SingleLiveEvent<String>()
    val onErrorLoyaltyCheckIn: LiveData<String> = _onErrorLoyaltyCheckIn

    private val _onSuccessCheckIn = SingleLiveEvent<Int>()
    val onSuccessCheckIn: LiveData<Int> = _onSuccessCheckIn

    private val _onSuccessCheckInSD = SingleLiveEvent<SuccessScanReceiptCodeSurpriseAndDelight>()
    val onSuccessCheckInSD: LiveData<SuccessScanReceiptCodeSurpriseAndDelight> = _onSuccessCheckInSD

    private val _descMargin = SingleLiveEvent<Int>()
    val descMargin: LiveData<Int> = _descMargin


    /**
     * Uses the Application held by AndroidViewModel, so this ViewModel keeps no Activity context.
     */
    private fun getApplicationContext(): Context {
        return getApplication<Application>()

    }

    fun initData() {
        _titleText.postValue(resources.getString("scan_receipt"))
        _linkText.postValue(resources.getString("enter_receipt_code_manually"))
        _descText.postValue(resources.getString("center_barcode_info"))
        _descMargin.postValue(calculateDescMargin())
    }

    fun checkIn(barcode: String){
        coreModule.loyaltyCheckIn(
            prepareLoyaltyCheckInRequestBody(barcode),

            {
                // The program type is read when the response arrives. Surprise-and-delight
                // programs get a confirmation dialog model without points, and every other type
                // gets it.checkIn.pointsEarned.
                if(coreModule.getProgramType() == ProgramType.SURPRISE_AND_DELIGHT){
                        val success = SuccessScanReceiptCodeSurpriseAndDelight(
                            resources.getString("receipt_code_confirmed_dialog_title"),
                            resources.getString("receipt_code_confirmed_dialog_desc"),
                            resources.getString("ok")
                        )
                    _onSuccessCheckInSD.postValue(success)
                }
                else _onSuccessCheckIn.postValue(it.checkIn.pointsEarned)
            },

            { error ->
                var errorResponse: ErrorResponse? = null
                // Only an error with a network response can be parsed. Otherwise null is posted,
                // and null is also posted when the parsed body lacks an info message or title, so
                // observers must accept a null message.
                if (error?.networkResponse != null) {
                    errorResponse = GsonRequest.buildErrorResponse(error.networkResponse)
                }
                _onErrorLoyaltyCheckIn.postValue(errorResponse?.infoMessage?.title)
            })

    }

    fun onClickEnterBarCodeManually(){
        _onEnterBarCodeManually.call()
    }

    /**
     * Sends "barcode" for any casing of barcode and "qrcode" for every other value. Latitude and
     * longitude are both null when no current location is known.
     */
    private fun prepareLoyaltyCheckInRequestBody(code: String): LoyaltyCheckInRequestBody {
        val location = coreModule.currentLocation

        return LoyaltyCheckInRequestBody(
            if (coreModule.scannerCodeType.equals("barcode", ignoreCase = true)) "barcode" else "qrcode",
            code,
            if (location == null) null else location.latitude,
            if (location == null) null else location.longitude,
            false
        )
    }

    // Percentage of the screen height depends on the scanner code type, plus a fixed margin
    private fun calculateDescMargin(): Int{
        // Takes an integer percentage of the screen height and then adds the converted margin_30
        // dimension. On a 2000 px screen that is 500 for barcode or 900 for any other type. Unlike
        // the request body, this comparison is case-sensitive, and toInt drops any fraction.
        val descHeight = (Utils.getScreenHeight() * (if(coreModule.scannerCodeType == "barcode") 25 else 45) / 100) + Utils.convertDpToPx(getApplicationContext(),getApplicationContext().resources.getDimension(
            R.dimen.margin_30)
        )
        return descHeight.toInt()
    }
}
