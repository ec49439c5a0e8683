/*
 * Checks the card checks that can stand between placing an order and its confirmation: an issuer's
 * web page, an SDK authentication, a CVV asked again, and a processor that needs the CVV. Each
 * test seeds either the first customer's stored card or the first payment processor through
 * AppDriver.withData. placeOrder() then opens the menu, adds a salad and places the order, and the
 * test answers whatever check appears. Success ends on a PopupActivity showing the order as
 * Preparing, with the cart emptied. Failure leaves OrderActivity on screen with a dialog and the
 * cart untouched.
 */
package com.dorrifen.jobs

import android.view.View
import android.widget.EditText
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.AuthActivity
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.sdk.modules.MenuCoreModule
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardChallengeJobTest {

    /**
     * A var so each test can replace it with a driver built from edited seed data.
     */
    private var driver = AppDriver()
    /**
     * A getter, so each read reaches the current MenuCoreModule and its cart.
     */
    private val core get() = MenuCoreModule.get()

    @After
    fun stop() = driver.stop()

    @Test
    fun aChallengedCardIsConfirmedOnTheIssuersPageAndTheOrderIsPlaced() {
        // Which check the order meets depends on how driver.backend treats the stored card's last
        // four digits; nothing else in the seed changes.
        driver = card("3220")
        placeOrder()
        // Posting the issuer page's form with action=complete sends the web view back into the
        // app, which then places the order.
        driver.submitWebForm("action=complete")
        driver.reach(PopupActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Preparing") && driver.shows("Chicken Salad"))
        assertTrue(core.cart.isEmpty())
    }

    @Test
    fun aFailedChallengeShowsThePaymentFailureAndKeepsTheCart() {
        driver = card("3220")
        placeOrder()
        driver.submitWebForm("action=fail")
        // step() lets the failed challenge return to OrderActivity before the dialog is awaited.
        driver.step()
        driver.waitUntil { driver.dialogTexts().isNotEmpty() }
        assertTrue(driver.dialogTexts(), driver.dialogTexts().contains("Payment failed"))
        assertTrue(driver.current is OrderActivity)
        assertFalse(core.cart.isEmpty())
    }

    @Test
    fun aCyberSourceCardIsAuthorizedWithItsCvvAndTheOrderIsPlaced() {
        // Switching the first payment processor's type to cybersource makes checkout ask for the
        // CVV in its own inputView before authorising.
        driver = AppDriver.withData { it.getAsJsonArray("payment_processors")[0].asJsonObject.addProperty("type", "cybersource") }
        placeOrder()
        driver.current.findViewById<View>(R.id.inputView).findViewById<EditText>(R.id.input_menu).setText("123")
        driver.click("Confirm")
        driver.step()
        driver.reach(PopupActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Preparing") && driver.shows("Chicken Salad"))
        assertTrue(core.cart.isEmpty())
    }

    @Test
    fun aCardAuthenticatedThroughTheSdkIsPaidAndTheOrderIsPlaced() {
        driver = card("2701")
        placeOrder()
        assertTrue(driver.texts().toString(), driver.shows("Preparing") && driver.shows("Chicken Salad"))
        assertTrue(core.cart.isEmpty())
    }

    @Test
    fun aCardTheSdkDoesNotAuthenticateShowsTheFailureAndKeepsTheCart() {
        driver = card("2925")
        // null means no screen is awaited after placing the order, because this failure stays on
        // OrderActivity.
        placeOrder(null)
        driver.waitUntil { driver.dialogTexts().isNotEmpty() }
        assertTrue(driver.dialogTexts(), driver.dialogTexts().contains("Something went wrong"))
        assertTrue(driver.current is OrderActivity)
        assertFalse(core.cart.isEmpty())
    }

    @Test
    fun aCardWhoseCvvIsAskedAgainIsPaidWithItAndTheOrderIsPlaced() {
        driver = card("1111")
        // Here the CVV prompt opens in an AuthActivity rather than a popup.
        placeOrder(AuthActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Confirm your CVV") && !driver.shows("unknown"))
        driver.current.findViewById<View>(R.id.view_card_cvv).findViewById<EditText>(R.id.input_menu).setText("123")
        driver.click("Confirm")
        driver.reach(PopupActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Preparing") && driver.shows("Chicken Salad"))
        assertTrue(core.cart.isEmpty())
    }

    /** The seeded data with the customer's stored card ending in these digits. */
    private fun card(lastFour: String) = AppDriver.withData {
        // Only the first stored card changes; its last_four_digits is overwritten in the JSON
        // before the driver starts.
        it.getAsJsonArray("customers")[0].asJsonObject.getAsJsonArray("payment_methods")[0].asJsonObject.addProperty("last_four_digits", lastFour)
    }

    /** Checks out a salad with the seeded card; the card's check, if any, opens in the given screen. */
    private fun placeOrder(next: Class<out android.app.Activity>? = PopupActivity::class.java) {
        driver.openMenu()
        driver.orderSalad()
        driver.click(R.id.button_place_order)
        // By default the flow waits for a PopupActivity, the screen both issuer pages and placed
        // orders reach.
        next?.let { driver.reach(it) }
    }
}
