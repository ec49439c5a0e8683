/*
 * Binds three fixed rows, one per travel type, then asks the core module for the ETAs from the
 * customer's location to the current venue. rows lets that answer find each row and replace its
 * placeholder text. etas keeps the minutes so that a tap can return them in the TravelTypeModel. A
 * tap finishes the activity with RESULT_OK whether or not an ETA has arrived.
 */
package com.dorrifen.menuwhite.fragments.orderfragments

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.fragments.BaseFragment
import com.dorrifen.menuwhite.utils.DrawablesUtil
import com.dorrifen.menuwhite.utils.ResourceManager
import com.dorrifen.menuwhite.utils.StringUtils
import com.dorrifen.menuwhite.views.molecules.configure.ConfigureView
import com.dorrifen.sdk.models.TravelTypeModel
import com.dorrifen.sdk.models.TravelTypeModel.TravelType

/**
 * The ways to travel to the venue, each with its estimated time from where the customer is. The
 * chosen one goes back as "bundle_traveling_model"; the one chosen before is highlighted.
 */
class TravelTypeFragment : BaseFragment() {

    private val rows = mutableMapOf<TravelType, ConfigureView>()
    /**
     * Holds a type only once its ETA has arrived; a lookup for any other type gives null.
     */
    private val etas = mutableMapOf<TravelType, Double?>()

    override fun getScreenName(): Int = R.string.analytics_travel_type

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.overlay_traveling_type, container, false)
        view.setBackgroundColor(ResourceManager.getBackgroundDefault(context))
        // Null when the argument is missing or not a TravelType, in which case no row is
        // highlighted.
        val current = arguments?.getSerializable("bundle_travel_type") as? TravelType
        bindRow(view, R.id.view_configure_driving, TravelType.DRIVING, "driving", "driving_small", DrawablesUtil.iconDrivingSmall(context), current)
        bindRow(view, R.id.view_configure_walking, TravelType.WALKING, "walking", "walking_small", DrawablesUtil.iconWalkingSmall(context), current)
        bindRow(view, R.id.view_configure_cycling, TravelType.CYCLING, "cycling", "cycling_small", DrawablesUtil.iconCyclingSmall(context), current)
        return view
    }

    private fun bindRow(view: View, id: Int, type: TravelType, titleKey: String, asset: String, icon: Drawable?, current: TravelType?) {
        val row = view.findViewById<ConfigureView>(id)
        row.setStyle(1)
        row.setCardBackground(null)
        // Only the row of the type chosen before gets the colour; the others keep a null card
        // background.
        if (type == current) row.setCardBackgroundColor(ResourceManager.getBackgroundPoop(context))
        row.setTitle(getString(titleKey))
        // The placeholder stays until an ETA arrives, and for good if none does.
        row.setDescription("-")
        row.setIconDrawable(brandResourceManager.getAsset(context, asset), icon)
        row.setOnClickListener {
            // etas[type] is read at tap time, so a tap before the answer returns null minutes.
            activeCoordinator.finishActivity(Activity.RESULT_OK, Intent().putExtra("bundle_traveling_model", TravelTypeModel(type, etas[type])))
        }
        rows[type] = row
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activeCoordinator?.setToolbarTitle(getString("smart_orders"))
        // With no venue or no location, no ETA request goes out and every row keeps its
        // placeholder.
        val venue = coreModule.currentVenue ?: return
        // userLocation is preferred, with the current location as the fallback.
        val location = coreModule.userLocation ?: coreModule.currentLocation?.location ?: return
        // The answers come on a worker thread, only for the ways that have a route.
        coreModule.getAllTypesETA(location.latitude, location.longitude, venue.latitude, venue.longitude, { models ->
            view.post {
                for (model in models) {
                    etas[model.travelType] = model.eta
                    // Minutes are rounded to the nearest whole number before formatting, so 12.6
                    // becomes 13. A null eta leaves the row's text as it was.
                    model.eta?.let { rows[model.travelType]?.setDescription(StringUtils.getHoursMinutesFromMinutes(Math.round(it))) }
                }
            }
        }, null)
    }
}
