/*
 * Drives the smart orders section of the order summary: its info popup, the travel type chosen
 * after switching it on, an order placed with a location trigger, and the permission prompt when
 * location is denied. openSummary turns the feature on in remote config, fixes the device location
 * and orders a salad. switchOn waits past the section's tap guard before pressing its switch.
 * stop() sets the remote config key back to null so the feature stays off in later tests.
 */
package com.dorrifen.jobs

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.menuwhite.activities.TabNavigationActivity
import com.dorrifen.menuwhite.viewmodels.OrderSummaryViewModel
import com.dorrifen.menuwhite.views.molecules.tracking.ExpandedItemView
import com.dorrifen.sdk.models.Order
import com.dorrifen.sdk.models.TravelTypeModel
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.utils.Preferences
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SmartOrdersJobTest {

    private val driver = AppDriver()
    /**
     * Both location permissions are listed, so denying or granting covers whichever one the app
     * checks.
     */
    private val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    @After
    fun stop() {
        FirebaseRemoteConfig.getInstance().setValue(OrderSummaryViewModel.SMART_ORDER_REMOTE_CONFIG_KEY, null)
        driver.stop()
    }

    /** Checkout of a salad at the seeded smart-orders venue, about 1.6 km away. */
    private fun openSummary(): ExpandedItemView {
        FirebaseRemoteConfig.getInstance().setValue(OrderSummaryViewModel.SMART_ORDER_REMOTE_CONFIG_KEY, true)
        driver.locate(40.700, -74.015)
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        driver.click("Order now")
        driver.reach(OrderActivity::class.java)
        driver.orderSalad()
        return driver.current.findViewById(R.id.view_smart_orders)
    }

    /** The section ignores taps within half a second of the last one. */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun switchOn(section: ExpandedItemView) {
        later()
        // The switch is marked pressed, as a finger would leave it, before the click. settle then
        // runs whatever the click started.
        section.switchCompat.isPressed = true
        section.switchCompat.performClick()
        driver.settle()
    }

    @Test
    fun withNoLocationYetTheSummaryStillOpens() {
        // This follows openSummary's path without locate, so the summary must open and show the
        // section with no device location.
        FirebaseRemoteConfig.getInstance().setValue(OrderSummaryViewModel.SMART_ORDER_REMOTE_CONFIG_KEY, true)
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        driver.click("Order now")
        driver.reach(OrderActivity::class.java)
        driver.orderSalad()
        assertTrue(driver.texts().toString(), driver.shows("Smart orders"))
    }

    @Test
    fun drivingShowsItsTimeToTheVenueInTheSmartOrdersSection() {
        val section = openSummary()
        // The tap guard is waited out again before tapping the title, which opens the info popup.
        later()
        section.title.performClick()
        driver.reach(PopupActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("We start preparing your order when you are close."))
        driver.click("Close")
        driver.reach(OrderActivity::class.java)
        switchOn(section)
        driver.reach(PopupActivity::class.java)
        // The popup lists each travel mode with its time. Choosing Driving shows it in the section
        // and saves DRIVING as the smart order travel type in Preferences.
        assertTrue(driver.texts().toString(), driver.texts().joinToString().contains("Driving, 4 min, Walking, 25 min, Cycling, 8 min"))
        driver.click("Driving")
        driver.reach(OrderActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Driving \u2022 4 min"))
        assertEquals(TravelTypeModel.TravelType.DRIVING, Preferences.getSmartOrderTravelType(driver.app))
    }

    @Test
    fun aSmartOrderIsSentWithItsTriggerAndFollowsTheCustomerWalkingToTheVenue() {
        // Tracking is queued, not run: its worker would follow the device for hours.
        WorkManager.initialize(driver.app, Configuration.Builder().setExecutor { }.build())
        switchOn(openSummary())
        driver.reach(PopupActivity::class.java)
        driver.click("Walking")
        driver.reach(OrderActivity::class.java)
        driver.click(R.id.button_place_order)
        val core = MenuCoreModule.get()
        // Polls until the core holds an order and takes the last one as the order just placed.
        // Walking must be saved under that order's id.
        driver.waitUntil { core.orders?.isNotEmpty() == true }
        val order = core.orders.last()
        assertEquals(Order.TriggerType.LOCATION, order.orderType.triggerType)
        assertEquals(TravelTypeModel.TravelType.WALKING, Preferences.getSmartOrderTravelTypeById(driver.app, order.id))
        assertTrue(core.isLocationTrackingStarted(order.id))
        // Stops the tracking this order started, so none of it outlives the test.
        core.stopAnyLocationTracking(order.id)
    }

    @Test
    fun withoutLocationAccessSmartOrdersAskForItBeforeTheTravelType() {
        val section = openSummary()
        // Permissions are denied after the summary opens and before the switch, so the switch
        // meets a device without location access.
        shadowOf(driver.app).denyPermissions(*location)
        switchOn(section)
        val popup = driver.reach(PopupActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Smart orders need your location"))
        driver.click("Turn on location")
        // Robolectric shows no system prompt. The popup's request is read back, the permissions
        // are granted on the app, and the result is delivered by hand with every entry granted.
        // That popup then finishes and the travel type popup follows.
        val request = shadowOf(popup).lastRequestedPermission
        shadowOf(driver.app).grantPermissions(*location)
        popup.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        driver.settle()
        assertTrue(popup.isFinishing)
        driver.reach(PopupActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Walking"))
    }
}
