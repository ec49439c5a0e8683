/*
 * Fills one text field from the saved vehicle. On save it validates the text and sends it through
 * the core module, updating when a vehicle is already saved and creating one otherwise. While the
 * request runs, showProcessing puts the save button into its busy state. Success finishes the
 * activity without a result; failure restores the button and shows the error.
 */
package com.dorrifen.menuwhite.fragments.orderfragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.android.volley.Response
import com.dorrifen.menuwhite.ErrorHelper
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.accessibility.AccessibilityHandler
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.Utils
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.molecules.headingviews.DefaultHeadingView
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputView
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.SaveCustomerVehicleRequestBody
import com.dorrifen.sdk.modules.modulesmodels.comresponses.SaveCustomerAccountVehicleResponse
import com.dorrifen.sdk.utils.Preferences

/**
 * The description of the customer's car for curbside pickup: saves a new vehicle or updates the
 * saved one, then closes so the screen below shows it.
 */
class VehicleDetailsFragment : BaseFragment() {

    private lateinit var layoutContainer: LinearLayout
    private lateinit var descriptionView: DefaultInputView
    private lateinit var saveButton: MenuButton

    override fun getScreenName(): Int {
        return R.string.analytics_vehicle_details
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return initView(inflater.inflate(R.layout.fragment_vehicle_details, container, false))
    }

    /**
     * Sets text, content descriptions and the click handler on the inflated views. It keeps the
     * views that onSaveClicked and showProcessing need.
     */
    private fun initView(root: View): View {
        root.findViewById<View>(R.id.vehicle_details_layout)
            .setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        layoutContainer = root.findViewById(R.id.layout_container)

        root.findViewById<DefaultHeadingView>(R.id.vehicle_details_title).apply {
            title = getString("your_vehicle")
            setDividerStyle(2)
            setTitleContentDescription(AccessibilityHandler.get().callback.vehicleHeadingTitle)
        }
        descriptionView = root.findViewById<DefaultInputView>(R.id.input_vehicle_description).apply {
            hintText = getString("vehicle_description")
            // Prefilled from the saved vehicle, so saving edits the existing description.
            inputText = coreModule.savedVehicle?.info
            inputContentDescription = AccessibilityHandler.get().callback.vehicleBrandAndModelInput
        }
        saveButton = root.findViewById<MenuButton>(R.id.save_button).apply {
            title = getString("save")
            buttonContentDescription = AccessibilityHandler.get().callback.vehicleSaveButton
            setOnClickListener { onSaveClicked() }
        }
        return root
    }

    private fun onSaveClicked() {
        // Surrounding spaces are cut before checking and sending, so "  red hatchback " is saved
        // as "red hatchback". Blank input counts as empty.
        val info = descriptionView.inputText.trim()
        if (info.isEmpty()) {
            // An empty description sends nothing and leaves the button as it is.
            descriptionView.setCustomError(getString("field_required"))
            return
        }
        // Cleared before the request so a previous field_required error does not stay up while it
        // runs.
        descriptionView.removeError(null)
        Utils.hideKeyboard(activity)
        showProcessing(true)
        // The customer id comes from the stored preferences, not from the saved vehicle.
        val customerId = Preferences.getUserId(requireContext())
        val requestBody = SaveCustomerVehicleRequestBody(info)
        val onSaved = Response.Listener<SaveCustomerAccountVehicleResponse> {
            showProcessing(false)
            // Finishes without a result code or data.
            activeCoordinator.finishActivity()
        }
        val onError = Response.ErrorListener { error ->
            showProcessing(false)
            ErrorHelper.handleError(context, error)
        }
        // Update versus create depends only on whether the core module holds a vehicle; the update
        // also needs that vehicle's id.
        val vehicle = coreModule.savedVehicle
        if (vehicle != null) {
            coreModule.updateVehicleDetails(customerId, vehicle.id, requestBody, onSaved, onError)
        } else {
            coreModule.postVehicleDetails(customerId, requestBody, onSaved, onError)
        }
    }

    private fun showProcessing(processing: Boolean) {
        // The label is "just_a_moment" while busy and "save" after; the container goes along with
        // the button.
        setProcessingBackground(
            saveButton,
            processing,
            getString(if (processing) "just_a_moment" else "save"),
            layoutContainer
        )
    }
}
