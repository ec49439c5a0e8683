/*
 * Robolectric tests that drive the app through AppDriver to check two checkout forms: the cash
 * amount asked for with cash on delivery, and a customer detail row saved from the order screen.
 * Each test first calls start, which opens the menu, optionally sets up delivery, and then orders
 * a salad. The demographic test replaces driver with one built from edited data before calling
 * start. The After hook stops whichever driver the field holds at that point.
 */
package com.dorrifen.jobs

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.AuthActivity
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.menuwhite.views.molecules.venueviews.DefaultVenueView
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CheckoutFormsJobTest {

    /**
     * It is a var because a test swaps in a driver built from changed data, and the swap must
     * happen before start, which reads this field.
     */
    private var driver = AppDriver()

    @After
    fun stop() = driver.stop()

    /**
     * For delivery it chooses Delivery in the order type popup and confirms "Harbour Street" as
     * the address. It then opens the first venue listed, presses the delivery button and waits for
     * OrderActivity. Both paths end with a salad in the cart.
     */
    private fun start(delivery: Boolean) {
        driver.openMenu()
        if (delivery) {
            driver.click(R.id.menu_order_type)
            driver.reach(PopupActivity::class.java)
            driver.click("Delivery")
            driver.step()
            driver.reach(PopupActivity::class.java)
            driver.typeField(0, "Harbour Street")
            driver.click("Confirm")
            // The !! makes the test fail at once if no venue row is listed for the address.
            driver.find { it is DefaultVenueView }!!.performClick()
            driver.settle()
            driver.click(R.id.delivery_button)
            driver.reach(OrderActivity::class.java)
        }
        driver.orderSalad()
    }

    @Test
    fun cashOnDeliveryAsksForEnoughCashAndShowsIt() {
        start(delivery = true)
        driver.click(R.id.view_payment_method)
        driver.reach(AuthActivity::class.java)
        driver.click("Add payment method")
        driver.click("Cash")
        driver.reach(OrderActivity::class.java)
        // Choosing Cash replaces the stored card as the payment method shown on the summary.
        assertTrue(driver.texts().toString(), driver.shows("Cash") && !driver.shows("Visa (4242)"))
        driver.click(R.id.button_place_order)
        val popup = driver.reach(PopupActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Enter cash amount"))
        driver.typeField(0, "1")
        driver.click("Confirm")
        // An amount of 1 is below the total, so the error shows and the popup stays open rather
        // than finishing.
        assertTrue(driver.texts().toString(), driver.shows("The amount is lower than your order total"))
        assertFalse(popup.isFinishing)
        // Just the total is enough.
        val total = String.format(Locale.US, "%.2f", popup.intent.getDoubleExtra(OrderActivity.EXTRA_CASH_AMOUNT_REQUESTED, 0.0) / 100)
        // The total is the popup's requested amount divided by 100 and formatted in the US locale,
        // so it uses a decimal point. For example, 1250.0 gives "12.50".
        driver.typeField(0, total)
        driver.click("Confirm")
        assertTrue(driver.texts().toString(), popup.isFinishing)
        driver.reach(OrderActivity::class.java)
        assertTrue(driver.texts().toString(), driver.texts().joinToString().contains("I will pay with, $$total"))
    }

    @Test
    fun aDemographicRowAtCheckoutSavesItsValue() {
        // This adds an enabled brand demographic with id 2 and gives the demo customer a stored
        // answer "Acme" for it, so the row starts filled in.
        driver = AppDriver.withData { data ->
            data.getAsJsonObject("brand").getAsJsonArray("demographics").add(JsonParser.parseString(
                """{"id": 2, "type_id": 2, "demographic_id": 2, "is_enabled": true, "is_required": false, "is_numeric": false}"""))
            data.getAsJsonArray("customers")[0].asJsonObject.getAsJsonArray("demographics").add(JsonParser.parseString(
                """{"id": 2, "demographic_id": 2, "type_id": 2, "demographic_value": "Acme"}"""))
        }
        start(delivery = false)
        assertTrue(driver.texts().toString(), driver.shows("Acme"))
        driver.click("Company name")
        driver.reach(PopupActivity::class.java)
        driver.typeField(0, "Bolt Ltd")
        driver.click("Save")
        driver.reach(OrderActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Bolt Ltd"))
        // The backend account is read back to confirm that the save reached it, not only the
        // screen.
        val answers = driver.backend.getAccount(driver.backend.getCustomerId(AppDriver.DEMO_EMAIL)!!).getAsJsonArray("demographics")
        assertEquals("Bolt Ltd", answers.first { it.asJsonObject["demographic_id"].asInt == 2 }.asJsonObject["demographic_value"].asString)
    }

}
