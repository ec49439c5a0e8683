/*
 * Robolectric tests for order history: the receipts list, opening a receipt, and reordering a past
 * order. openReceipts starts the app signed in, goes to Profile, then My orders, and returns the
 * receipts RecyclerView. The texts helper collects every TextView string under a card so that
 * assertions can look at one row instead of the whole screen.
 */
package com.dorrifen.jobs

import android.view.View
import android.widget.TextView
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

/** Receipts, order history and reorder; the demo account has one past order (2 x Classic Burger, 1 x Fries). */
@RunWith(RobolectricTestRunner::class)
class ReceiptsJobTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    private fun openReceipts(): RecyclerView {
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        driver.click("Profile")
        driver.click("My orders")
        return driver.current.findViewById(R.id.rvReceipts)
    }

    /**
     * This recurses depth first. A TextView yields its text, a ViewGroup joins its children's
     * lists in child order, and any other view yields nothing. For example, a card holding a title
     * and a layout with two TextViews gives three strings.
     */
    private fun texts(view: View): List<String> =
        if (view is TextView) listOf(view.text.toString())
        else (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).flatMap { texts(group.getChildAt(it)) } } ?: emptyList()

    @Test
    fun pastOrderIsListedAndOpensItsReceipt() {
        val list = openReceipts()
        assertEquals(1, list.adapter!!.itemCount)
        // getChildAt(0) is the first laid-out card, which is the only one since the adapter count
        // is 1.
        val card = list.getChildAt(0)
        assertTrue(texts(card).toString(), texts(card).contains("2 x Classic Burger, 1 x Fries"))
        card.performClick()
        // Settling lets the click's work finish before the receipt popup is awaited.
        driver.settle()
        driver.reach(PopupActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Corner Kitchen Harbour Street") && driver.shows("Classic Burger") && driver.shows("Fries"))
    }

    @Test
    fun orderAgainFillsTheCartWithThePastItems() {
        // The device knows where it is, as the order summary's map needs.
        driver.locate()
        val list = openReceipts()
        val link = arrayListOf<View>()
        // FIND_VIEWS_WITH_TEXT collects views under the card whose text contains "Order again",
        // ignoring case. first() fails the test if there is none.
        list.getChildAt(0).findViewsWithText(link, "Order again", View.FIND_VIEWS_WITH_TEXT)
        link.first().performClick()
        driver.settle()
        driver.reach(OrderActivity::class.java)
        val cart = MenuCoreModule.get().getCart()
        // The cart must hold the past items in their order and with their quantities, not one of
        // each.
        assertEquals(listOf("Classic Burger" to 2, "Fries" to 1), cart.map { it.name to it.quantity })
        driver.click(R.id.footer_button)
        assertTrue(driver.texts().toString(), driver.shows("Classic Burger") && driver.shows("Fries"))
    }

    @Test
    fun orderAgainOpensThePastOrdersKitchenAfterAnotherWasVisited() {
        // Another kitchen is made current first, so reordering has to switch back to venue 1
        // rather than stay where the user last was.
        driver.visitParkAvenue()
        driver.click("Profile")
        driver.click("My orders")
        val link = arrayListOf<View>()
        driver.current.findViewById<RecyclerView>(R.id.rvReceipts).getChildAt(0).findViewsWithText(link, "Order again", View.FIND_VIEWS_WITH_TEXT)
        link.first().performClick()
        driver.settle()
        driver.reach(OrderActivity::class.java)
        assertEquals(1, MenuCoreModule.get().currentVenue.id)
        assertTrue(driver.texts().toString(), driver.shows("Corner Kitchen Harbour Street"))
    }
}
