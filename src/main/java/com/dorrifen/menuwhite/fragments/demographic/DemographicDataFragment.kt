package com.dorrifen.menuwhite.fragments.demographic

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.views.components.DemographicDataComponent
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputView
import com.dorrifen.sdk.models.Demographic
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.UpdateAccountRequestBody
import com.dorrifen.sdk.utils.Preferences

/**
 * Asks for the demographic fields the brand has enabled and the account has not answered yet, and
 * saves the answers on the account. Closes with RESULT_OK once they are stored.
 */
class DemographicDataFragment : BaseFragment() {

    private lateinit var layoutContainer: LinearLayout
    private lateinit var buttonSave: MenuButton
    private val inputs = mutableMapOf<Demographic, DefaultInputView>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_demographic_data, container, false)
        view.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        layoutContainer = view.findViewById(R.id.layout_container)
        view.findViewById<DefaultHeadingView>(R.id.view_title).apply {
            title = getString("demographic_heading_title")
            setDescription(getString("demographic_heading_description"))
        }
        val fields = view.findViewById<LinearLayout>(R.id.layout_fields)
        // Opened for one prompt (a summary row), only that field is asked for.
        val promptId = arguments?.getLong("bundle_demographic_prompt_id", 0L) ?: 0L
        for (demographic in coreModule.brand.demographics.orEmpty()) {
            val type = Demographic.DemographicType.getType(demographic.typeId)
            if (!demographic.isEnabled || type == Demographic.DemographicType.UNKNOWN) continue
            if (promptId != 0L && demographic.id != promptId) continue
            val answer = coreModule.account?.findDemographicById(demographic.id)?.demographicValue
            fields.addView(DemographicDataComponent(requireContext()).apply {
                setTitle(getString(labelKey(type)) + if (demographic.isRequired) " " + getString("required") else "")
                setValue(answer)
            })
            val input = DefaultInputView(requireContext()).apply {
                hintText = getString(labelKey(type))
                inputText = answer
                if (demographic.isNumeric) inputType = InputType.TYPE_CLASS_NUMBER
            }
            fields.addView(input)
            inputs[demographic] = input
        }
        buttonSave = view.findViewById<MenuButton>(R.id.button_save).apply {
            title = getString("save")
            setOnClickListener { save() }
        }
        return view
    }

    private fun labelKey(type: Demographic.DemographicType): String = when (type) {
        Demographic.DemographicType.COMPANY_NAME -> "demographic_data_company_name"
        Demographic.DemographicType.IDENTIFICATION_NUMBER -> "demographic_data_identification_number"
        else -> "birthday"
    }

    private fun save() {
        var valid = true
        for ((demographic, input) in inputs) {
            val missing = demographic.isRequired && input.inputText.isNullOrBlank()
            input.setCustomError(if (missing) getString("field_required") else null)
            valid = valid && !missing
        }
        if (!valid) return
        Utils.hideKeyboard(activity)
        setProcessingBackground(buttonSave, true, getString("just_a_moment"), layoutContainer)
        val answers = inputs.map { (demographic, input) ->
            UpdateAccountRequestBody.DemographicValue(demographic.id, input.inputText?.trim())
        }
        val request = UpdateAccountRequestBody.Builder().setDemographics(answers).build()
        coreModule.updateAccount(Preferences.getUserId(requireContext()), request, {
            activeCoordinator.finishActivity(Activity.RESULT_OK, Intent())
        }, { error ->
            setProcessingBackground(buttonSave, false, getString("save"), layoutContainer)
            ErrorHelper.handleError(context, error)
        })
    }
}
