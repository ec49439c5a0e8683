/*
 * Checks the vehicle popup that a curbside order opens for a customer with no saved vehicle. A
 * typed description is saved to the backend and shown on the summary, while an empty one is
 * refused. placeCurbsideOrder picks Curbside, orders a salad, taps place order and returns the
 * popup so that its finishing can be checked.
 */
package com.dorrifen.jobs

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VehicleJobTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    /** A curbside order at the kitchen next door, placed by a customer with no saved vehicle. */
    private fun placeCurbsideOrder(): PopupActivity {
        driver.openMenu()
        driver.click(R.id.menu_order_type)
        driver.reach(PopupActivity::class.java)
        driver.click("Curbside")
        driver.click(R.id.configure_order_save_button)
        driver.reach(OrderActivity::class.java)
        driver.orderSalad()
        driver.click(R.id.button_place_order)
        val popup = driver.reach(PopupActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Your vehicle"))
        return popup
    }

    @Test
    fun placingACurbsideOrderAsksForTheVehicleAndTheSummaryShowsIt() {
        val popup = placeCurbsideOrder()
        // The description goes into the popup's first field.
        driver.typeField(0, "Blue sedan, AB-123")
        driver.click("Save")
        assertTrue(popup.isFinishing)
        driver.reach(OrderActivity::class.java)
        assertEquals("Blue sedan, AB-123", driver.backend.getVehicleInfo(AppDriver.DEMO_EMAIL))
        assertTrue(driver.texts().toString(), driver.shows("Blue sedan, AB-123"))
    }

    @Test
    fun anEmptyDescriptionIsNotSent() {
        val popup = placeCurbsideOrder()
        driver.click("Save")
        assertTrue(driver.texts().toString(), driver.shows("This field is required"))
        assertTrue(!popup.isFinishing)
        // A null from the backend shows the empty value was never sent.
        assertNull(driver.backend.getVehicleInfo(AppDriver.DEMO_EMAIL))
    }
}
