/*
 * Prepares a screen that lets the user choose among up to three scan options: a kiosk loyalty
 * code, a cash register loyalty code and a receipt code. initData posts each option's visibility,
 * title and description once. Visibility flags come from core module feature checks, and the
 * descriptions name barcode or QR code from the core module's code type settings. Each click
 * method raises its matching Unit event, which the view observes to start that flow.
 */
package com.dorrifen.menuwhite.viewmodels.loyalty

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter

class ScanLoyaltyCodeViewModel(
    private val resources: StringResourceManager,
    private val coreModule: MenuCoreModule
) : ViewModel(){

    private val _titleText = SingleLiveEvent<String>()
    private val _showUseAtKiosk = SingleLiveEvent<Boolean>()
    private val _useAtKioskTitle = SingleLiveEvent<String>()
    private val _useAtKioskDesc = SingleLiveEvent<String?>()
    private val _showUseAtCashRegister = SingleLiveEvent<Boolean>()
    private val _useAtCashRegisterTitle = SingleLiveEvent<String>()
    private val _useAtCashRegisterDesc = SingleLiveEvent<String?>()
    private val _showScanReceipt = SingleLiveEvent<Boolean>()
    private val _scanReceiptTitle = SingleLiveEvent<String>()
    private val _scanReceiptDesc = SingleLiveEvent<String?>()
    /**
     * These carry no data and serve only as signals fired by the click methods.
     */
    private val _onStartUseAtKiosk = SingleLiveEvent<Unit>()
    private val _onStartUseAtCashRegister = SingleLiveEvent<Unit>()
    private val _onStartScanReceipt = SingleLiveEvent<Unit>()

    val titleText: LiveData<String> get() = _titleText
    val showUseAtKiosk: LiveData<Boolean> get() = _showUseAtKiosk
    val useAtKioskTitle: LiveData<String> get() = _useAtKioskTitle
    val useAtKioskDesc: LiveData<String?> get() = _useAtKioskDesc
    val showUseAtCashRegister: LiveData<Boolean> get() = _showUseAtCashRegister
    val useAtCashRegisterTitle: LiveData<String> get() = _useAtCashRegisterTitle
    val useAtCashRegisterDesc: LiveData<String?> get() = _useAtCashRegisterDesc
    val showScanReceipt: LiveData<Boolean> get() = _showScanReceipt
    val scanReceiptTitle: LiveData<String> get() = _scanReceiptTitle
    val scanReceiptDesc: LiveData<String?> get() = _scanReceiptDesc
    val onStartUseAtKiosk: LiveData<Unit> get() = _onStartUseAtKiosk
    val onStartUseAtCashRegister: LiveData<Unit> get() = _onStartUseAtCashRegister
    val onStartScanReceipt: LiveData<Unit> get() = _onStartScanReceipt


    fun initData(){
        _titleText.postValue(resources.getString("what_to_scan"))

        // The three flags are independent, so any combination of options, including none, can
        // appear.
        _showUseAtKiosk.postValue(coreModule.allowForKiosk())
        _showUseAtCashRegister.postValue(coreModule.allowForPos())
        _showScanReceipt.postValue(coreModule.hasScanReceiptCodeFeature())

        _useAtKioskTitle.postValue(resources.getString("kiosk_loyalty_code"))
        // The kiosk description always names barcode, whatever cardCodeType holds.
        _useAtKioskDesc.postValue(resources.getString("scan_code_kiosk_desc",
            StringResourceParameter(
                "loyaltyCard_type",
                resources.getString("code_type_barcode")
            )))
        _useAtCashRegisterTitle.postValue(resources.getString("cash_register_loyalty_code"))
        _useAtCashRegisterDesc.postValue(resources.getString("scan_code_cash_register_desc",
            StringResourceParameter(
                "loyaltyCard_type",
                if(coreModule.cardCodeType == "barcode"){
                    resources.getString("code_type_barcode")
                }else {
                    resources.getString("code_type_qrcode")
                }
            )))
        _scanReceiptTitle.postValue(resources.getString("receipt_code"))
        _scanReceiptDesc.postValue(resources.getString("scan_receipt_code_desc",
            StringResourceParameter(
                "scaner_code_type",
                if(coreModule.scannerCodeType == "barcode"){
                    resources.getString("code_type_barcode")
                }else {
                    resources.getString("code_type_qrcode")
                }
            )))
    }

    /**
     * Each click handler only fires its event; the view decides what to open.
     */
    fun clickOnUseAtKiosk(){
        _onStartUseAtKiosk.call()
    }

    fun clickOnUseAtCashRegister(){
        _onStartUseAtCashRegister.call()
    }

    fun clickOnScanReceipt(){
        _onStartScanReceipt.call()
    }

}
