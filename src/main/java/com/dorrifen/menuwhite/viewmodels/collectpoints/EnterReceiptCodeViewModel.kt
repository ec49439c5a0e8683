/*
 * Supplies the four texts of the manual receipt-code entry screen as observable values. The screen
 * calls initData once it observes them. The description names the kind of code the scanner
 * expects, which is read from the core module's scannerCodeType.
 */
package com.dorrifen.menuwhite.viewmodels.collectpoints

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.dorrifen.menuwhite.common.SingleLiveEvent
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.resources.StringResourceManager
import com.dorrifen.sdk.resources.StringResourceParameter

/**
 * Texts of the screen where a receipt code is typed in; the check-in itself is done by
 * ReceiptCodeScannerViewModel.
 */
class EnterReceiptCodeViewModel(
    private val resources: StringResourceManager
) : ViewModel() {

    private val _titleText = SingleLiveEvent<String>()
    val titleText: LiveData<String> = _titleText

    private val _descText = SingleLiveEvent<String>()
    val descText: LiveData<String> = _descText

    private val _inputViewHint = SingleLiveEvent<String>()
    val inputViewHint: LiveData<String> = _inputViewHint

    private val _btnText = SingleLiveEvent<String>()
    val btnText: LiveData<String> = _btnText

    /**
     * Every text is posted, not set, so this can run on any thread. Observers receive the values
     * on the main thread.
     */
    fun initData() {
        _titleText.postValue(resources.getString("enter_receipt_code_manually"))
        // Any scannerCodeType other than exactly "barcode" selects the QR code wording. That
        // wording fills the SCANNER_CODE_TYPE placeholder of the description.
        _descText.postValue(resources.getString("scan_receipt_code_desc", StringResourceParameter(StringResourceParameter.SCANNER_CODE_TYPE,
            resources.getString(if (MenuCoreModule.get().scannerCodeType == "barcode") "code_type_barcode" else "code_type_qrcode"))))
        _inputViewHint.postValue(resources.getString("receipt_code"))
        _btnText.postValue(resources.getString("confirm"))
    }
}
