/*
 * Tests the order settings popup of the nearby menu: dine-in at a table, takeout at a chosen time,
 * curbside kept across a date change, a refused table, and an offer limited to some order types.
 * dineInAtTable and scrollUntil share the route into the settings and the scrolling of its
 * RecyclerView until a field or a time is laid out. Results are checked in the core module's
 * current order type, in the summary's texts and in the pickup time stored when the order is
 * placed.
 */
package com.dorrifen.jobs

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.sdk.models.OrderType
import com.dorrifen.sdk.modules.MenuCoreModule
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class OrderConfigurationJobTest {

    /**
     * A var, so a test can replace it with a driver built on altered data.
     */
    private var driver = AppDriver()

    @After
    fun stop() = driver.stop()

    /** Opens the menu of the kitchen next door and its order settings, then picks dine-in at a table. */
    private fun dineInAtTable(table: String) {
        driver.openMenu()
        driver.click(R.id.menu_order_type)
        driver.reach(PopupActivity::class.java)
        driver.click("Dine in")
        // The table field is below the order types.
        scrollUntil { it is EditText }
        driver.typeField(0, table)
        driver.click(R.id.configure_order_save_button)
    }

    /** Scrolls the order settings down until a view matches. */
    private fun scrollUntil(match: (View) -> Boolean) {
        // Up to five rounds; each scrolls 200 pixels only while no view matches, then settles so
        // new rows are laid out before the next check.
        repeat(5) {
            if (driver.find(match) == null) (driver.find { it is RecyclerView } as RecyclerView).scrollBy(0, 200)
            driver.settle(2)
        }
    }

    @Test
    fun ordersToATable() {
        dineInAtTable("2")
        driver.reach(OrderActivity::class.java)
        assertEquals(OrderType.Type.DINEIN, MenuCoreModule.get().currentOrderType.type)
        assertTrue(driver.texts().toString(), driver.shows("Table 2"))
    }

    @Test
    fun ordersTakeoutForAChosenTime() {
        driver.openMenu()
        // The card of the open kitchen offers its first time rather than saying it is closed.
        assertFalse(driver.texts().toString(), driver.shows("Closed"))
        driver.click(R.id.menu_order_type)
        driver.reach(PopupActivity::class.java)
        driver.click("Takeout")
        // Matches only a bare time such as 9:30, with nothing after it.
        val isTime = Regex("\\d{1,2}:\\d{2}")
        scrollUntil { it is TextView && it.text.matches(isTime) }
        val time = driver.texts().last { it.matches(isTime) }
        driver.click(time)
        driver.click(R.id.configure_order_save_button)
        driver.reach(OrderActivity::class.java)
        driver.orderSalad()
        val stored = driver.placeTimedOrder("pickup_at")
        // The chosen slot must be the stored pickup time; for example, 12:30 appears as T12:30:00.
        assertTrue("$stored ${driver.dialogTexts()}", stored.contains("T$time:00"))
    }

    @Test
    fun curbsideStaysChosenWhenTheDateChanges() {
        driver.openMenu()
        driver.click(R.id.menu_order_type)
        driver.reach(PopupActivity::class.java)
        driver.click("Takeout")
        driver.click("Curbside")
        // The date's Change link is below the order types, so the list is scrolled to it first.
        scrollUntil { it is TextView && it.text == "Change" }
        driver.click("Change")
        // Change opens a DatePickerDialog; tomorrow is set and confirmed, and curbside must still
        // be the type that gets saved.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DATE, 1) }
        picker.updateDate(tomorrow[Calendar.YEAR], tomorrow[Calendar.MONTH], tomorrow[Calendar.DAY_OF_MONTH])
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.settle()
        driver.click(R.id.configure_order_save_button)
        driver.reach(OrderActivity::class.java)
        assertEquals(OrderType.Type.CURBSIDE, MenuCoreModule.get().currentOrderType.type)
    }

    @Test
    fun anUnknownTableIsRefused() {
        dineInAtTable("99")
        // A refused table keeps the popup open and not finishing, with the error shown.
        assertTrue(driver.current is PopupActivity && !driver.current.isFinishing)
        assertTrue(driver.texts().toString(), driver.shows("Wrong number"))
    }

    @Test
    fun anOfferForTheChosenOrderTypeStaysWithoutAWarning() {
        // The first promotion gets a discount condition that lists order types; the test expects
        // takeout to be among them, so saving takeout brings up no warning dialog.
        driver = AppDriver.withData {
            it.getAsJsonArray("promotions")[0].asJsonObject.add("discount_conditions",
                JsonParser.parseString("""[{"type_id": 3, "properties": {"order_types": [1, 6]}}]"""))
        }
        // With the offer in the cart, the order summary is open, and its Change link leads to the
        // order settings.
        driver.addIcedTeaOffer()
        // The summary's order settings.
        driver.click("Change")
        driver.reach(PopupActivity::class.java)
        driver.click("Takeout")
        driver.click(R.id.configure_order_save_button)
        assertEquals("", driver.dialogTexts())
        driver.reach(OrderActivity::class.java)
        assertEquals(OrderType.Type.TAKEOUT, MenuCoreModule.get().currentOrderType.type)
    }
}
