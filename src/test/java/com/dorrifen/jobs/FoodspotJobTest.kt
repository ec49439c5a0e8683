/*
 * Checks ordering for a foodspot and opening the catering page, both reached through the order
 * type filters of the nearby menu's order settings. openFromOrderSettings holds the shared route:
 * the menu, the order type popup, a filter chosen by its title, and then the next popup. The
 * foodspot test tries a wrong code and then a right one, orders a salad and picks a delivery time.
 * It then matches the shown and stored times against the core module's chosen foodspot time in the
 * venue's timezone.
 */
package com.dorrifen.jobs

import android.net.Uri
import android.util.Base64
import android.webkit.WebView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.utils.DateUtils
import com.dorrifen.sdk.utils.Preferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FoodspotJobTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    /** Opens the menu next door, its order settings, and the order type filter with this title. */
    private fun openFromOrderSettings(filter: String) {
        // The device knows where it is; the order summary places it on its map.
        driver.openMenu()
        driver.click(R.id.menu_order_type)
        driver.reach(PopupActivity::class.java)
        driver.click(filter)
        // step moves the flow one screen on after the filter click, before waiting for the popup
        // that follows.
        driver.step()
        driver.reach(PopupActivity::class.java)
    }

    @Test
    fun ordersForAFoodspotAtAChosenTime() {
        openFromOrderSettings("Foodspot")
        driver.typeField(0, "NOPE99")
        driver.click("Confirm")
        assertTrue(driver.texts().toString(), driver.shows("This foodspot code is not valid"))
        driver.typeField(0, "TECH01")
        driver.click("Confirm")

        driver.reach(OrderActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Tech Park Lobby"))
        driver.orderSalad()

        driver.click(R.id.view_order_type)
        driver.reach(PopupActivity::class.java)
        // The last time-like text, such as 12:30 or 9:05 followed by a suffix, is the latest slot
        // offered, and it is the one chosen.
        val last = driver.texts().last { it.matches(Regex("\\d{1,2}:\\d{2}.*")) }
        driver.click(last)
        driver.click("Save")
        driver.reach(OrderActivity::class.java)
        // The summary tells until when the chosen delivery takes the order.
        val core = MenuCoreModule.get()
        // Both times are converted with the venue's timezone offset, so the delivery time must
        // match the slot that was tapped.
        val offset = core.currentVenue.timezone.offset
        assertEquals(last, DateUtils.dateToTimeString(DateUtils.getDateWithTimezone(offset, core.selectedFoodspotTime.deliveryAt)))
        val deadline = DateUtils.dateToTimeString(DateUtils.getDateWithTimezone(offset, core.selectedFoodspotTime.finishAt))
        assertTrue(driver.texts().toString(), driver.shows("at $deadline"))
        // The stored pickup_at is the foodspot's finish time, not its delivery time; for example,
        // a deadline of 14:30 must appear as T14:30:00.
        val stored = driver.placeTimedOrder("pickup_at")
        assertTrue("$stored ${driver.dialogTexts()}", stored.contains("T$deadline:00"))
    }

    @Test
    fun opensTheCateringPageWithTheSession() {
        openFromOrderSettings("Order catering")
        val url = shadowOf(driver.find { it is WebView } as WebView).lastLoadedUrl
        assertTrue(url, url.startsWith("${driver.backend.baseUrl}pages/catering?token="))
        // The token query parameter is Base64, and its decoded text must contain the stored
        // session token.
        val token = String(Base64.decode(Uri.parse(url).getQueryParameter("token"), Base64.DEFAULT))
        assertTrue(token, token.contains(Preferences.getToken(driver.app).value))
    }
}
