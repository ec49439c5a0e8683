/*
 * Shows a prompt whose one button requests the location permissions, then reports the outcome as
 * the activity result. The launcher is a property, so it is registered when the fragment is
 * constructed. registerForActivityResult requires that to happen before the fragment starts. The
 * launcher's callback picks the result code and always closes the screen.
 */
package com.dorrifen.menuwhite.fragments.orderfragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.PermissionsActivity
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.DrawablesUtil
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.menuwhite.views.elements.imageview.MenuImageView
import com.dorrifen.menuwhite.views.molecules.headingviews.LargeHeadingView

/**
 * Asks for location access, which smart orders need. Closes with RESULT_OK once it is granted,
 * and with RESULT_CANCELED when the request is refused.
 */
class SmartOrdersLocationFragment : BaseFragment() {

    /**
     * Supplies both the permissions array passed to the launcher and the check that decides the
     * result.
     */
    private val location = PermissionsActivity.Permissions.LOCATION_PERMISSION

    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        // The launcher's map of answers is ignored. The outcome comes from
        // location.checkSelfPermission, read after the request returns.
        val granted = !location.checkSelfPermission(requireContext())
        // Either way the activity finishes, with an empty Intent as data.
        activeCoordinator.finishActivity(if (granted) Activity.RESULT_OK else Activity.RESULT_CANCELED, Intent())
    }

    override fun getScreenName(): Int = R.string.analytics_smart_orders_location

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_smart_order_location, container, false)
        view.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        view.findViewById<MenuImageView>(R.id.imageViewSmartOrdersLocation)
            .setImage(brandResourceManager.getAsset(context, "location"), DrawablesUtil.iconPermissionLocation(context))
        view.findViewById<LargeHeadingView>(R.id.smartOrdersTitle).apply {
            title = getString("smart_orders_need_location")
            description = getString("smart_orders_need_location_turn_on")
        }
        view.findViewById<MenuButton>(R.id.smartOrdersTurnOnLocationButton).apply {
            title = getString("turn_on_location")
            // Any answer closes the screen in the callback, so one request ends it.
            setOnClickListener { permissionLauncher.launch(location.permissions) }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activeCoordinator?.setToolbarTitle(getString("smart_orders"))
    }
}
