package com.dorrifen.jobs

import android.location.Location
import android.location.LocationManager
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.menuwhite.activities.TabNavigationActivity
import com.dorrifen.sdk.modules.MenuCoreModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TableNumberJobTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    /** Picks dine-in with the table left empty, which the order settings accept, then places an order. */
    private fun placeDineInOrderWithoutTable() {
        shadowOf(driver.app.getSystemService(LocationManager::class.java)).setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.713; longitude = -74.005 }
        )
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        driver.click("Order now")
        driver.reach(OrderActivity::class.java)
        driver.click(R.id.menu_order_type)
        driver.reach(PopupActivity::class.java)
        driver.click("Dine in")
        repeat(5) {
            if (driver.find { it is EditText } == null) (driver.find { it is RecyclerView } as RecyclerView).scrollBy(0, 200)
            driver.settle(2)
        }
        driver.click(R.id.configure_order_save_button)
        driver.reach(OrderActivity::class.java)
        driver.scrollTo("Salads")
        driver.click("Salads")
        driver.click("Chicken Salad")
        driver.reach(PopupActivity::class.java)
        driver.click(R.id.item_order_button)
        driver.reach(OrderActivity::class.java)
        driver.click(R.id.footer_button)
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
        assertEquals(0, MenuCoreModule.get().currentSingularPoint)
    }
}
