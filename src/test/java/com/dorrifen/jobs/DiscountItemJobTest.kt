/*
 * Tests adding offers and rewards with a choice of item to the order. discountsInCart reads the
 * DiscountItem entries from MenuCoreModule's cart, and each test checks them after choosing an
 * item and confirming, or after confirming with no choice. The driver's openDrinkOffer and
 * addIcedTeaOffer helpers open and fill the choice screens.
 */
package com.dorrifen.jobs

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.sdk.models.items.DiscountItem
import com.dorrifen.sdk.modules.MenuCoreModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiscountItemJobTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    /**
     * Only discount entries count; other cart items are ignored.
     */
    private fun discountsInCart() = MenuCoreModule.get().cart.filterIsInstance<DiscountItem>()

    @Test
    fun addsAnOfferForTheChosenDrinkToTheOrder() {
        driver.addIcedTeaOffer()
        // Exactly one discount, the offer with id 701, must be in the cart.
        assertEquals(listOf(701L), discountsInCart().map { it.id })
        // The first group's selected object must point at the drink that was picked.
        assertEquals("Iced Tea", discountsInCart()[0].discountGroups!![0].getDiscountObjectSelected()!!.menuItem!!.name)
        assertTrue(driver.texts().toString(), driver.shows("Free drink with any burger"))
    }

    @Test
    fun addsARewardForTheChosenSideToTheOrder() {
        driver.openDrinkOffer("Rewards", "Free side")
        // The description names the sides too, so the list is scrolled to its end rather than to a text.
        val list = driver.current.findViewById<RecyclerView>(R.id.recycler_view)
        // Scrolls to the last row, itemCount minus one, so the side options come into view.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        driver.settle()
        driver.click("Fries")
        driver.click(R.id.button_confirm)
        // After confirming, the driver steps and goes back to the order screen to read the cart.
        driver.step()
        driver.back()
        driver.reach(OrderActivity::class.java)
        assertEquals(listOf(802L), discountsInCart().map { it.id })
    }

    @Test
    fun confirmingWithNoDrinkChosenFlagsTheGroupAndAddsNothing() {
        driver.openDrinkOffer()
        driver.click(R.id.button_confirm)
        assertFalse(driver.current.isFinishing)
        val section = driver.find { it is TextView && it.text.toString() == "Drink" } as TextView
        // Confirming with no choice turns the Drink section header to the input error colour,
        // keeps the screen open and adds no discount.
        assertEquals(ContextCompat.getColor(driver.app, R.color.menu_input_error), section.currentTextColor)
        assertTrue(discountsInCart().isEmpty())
    }
}
