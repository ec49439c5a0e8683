/*
 * Prepares a screen that explains three ways to collect points: kiosk, cash register and
 * receipt-code scanning. initData posts every title, description and icon along with the three
 * visibility flags. It takes the flags and code types from the core module and the texts from the
 * string manager. The click methods carry no data and only fire the matching event, so they work
 * whether or not initData has run.
 */
package com.dorrifen.menuwhite.viewmodels.collectpoints

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter

class CollectPointsViewModel(
    private val resources: StringResourceManager,
    private val coreModule: MenuCoreModule
) : ViewModel() {

    private val _titleText = SingleLiveEvent<String>()
    val titleText: LiveData<String> = _titleText


    private val _showKiosk = SingleLiveEvent<Boolean>()
    val showKiosk: LiveData<Boolean> = _showKiosk

    private val _cvKioskTitle = SingleLiveEvent<String>()
    val cvKioskTitle: LiveData<String> = _cvKioskTitle

    private val _cvKioskDesc = SingleLiveEvent<String>()
    val cvKioskDesc: LiveData<String> = _cvKioskDesc

    private val _cvKioskIcon = SingleLiveEvent<Int>()
    val cvKioskIcon: LiveData<Int> = _cvKioskIcon

    private val _showPOS = SingleLiveEvent<Boolean>()
    val showPOS: LiveData<Boolean> = _showPOS

    private val _cvPosTitle = SingleLiveEvent<String>()
    val cvPosTitle: LiveData<String> = _cvPosTitle

    private val _cvPosDesc = SingleLiveEvent<String>()
    val cvPosDesc: LiveData<String> = _cvPosDesc

    private val _cvPosIcon = SingleLiveEvent<Int>()
    val cvPosIcon: LiveData<Int> = _cvPosIcon


    private val _cvScanReceiptCodeTitle = SingleLiveEvent<String>()
    val cvScanReceiptCodeTitle: LiveData<String> = _cvScanReceiptCodeTitle

    private val _cvScanReceiptCodeDesc = SingleLiveEvent<String>()
    val cvScanReceiptCodeDesc: LiveData<String> = _cvScanReceiptCodeDesc

    private val _showScanReceipt = SingleLiveEvent<Boolean>()
    val showScanReceipt: LiveData<Boolean> = _showScanReceipt



    /**
     * These are events fired by the click methods; no value is posted to them here.
     */
    private val _onStartLoyaltyCardKiosk = SingleLiveEvent<Boolean>()
    val onStartLoyaltyCardKiosk: LiveData<Boolean> = _onStartLoyaltyCardKiosk

    private val _onStartLoyaltyCardCashRegister = SingleLiveEvent<Boolean>()
    val onStartLoyaltyCardCashRegister: LiveData<Boolean> = _onStartLoyaltyCardCashRegister

    private val _onStartReceiptCodeScanner = SingleLiveEvent<Boolean>()
    val onStartReceiptCodeScanner: LiveData<Boolean> = _onStartReceiptCodeScanner

    private val _scanCodeImage = SingleLiveEvent<Int>()
    val scanCodeImage: LiveData<Int> = _scanCodeImage



    fun initData() {
        // The title nests one string in another: the plural point name fills the "point_name"
        // parameter.
        _titleText.postValue(resources.getString("how_to_collect_points",StringResourceParameter("point_name",
            resources.getString("points_plural"))))
        _showKiosk.postValue(coreModule.allowForKiosk())
        _showPOS.postValue(coreModule.allowForPos())
        _cvKioskTitle.postValue(resources.getString("use_discount_on_kiosk_title"))
        // The kiosk description always names the barcode type, whatever the card code type is.
        _cvKioskDesc.postValue(resources.getString("scan_code_kiosk_desc",StringResourceParameter("loyaltyCard_type"
            ,resources.getString("code_type_barcode")))
        )
        // Icons are theme attribute ids from R.attr, not drawable ids, so the view must resolve
        // them against its theme.
        _cvKioskIcon.postValue(R.attr.iconKioskCoupon)

        _cvPosTitle.postValue(resources.getString("use_at_cash_register"))
        // Any card code type other than exactly "barcode" is described as a QR code.
        _cvPosDesc.postValue(resources.getString("scan_code_cash_register_desc",StringResourceParameter("loyaltyCard_type",
            if(coreModule.cardCodeType == "barcode") resources.getString("code_type_barcode") else resources.getString(
                "code_type_qrcode")))
        )
        _cvPosIcon.postValue(R.attr.iconOfflineCoupon)

        // The receipt texts below are posted even when this feature is off; only this flag hides
        // the section.
        _showScanReceipt.postValue(coreModule.hasScanReceiptCodeFeature())
        _cvScanReceiptCodeTitle.postValue(resources.getString("scan_receipt_code"))
        // Here the scanner code type decides, by the same rule: anything but "barcode" reads as a
        // QR code.
        _cvScanReceiptCodeDesc.postValue(resources.getString("scan_receipt_code_desc",StringResourceParameter("scaner_code_type",
            resources.getString(if(coreModule.getScannerCodeType() != "barcode") "code_type_qrcode" else "code_type_barcode")))
        )
        _scanCodeImage.postValue(R.attr.iconScanCoupon)

    }

    fun clickOnCashRegister(){
        // Fires the cash-register event and changes no other state; the kiosk and receipt handlers
        // below work the same way.
        _onStartLoyaltyCardCashRegister.call()
    }

    fun clickOnKiosk(){
        _onStartLoyaltyCardKiosk.call()
    }

    fun clickOnScanReceiptCode(){
        _onStartReceiptCodeScanner.call()
    }

}
