/*
 * Drives the app through payment jobs on a Robolectric device: saved cards, the PayPal step, gift
 * cards that are added, refused, shown and paid with, store credit spent at checkout, and discount
 * cards. Every test walks the screens through one AppDriver held in driver, and stop() closes it
 * after each test. Tests that need other seed data swap in a new driver before the app starts,
 * through withData edits or creditProgramDriver. The helpers at the bottom bring a signed-in user
 * from the home tabs to the payment methods or gift card screens and fill the gift card form.
 */
package com.dorrifen.jobs

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import java.io.File
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.AuthActivity
import com.dorrifen.menuwhite.activities.DiscountCardsActivity
import com.dorrifen.menuwhite.activities.GiftCardsActivity
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.menuwhite.activities.TabNavigationActivity
import com.dorrifen.menuwhite.fragments.paymentmethod.WebPaymentMethodMenuPayFragment
import com.dorrifen.sdk.modules.MenuCoreModule
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentJobTest {

    /**
     * This is a var because some tests replace it with a driver built on edited seed data. stop()
     * closes whichever driver it holds when the test ends.
     */
    private var driver = AppDriver()

    @After
    fun stop() = driver.stop()

    @Test
    fun choosingACardOpensTheBrandsCardProcessorPage() {
        openPaymentMethods()
        // The texts on screen serve as the assertion message, so a failed check shows what the
        // screen held instead.
        assertTrue(driver.texts().toString(), driver.shows("Visa (4242)"))
        driver.click("Add payment method")
        assertTrue(driver.texts().toString(), driver.shows("Gift card"))
        driver.click("Credit card")
        // The seeded brand's processor (MenuPay) takes card details on its own web page.
        val auth = driver.current as AuthActivity
        assertTrue(auth.activeFragment.toString(), auth.activeFragment is WebPaymentMethodMenuPayFragment)
    }

    @Test
    fun cardDetailsAndThePayPalStepShowTheirTexts() {
        // The edit adds two allowed payment methods, with ids 6 and 7, so that both the PayPal
        // step and Google Pay can be reached. It runs before the test starts the app.
        driver = AppDriver.withData {
            it.getAsJsonArray("allowed_payment_methods").add(JsonParser.parseString("""{"id": 6, "payment_method_type": "pay_pal"}"""))
            it.getAsJsonArray("allowed_payment_methods").add(JsonParser.parseString("""{"id": 7, "payment_method_type": "google_pay"}"""))
        }
        openPaymentMethods()
        driver.click("Visa (4242)")
        // Delete opens a confirmation dialog over the card's details, and the details are still
        // checked beneath it. The negative button then dismisses the dialog, so the card is kept
        // for the list checked at the end.
        driver.click("Delete")
        assertTrue(driver.texts().toString(), "Payment method" in driver.texts() && driver.shows("Valid until 12/29"))
        assertTrue(driver.dialogTexts(), driver.dialogTexts().contains("will be removed from your account"))
        driver.dialogButton(AlertDialog.BUTTON_NEGATIVE)
        driver.back()
        driver.click("Add payment method")
        driver.click("PayPal")
        assertTrue(driver.texts().toString(), driver.shows("Use PayPal") && !driver.shows("unknown"))

        // PayPal stays listed once Google Pay is turned on too, also when the list comes from the server again.
        driver.click(R.id.button_confirm)
        driver.turnOnGooglePay()
        driver.click("Payment methods")
        driver.reach(AuthActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("PayPal") && driver.shows("Google Pay") && driver.shows("Visa (4242)"))
    }

    // Gift cards, and the gift card form of the payment methods

    @Test
    fun addsAGiftCardThenOpensAndDeletesIt() {
        openGiftCards()
        assertTrue(driver.texts().toString(), driver.shows("You have no gift cards yet."))
        // addGiftCard returns once the form's activity finishes. The new row may show only after
        // the list loads again, hence the wait for it.
        addGiftCard("1234")
        driver.reach(GiftCardsActivity::class.java)
        driver.waitUntil { driver.shows("Gift card 3333") }
        driver.click("Gift card 3333")
        driver.step()
        // The details show the number in groups of four and the balance. ivBarcode must hold a
        // drawable, so a barcode was drawn for the card.
        assertTrue(driver.texts().toString(), driver.shows("6000 1111 2222 3333") && driver.shows("25.00"))
        assertNotNull((driver.current.findViewById<ImageView>(R.id.ivBarcode)).drawable)
        driver.click("Delete")
        // The positive button confirms the delete. The details activity then finishes, and the
        // list is polled until its empty text comes back.
        driver.dialogButton(AlertDialog.BUTTON_POSITIVE)
        driver.waitUntil { driver.current.isFinishing }
        driver.step()
        driver.waitUntil { driver.shows("You have no gift cards yet.") }
        assertTrue(driver.texts().toString(), driver.shows("You have no gift cards yet."))
    }

    @Test
    fun refusesAGiftCardWithAWrongPin() {
        openGiftCards()
        driver.click("Add gift card")
        driver.reach(AuthActivity::class.java)
        input(R.id.view_gift_card_number, "6000111122223333")
        // This is the same number the other tests add, with a different PIN. A dialog appearing
        // means the add failed without closing the form, and no gift card method may reach
        // MenuCoreModule's payment methods.
        input(R.id.view_gift_card_security_code, "9999")
        assertTrue(driver.texts().toString(), driver.shows("Card number"))
        driver.click(R.id.add_card)
        driver.waitUntil { driver.dialogTexts().isNotEmpty() }
        assertTrue(driver.dialogTexts(), driver.dialogTexts().contains("Payment method not added"))
        assertTrue(MenuCoreModule.get().paymentMethods.none { it.paymentMethodType?.typeName == "gift_card" })
    }

    @Test
    fun paysWithAGiftCardFromTheHomeWidget() {
        openGiftCards()
        addGiftCard("1234")
        driver.reach(GiftCardsActivity::class.java)
        // Two backs unwind the gift card list and the screen below it to reach the tabbed home.
        // settle then lets the home widget load before Pay now is tapped.
        driver.back()
        driver.back()
        driver.reach(TabNavigationActivity::class.java)
        driver.click("Home")
        driver.settle()
        driver.click("Pay now")
        driver.reach(PopupActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("6000 1111 2222 3333") && driver.shows("25.00"))
    }

    @Test
    fun useCreditInTheAppWithAnEmptyCartGoesBackToStartAnOrder() {
        driver = creditProgramDriver()
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        driver.tab("Rewards")
        driver.click("Use credits")
        driver.reach(PopupActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Use in the app"))
        val popup = driver.current
        driver.click("Use in the app")
        // With no venue chosen yet the app returns to the home screen to start an order.
        assertTrue(popup.isFinishing)
        driver.reach(TabNavigationActivity::class.java)
    }

    @Test
    fun creditChosenAtCheckoutComesOffTheTotalAndTheBalance() {
        driver = creditProgramDriver()
        driver.openMenu()
        driver.orderSalad()
        driver.reach(OrderActivity::class.java)
        driver.click("Offers and credits")
        driver.reach(PopupActivity::class.java)
        driver.click("Use your $5.00 credit")
        assertTrue(driver.step())
        driver.click("Use in the app")
        val amount = driver.current.findViewById<View>(R.id.view_promotion_code_input).findViewById<EditText>(R.id.large_input)
        val done = driver.current.findViewById<View>(R.id.promotion_code_button_done)
        // An empty amount is tried first. A lone point must leave done disabled, and 1000 must
        // raise the range message while the popup stays open. Only 4.50 is taken.
        amount.setText("")
        done.performClick()
        amount.setText(".")
        assertFalse(done.isEnabled)
        amount.setText("1000")
        done.performClick()
        driver.settle()
        assertTrue(driver.texts().toString(), driver.shows("The amount must be"))
        assertFalse(driver.current.isFinishing)
        amount.setText("4.50")
        done.performClick()
        driver.reach(PopupActivity::class.java)
        driver.back()
        driver.reach(OrderActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("$4.50") && driver.shows("$5.00"))
        driver.click(R.id.button_place_order)
        driver.waitUntil { driver.backend.getOrderCount(AppDriver.DEMO_EMAIL) > 0 }
        // The receipt total of 500 matches the $5.00 left to pay after the credit.
        assertEquals(500, driver.backend.getLastOrderReceipt(AppDriver.DEMO_EMAIL)["total"].asInt)
        // 100 points buy the $4.50; the $5.00 paid earns 5.
        assertEquals(25, driver.backend.getPoints(AppDriver.DEMO_EMAIL))
    }

    @Test
    fun addsADiscountCardAfterAskingForItsRequiredField() {
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        // The order summary opens the host through BaseActivity.onGoToDiscountCards(launcher).
        driver.open(Intent(driver.current, DiscountCardsActivity::class.java))
        driver.click("Student card")
        // Saving with the card's required field empty adds nothing to discountCardsSorted. Once
        // the first field is typed in, Save adds exactly one card and shows its value.
        driver.click("Save")
        assertTrue(MenuCoreModule.get().discountCardsSorted.isEmpty())
        driver.typeField(0, "S-1234")
        driver.click("Save")
        assertEquals(1, MenuCoreModule.get().discountCardsSorted.size)
        assertTrue(driver.texts().toString(), driver.shows("S-1234"))
    }

    /** The seeded brand with a loyalty program that turns points into credit. */
    private fun creditProgramDriver(): AppDriver {
        // The seed is copied to a temp file with program_type swapped by plain text replacement.
        // If the seed's spacing differed, nothing would match and the default program would stay.
        val file = File.createTempFile("data", ".json")
        file.writeText(File("stubs/backend/data.json").readText()
            .replace("\"program_type\": \"points_unlock_redeemables\"", "\"program_type\": \"points_convert_to_currency\""))
        // The property points at the copied seed only while the AppDriver is built. finally clears
        // it even if construction throws, so drivers built later read the default seed.
        System.setProperty("backend.data", file.path)
        try {
            return AppDriver()
        } finally {
            System.clearProperty("backend.data")
        }
    }

    private fun openPaymentMethods() {
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        driver.click("Profile")
        driver.click("Payment methods")
        driver.reach(AuthActivity::class.java)
    }

    private fun openGiftCards() {
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        driver.click("Profile")
        driver.click("Gift cards")
        driver.reach(GiftCardsActivity::class.java)
    }

    /**
     * Fills the form with a fixed card number and the given PIN, then waits for the form's
     * activity to finish, which marks the card as accepted. Callers therefore pass an accepted
     * PIN.
     */
    private fun addGiftCard(pin: String) {
        driver.click("Add gift card")
        driver.reach(AuthActivity::class.java)
        input(R.id.view_gift_card_number, "6000111122223333")
        input(R.id.view_gift_card_security_code, pin)
        driver.click(R.id.add_card)
        driver.waitUntil { driver.current.isFinishing }
    }

    /**
     * Each field is a compound view, and the text goes into the input_menu EditText inside the
     * view with the given id.
     */
    private fun input(id: Int, text: String) =
        driver.current.findViewById<View>(id).findViewById<EditText>(R.id.input_menu).setText(text)

}
