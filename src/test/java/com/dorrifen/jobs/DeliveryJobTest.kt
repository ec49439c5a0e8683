package com.dorrifen.jobs

import android.view.View
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.menuwhite.views.molecules.venueviews.DefaultVenueView
import com.dorrifen.sdk.models.OrderType
import com.dorrifen.sdk.modules.MenuCoreModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeliveryJobTest {

    private var driver = AppDriver()

    @After
    fun stop() = driver.stop()

    /** Opens the menu next door, its order settings, and delivery there. */
    private fun openDeliveryConfiguration() {
        driver.openMenu()
        driver.click(R.id.menu_order_type)
        driver.reach(PopupActivity::class.java)
        driver.click("Delivery")
        driver.step()
        driver.reach(PopupActivity::class.java)
    }

    private fun enterAddress(text: String) {
        driver.typeField(0, text)
        driver.click("Confirm")
    }

    /** The venue's row, its first time (the row before it is "as soon as possible"), and on to its menu; gives the time. */
    private fun deliverAtTheFirstTimeFrom(venue: View): String {
        venue.performClick()
        driver.settle()
        val time = driver.texts().first { it.matches(Regex("\\d{1,2}:\\d{2}")) }
        driver.click(time)
        driver.click(R.id.delivery_button)
        driver.reach(OrderActivity::class.java)
        return time
    }

    @Test
    fun ordersDeliveryFromAChosenVenueAtAChosenTime() {
        openDeliveryConfiguration()
        // An address out of range first: the order goes to the one confirmed after it.
        enterAddress("Park Avenue")
        enterAddress("Harbour Street")
        assertTrue(driver.texts().toString(), driver.shows("Corner Kitchen Riverside"))
        val time = deliverAtTheFirstTimeFrom(driver.find { it is DefaultVenueView }!!)
        driver.settle()
        // The order type card shows the address and, for a chosen time, "at" that time instead of "in about".
        assertTrue(driver.texts().toString(), driver.shows("12 Harbour Street, Downtown") && driver.shows("Corner Kitchen Harbour Street"))
        assertTrue(driver.texts().toString(), driver.shows("at $time"))
        val core = MenuCoreModule.get()
        assertEquals(OrderType.Type.DELIVERY, core.currentOrderType.type)
        assertEquals(1, core.currentDeliveryVenue.venue.id)
        driver.orderSalad()
        val stored = driver.placeTimedOrder("delivery_at")
        assertTrue("$stored ${driver.dialogTexts()}", stored.contains("T$time:00"))
        val address = driver.backend.getLastOrderReceipt(AppDriver.DEMO_EMAIL)["delivery_info"].toString()
        assertTrue(address, address.contains("Harbour Street"))
    }

    @Test
    fun aLaterCourierTimeBecomesTheOrdersTime() {
        // The first kitchen delivers as far as Park Avenue, whose courier needs 16 minutes more
        // than the lead time, later than any first time offered in steps of 15.
        driver = AppDriver.withData { data ->
            data.getAsJsonArray("venues")[0].asJsonObject.getAsJsonObject("delivery").addProperty("radius_km", 10.0)
        }
        openDeliveryConfiguration()
        enterAddress("Park Avenue")
        val time = deliverAtTheFirstTimeFrom(driver.find { it is DefaultVenueView }!!)
        driver.orderSalad()
        driver.click(R.id.button_place_order)
        assertEquals(driver.dialogTexts(), 0, driver.backend.getOrderCount(AppDriver.DEMO_EMAIL))
        // Placed again, it goes at the courier's time shown.
        val stored = driver.placeTimedOrder("delivery_at")
        assertTrue("$stored ${driver.dialogTexts()}", stored.isNotEmpty() && !stored.contains("T$time:00"))
    }

    @Test
    fun anEmptyAddressAsksForOne() {
        openDeliveryConfiguration()
        enterAddress("")
        assertTrue(driver.texts().toString(), driver.shows("Street and number") && !driver.shows("No restaurant delivers"))
    }

    @Test
    fun anAddressOutOfRangeShowsThatNoVenueDelivers() {
        openDeliveryConfiguration()
        enterAddress("Park Avenue")
        assertTrue(driver.texts().toString(), driver.shows("No restaurant delivers to this address."))
        assertNull(driver.find { it.id == R.id.delivery_button })
    }
}
