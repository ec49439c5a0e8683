package com.dorrifen.jobs

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.menuwhite.activities.TabNavigationActivity
import com.dorrifen.sdk.models.Order
import com.dorrifen.sdk.models.items.Item
import com.dorrifen.sdk.modules.MenuCoreModule
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OrderJobTest {

    private val driver = AppDriver()

    // AppDriver.stop pauses activities that are already paused, which BaseActivity.onPause does
    // not survive; the backend is stopped in any case.
    @After
    fun stop() = driver.stop()

    private fun openMenu() {
        // The device knows where it is, next to the first kitchen.
        driver.openMenu()
    }

    @Test
    fun ordersAnItemAndPaysWithTheStoredCard() {
        openMenu()
        assertTrue(driver.texts().toString(), driver.shows("Mains") && driver.shows("Burgers"))
        driver.orderSalad()
        // The kitchen is open around the clock, so the time of an order for now has not passed.
        assertFalse(driver.dialogTexts(), driver.dialogTexts().contains("Time expired"))
        // Back to the salads, once the summary's bar has slid in, and into the order again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        driver.back()
        assertTrue(driver.texts().toString(), driver.shows("Chicken Salad") && driver.shows("View order"))
        // The footer shows the cart's amount beside its title.
        assertTrue(driver.current.findViewById<View>(R.id.footer_button).findViewById<TextView>(R.id.button_info).let { it.isShown && it.text.isNotBlank() })
        driver.click(R.id.footer_button)
        driver.click(R.id.button_place_order)
        driver.waitUntil { driver.backend.getOrderCount(AppDriver.DEMO_EMAIL) > 0 }
        assertEquals(1, driver.backend.getOrderCount(AppDriver.DEMO_EMAIL))

        // A second order in the same run is an order of its own, read back by its own uuid.
        driver.reach(TabNavigationActivity::class.java)
        assertEquals(2, driver.orderSaladFromHome())
        val core = MenuCoreModule.get()
        driver.waitUntil { core.orders?.size == 2 }
        val uuids = core.orders.map { it.uuid }
        assertEquals(uuids.toString(), 2, uuids.toSet().size)
        for (order in core.orders) {
            var read: Order? = null
            core.getOrderStatus({ read = it.order }, null, order.uuid)
            driver.waitUntil { read != null }
            assertEquals(order.id, read!!.id)
        }
    }

    /** The garden salad's screen from the menu, with the lemon dressing chosen. */
    private fun openGardenSaladWithLemon() {
        openMenu()
        driver.scrollTo("Salads")
        driver.click("Salads")
        driver.click("Garden Salad")
        driver.reach(PopupActivity::class.java)
        driver.scrollTo("Lemon vinaigrette")
        driver.click("Lemon vinaigrette")
    }

    @Test
    fun aCartItemChangesOrLeavesOnlyWhenItsUpdateIsPressed() {
        openGardenSaladWithLemon()
        driver.click(R.id.item_order_button)
        driver.reach(OrderActivity::class.java)
        driver.click(R.id.footer_button)
        val core = MenuCoreModule.get()
        fun dressing() = (core.cart[0] as Item).getSelectedModifiers().map { it.name }
        // The other dressing chosen for the salad in the order and left with back: it keeps its own.
        driver.click("Garden Salad")
        driver.reach(PopupActivity::class.java)
        driver.scrollTo("Yogurt and herbs")
        driver.click("Yogurt and herbs")
        driver.back()
        driver.reach(OrderActivity::class.java)
        assertEquals(listOf("Lemon vinaigrette"), dressing())
        // Chosen again and updated, it has the other one.
        driver.click("Garden Salad")
        driver.reach(PopupActivity::class.java)
        driver.scrollTo("Yogurt and herbs")
        driver.click("Yogurt and herbs")
        driver.click(R.id.item_order_button)
        driver.reach(OrderActivity::class.java)
        assertEquals(listOf("Yogurt and herbs"), dressing())
        // Taken down to none and updated, it leaves the order.
        driver.click("Garden Salad")
        driver.reach(PopupActivity::class.java)
        driver.click(R.id.minus_button)
        driver.click(R.id.item_order_button)
        assertTrue(core.cart.toString(), core.cart.isEmpty())
    }

    @Test
    fun anItemScreenMadeAgainKeepsItsChoicesAndAdds() {
        openGardenSaladWithLemon()
        // The screen turns: the dressing stays chosen and Add shows.
        driver.recreate()
        assertTrue(driver.current.findViewById<View>(R.id.item_order_button).isShown)
        driver.click(R.id.item_order_button)
        driver.reach(OrderActivity::class.java)
        assertEquals(listOf("Lemon vinaigrette"), (MenuCoreModule.get().cart[0] as Item).getSelectedModifiers().map { it.name })
    }

    @Test
    fun choosesTheMealOfAnItemSoldInACombo() {
        openMenu()
        driver.click("Burgers")
        driver.scrollTo("Garden Burger")
        driver.click("Garden Burger")
        driver.reach(PopupActivity::class.java)
        driver.click("Burger Meal")
        driver.step()
        driver.reach(PopupActivity::class.java)
        driver.click(R.id.button_confirm)
        driver.reach(OrderActivity::class.java)
        // The order button shows once the cart holds the meal.
        assertTrue(driver.texts().toString(), driver.shows("View order"))
    }

    /** The burger meal's screen, from the menu's burgers. */
    private fun openBurgerMeal() {
        openMenu()
        driver.click("Burgers")
        driver.scrollTo("Burger Meal")
        driver.click("Burger Meal")
        driver.reach(PopupActivity::class.java)
    }

    /** Add first asks how the burger is cooked, then adds the meal with its side and drink; on to the summary. */
    private fun addBurgerMealCookedMedium() {
        driver.click(R.id.button_confirm)
        driver.step()
        driver.scrollTo("Medium")
        driver.click("Medium")
        driver.click(R.id.item_order_button)
        driver.step()
        driver.click(R.id.button_confirm)
        driver.reach(OrderActivity::class.java)
        driver.click(R.id.footer_button)
    }

    @Test
    fun addsAComboFromTheListOnceItsBurgerIsCooked() {
        openBurgerMeal()
        addBurgerMealCookedMedium()
        assertTrue(driver.texts().toString(), driver.shows("Medium, Fries, Lemonade"))
    }

    @Test
    fun aComboScreenMadeAgainKeepsItsChoices() {
        openBurgerMeal()
        driver.scrollTo("Onion Rings")
        driver.click("Onion Rings")
        // The screen turns: the side chosen stays.
        driver.recreate()
        addBurgerMealCookedMedium()
        assertTrue(driver.texts().toString(), driver.shows("Medium, Onion Rings, Lemonade"))
    }
}
