package com.dorrifen.jobs

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.menuwhite.fragments.menufragments.DiscountItemFragment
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

    private fun discountsInCart() = MenuCoreModule.get().cart.filterIsInstance<DiscountItem>()

    /** A salad in the cart, then the order summary's discount row, the offers, and the drink offer. */
    private fun openDrinkOffer() {
        driver.openMenu()
        driver.orderSalad()
        driver.click(R.id.view_add_discount_order_summary)
        driver.reach(PopupActivity::class.java)
        driver.click("Offers")
        driver.click("Free drink with any burger")
        assertTrue(driver.step())
        driver.settle()
        assertTrue((driver.current as PopupActivity).supportFragmentManager.fragments.any { it is DiscountItemFragment })
    }

    @Test
    fun addsAnOfferForTheChosenDrinkToTheOrder() {
        openDrinkOffer()
        driver.scrollTo("Iced Tea")
        driver.click("Iced Tea")
        driver.click(R.id.button_confirm)
        driver.step()
        driver.back()
        driver.reach(OrderActivity::class.java)
        assertEquals(listOf(701L), discountsInCart().map { it.id })
        assertEquals("Iced Tea", discountsInCart()[0].discountGroups!![0].getDiscountObjectSelected()!!.menuItem!!.name)
        assertTrue(driver.texts().toString(), driver.shows("Free drink with any burger"))
    }

    @Test
    fun confirmingWithNoDrinkChosenFlagsTheGroupAndAddsNothing() {
        openDrinkOffer()
        driver.click(R.id.button_confirm)
        assertFalse(driver.current.isFinishing)
        val section = driver.find { it is TextView && it.text.toString() == "Drink" } as TextView
        assertEquals(ContextCompat.getColor(driver.app, R.color.menu_input_error), section.currentTextColor)
        assertTrue(discountsInCart().isEmpty())
    }
}
