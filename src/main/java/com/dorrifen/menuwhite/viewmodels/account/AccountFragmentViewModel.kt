/*
 * Holds account-screen state for the UI: email, phone, and whether and how the company name and
 * identification number fields appear. The brand's demographic definitions, found by type, decide
 * whether a field is enabled, required or numeric. The account's own value is found by the id of
 * the matching brand demographic. The screen must call the init methods to fill the LiveData. Hint
 * and input-type values are set only when the brand enables that field.
 */
package com.dorrifen.menuwhite.viewmodels.account

import android.app.Application
import android.text.InputType

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.dorrifen.sdk.models.CustomerAccount
import com.dorrifen.sdk.models.Demographic
import com.dorrifen.sdk.modules.MenuCoreModule

class AccountFragmentViewModel(
    application: Application,
    private val coreModule: MenuCoreModule
) : AndroidViewModel(application) {

    private val _email = MutableLiveData<String>()
    private val _phone = MutableLiveData<String>()
    private val _showCompanyName = MutableLiveData<Boolean>()
    private val _companyNameHint = MutableLiveData<String>()
    /**
     * Holds whether the identification number field is shown, not the number itself.
     */
    private val _identificationNumber = MutableLiveData<Boolean>()
    private val _identificationNumberHint = MutableLiveData<String>()
    private val _identificationInputType = MutableLiveData<Int>()

    val email: LiveData<String>
        get() = _email

    val phone: LiveData<String>
        get() = _phone

    val showCompanyName: LiveData<Boolean>
        get() = _showCompanyName

    val companyNameHint: LiveData<String>
        get() = _companyNameHint

    val identificationNumber: LiveData<Boolean>
        get() = _identificationNumber

    val identificationNumberHint: LiveData<String>
        get() = _identificationNumberHint

    val identificationInputType: LiveData<Int>
        get() = _identificationInputType


    /**
     * Finds the account's birthday entry by the brand birthday demographic's id; gives null when
     * the brand has no birthday demographic.
     */
    fun bdayDemographic(): Demographic?  = brandBdayemographic()?.let { bDay ->
        coreModule.account.findDemographicById(bDay.id)
    }

    fun getCustomerAccount(): CustomerAccount = coreModule.account

    fun brandBdayemographic(): Demographic? {
        return coreModule.brand.findDemographicByType(Demographic.DemographicType.BIRTHDAY)
    }

    fun brandCompanyNameDemographic(): Demographic? {
        return coreModule.brand.findDemographicByType(Demographic.DemographicType.COMPANY_NAME)
    }

    fun accountCompanyNameDemographic(): Demographic? {
        val companyName = brandCompanyNameDemographic()
        // This returns null when the brand has no company name demographic, like the other
        // lookups.
        return companyName?.let { coreModule.account.findDemographicById(it.id) }
    }

    fun brandIdentificationNumberDemographic(): Demographic? {
        return coreModule.brand.findDemographicByType(Demographic.DemographicType.IDENTIFICATION_NUMBER)
    }

    /**
     * Same two-step lookup as accountCompanyNameDemographic, using the identification number type.
     */
    fun accountIdentificationNumberDemographic(): Demographic? {
       return brandIdentificationNumberDemographic()?.let { brandIdNumber ->
            coreModule.account.findDemographicById(brandIdNumber.id)
        }
    }

    fun initEmailData() {
        _email.value = coreModule.account?.email.toString()
    }

    fun initPhoneData() {
        // With a null phone number this stores an empty value.
        _phone.value = coreModule.account?.phoneNumber?.toString() ?: ""
    }

    fun initCompanyNameDemographic(companyNameHint: String, required: String) {
        // A missing brand demographic counts as disabled, so showCompanyName becomes false and the
        // previous hint is left untouched.
        val companyNameIsEnabled = brandCompanyNameDemographic()?.isEnabled ?: false

        _showCompanyName.value = companyNameIsEnabled

        if (companyNameIsEnabled) {
          // A required field gets a marker: hint "Company" with required "required" gives "Company
          // (required)".
          var hint = if (brandCompanyNameDemographic()?.isRequired == true) {
                String.format("%s (%s)", companyNameHint, required)
            } else {
              String.format("%s", companyNameHint)
            }
            _companyNameHint.value = hint
        }
    }

    fun initIdentificationNumberDemographic(dataIdentificationNumber: String, required: String) {
        // A missing brand demographic counts as disabled; the hint and input type then keep their
        // earlier values.
        val idNumberIsEnabled = brandIdentificationNumberDemographic()?.isEnabled ?: false
        _identificationNumber.value = idNumberIsEnabled

        if (idNumberIsEnabled) {
            var hint = if (brandIdentificationNumberDemographic()?.isRequired == true) {
                String.format("%s (%s)", dataIdentificationNumber, required)
            } else {
                dataIdentificationNumber
            }
            _identificationNumberHint.value = hint

            // A null isNumeric is treated like false, so the field gets TYPE_CLASS_TEXT.
            if (brandIdentificationNumberDemographic()?.isNumeric == true) {
                _identificationInputType.value = InputType.TYPE_CLASS_NUMBER
            } else {
                _identificationInputType.value = InputType.TYPE_CLASS_TEXT
            }
        }
    }

}
