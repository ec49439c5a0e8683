/*
 * Robolectric tests for finding a kitchen and opening its menu. They check the Order tab's venue
 * list, the prompt shown when no location is known, and Order now on Home. Each test starts the
 * app signed in. Whether a location is known depends on calling locate or saving a manual location
 * before start.
 */
package com.dorrifen.jobs

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.BaseActivity
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.menuwhite.activities.TabNavigationActivity
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulesmodels.locationmodels.ManualLocation
import com.dorrifen.sdk.utils.Preferences
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreFinderJobTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    @Test
    fun opensTheMenuOfAVenueChosenInTheOrderTab() {
        // locate comes before start so that the Order tab lists nearby venues. Without it, the
        // next test gets the location prompt instead.
        driver.locate()
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        driver.tab("Order")
        assertTrue(driver.texts().toString(), driver.shows("Corner Kitchen Harbour Street") && driver.shows("Corner Kitchen Riverside"))
        driver.scrollTo("Corner Kitchen Park Avenue")
        driver.click("Corner Kitchen Park Avenue")
        // reach returns the OrderActivity. Its intent carries the chosen venue's id, 3 for Park
        // Avenue, and 0 would mean no id was passed.
        val order = driver.reach(OrderActivity::class.java)
        driver.scrollTo("Burgers")
        assertTrue(driver.texts().toString(), driver.shows("Corner Kitchen Park Avenue") && driver.shows("Burgers"))
        assertEquals(3, order.intent.getIntExtra(BaseActivity.EXTRA_INITIAL_VENUE_ID, 0))
        // Its menu comes in two languages: the heading's link lists them and the menu loads again in the chosen one.
        driver.click("Translate menu")
        driver.reach(PopupActivity::class.java)
        // Choosing Español and confirming reloads the menu, so "Hamburguesas" replaces "Burgers".
        driver.click("Español")
        driver.click(R.id.button_confirm)
        driver.reach(OrderActivity::class.java)
        driver.scrollTo("Hamburguesas")
        assertTrue(driver.texts().toString(), driver.shows("Hamburguesas") && !driver.shows("Burgers"))
    }

    @Test
    fun asksToTurnOnLocationWithoutOne() {
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        driver.tab("Order")
        assertTrue(driver.texts().toString(), driver.shows("Turn on location to find restaurants near you."))
    }

    // The place picked by hand in an earlier session stands for the unknown device location.
    @Test
    fun aPlacePickedByHandEarlierOpensTheOrderSummaryWithoutADeviceLocation() {
        // The manual place is saved to preferences before start, so the app has it from launch
        // even though locate is never called.
        Preferences.saveManualLocation(driver.app, Gson().fromJson("""{"name": "Riverside", "latitude": 40.7306, "longitude": -73.9866}""", ManualLocation::class.java))
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        driver.click("Order now")
        driver.reach(OrderActivity::class.java)
        driver.orderSalad()
        assertTrue(driver.texts().toString(), driver.shows("Place order"))
    }

    @Test
    fun orderNowOnHomeOpensItsKitchenAfterAnotherWasVisited() {
        // Park Avenue becomes the current kitchen first, yet Order now must still open venue 1.
        driver.visitParkAvenue()
        driver.tab("Home")
        driver.click("Order now")
        driver.reach(OrderActivity::class.java)
        assertEquals(1, MenuCoreModule.get().currentVenue.id)
    }
}
