/*
 * Checks the table number popup that appears when a dine-in order with no table is placed. A known
 * table is set on the order, and a second place order tap sends it. An unknown table is refused
 * and the popup stays open. placeDineInOrderWithoutTable drives the order settings, the menu and
 * the first place order tap.
 */
package com.dorrifen.jobs

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.sdk.modules.MenuCoreModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TableNumberJobTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    /** Picks dine-in with the table left empty, which the order settings accept, then places an order. */
    private fun placeDineInOrderWithoutTable() {
        driver.openMenu()
        driver.click(R.id.menu_order_type)
        driver.reach(PopupActivity::class.java)
        driver.click("Dine in")
        // This makes up to five passes. While no EditText is on screen, the settings list is
        // scrolled by 200 px, and each pass settles, so the table field is laid out before saving.
        repeat(5) {
            if (driver.find { it is EditText } == null) (driver.find { it is RecyclerView } as RecyclerView).scrollBy(0, 200)
            driver.settle(2)
        }
        driver.click(R.id.configure_order_save_button)
        driver.reach(OrderActivity::class.java)
        driver.orderSalad()
        driver.click(R.id.button_place_order)
        driver.reach(PopupActivity::class.java)
    }

    @Test
    fun asksForTheTableThenPlacesTheOrder() {
        placeDineInOrderWithoutTable()
        driver.typeField(0, "3")
        driver.click(R.id.table_number_confirm_button)
        driver.reach(OrderActivity::class.java)
        assertEquals(1013, MenuCoreModule.get().currentSingularPoint)
        // Confirming the table sets currentSingularPoint but sends nothing. Only the next place
        // order tap creates the order.
        assertEquals(0, driver.backend.getOrderCount(AppDriver.DEMO_EMAIL))
        driver.click(R.id.button_place_order)
        driver.waitUntil { driver.backend.getOrderCount(AppDriver.DEMO_EMAIL) > 0 }
        assertEquals(1, driver.backend.getOrderCount(AppDriver.DEMO_EMAIL))
    }

    @Test
    fun anUnknownTableIsRefused() {
        placeDineInOrderWithoutTable()
        driver.typeField(0, "99")
        driver.click(R.id.table_number_confirm_button)
        assertTrue(driver.current is PopupActivity && !driver.current.isFinishing)
        assertTrue(driver.texts().toString(), driver.shows("Wrong number"))
        // A refused table leaves currentSingularPoint at 0.
        assertEquals(0, MenuCoreModule.get().currentSingularPoint)
    }
}
