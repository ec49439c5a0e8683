package com.dorrifen.jobs

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.sdk.models.OrderType
import com.dorrifen.sdk.modules.MenuCoreModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderConfigurationJobTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    /** Opens the menu of the kitchen next door and its order settings, then picks dine-in at a table. */
    private fun dineInAtTable(table: String) {
        driver.openMenu()
        driver.click(R.id.menu_order_type)
        driver.reach(PopupActivity::class.java)
        driver.click("Dine in")
        // The table field is below the order types.
        repeat(5) {
            if (driver.find { it is EditText } == null) (driver.find { it is RecyclerView } as RecyclerView).scrollBy(0, 200)
            driver.settle(2)
        }
        driver.typeField(0, table)
        driver.click(R.id.configure_order_save_button)
    }

    @Test
    fun ordersToATable() {
        dineInAtTable("2")
        driver.reach(OrderActivity::class.java)
        assertEquals(OrderType.Type.DINEIN, MenuCoreModule.get().currentOrderType.type)
        assertTrue(driver.texts().toString(), driver.shows("Table 2"))
    }

    @Test
    fun anUnknownTableIsRefused() {
        dineInAtTable("99")
        assertTrue(driver.current is PopupActivity && !driver.current.isFinishing)
        assertTrue(driver.texts().toString(), driver.shows("Wrong number"))
    }
}
