/*
 * Exercises Facebook sign-up, adding payment methods, gift card and Google Pay checks at checkout,
 * and tips on the summary. Facebook's network calls are answered by the FacebookGraph shadow,
 * which returns whatever profile a test sets for the me request. facebookLogin() answers the SDK's
 * login screen with an access token or a cancel instead of opening it. Checkout tests go through
 * openSummary(), which signs the demo customer in, runs optional setup and orders a salad;
 * openSummaryWithGooglePay() seeds Google Pay first. stop() puts Wallet's ready-to-pay flag back
 * before the next test.
 */
package com.dorrifen.jobs

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.AuthActivity
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.menuwhite.activities.TabNavigationActivity
import com.dorrifen.sdk.modules.MenuCoreModule
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphRequestAsyncTask
import com.facebook.GraphResponse
import com.facebook.login.LoginClient
import com.google.android.gms.wallet.Wallet
import com.google.gson.JsonParser
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDialog

/**
 * Registers the Graph shadow, so every GraphRequest in these tests runs through
 * FacebookGraph.executeAsync.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CheckoutJobTest.FacebookGraph::class])
class CheckoutJobTest {

    /**
     * A var so Google Pay tests can replace it with a driver built from edited seed data.
     */
    private var driver = AppDriver()
    private val core get() = MenuCoreModule.get()

    @After
    fun stop() {
        // The flag is set through a static call, so it is put back to false here for the tests
        // that follow.
        Wallet.setReadyToPayForTesting(false)
        driver.stop()
    }

    /** Facebook's Graph server, out of reach here: answers the "me" request with this profile. */
    @Implements(GraphRequest::class)
    class FacebookGraph {
        @field:RealObject
        lateinit var request: GraphRequest

        @Implementation
        fun executeAsync(): GraphRequestAsyncTask? {
            // Only the me path gets an answer, posted to the main looper the way an async reply
            // arrives; other requests never call back, and no task is returned.
            if (request.graphPath == "me") {
                // The same profile object serves as both the raw response text and the parsed
                // JSON.
                Handler(Looper.getMainLooper()).post { request.callback?.onCompleted(GraphResponse(request, null, me.toString(), me)) }
            }
            return null
        }

        companion object {
            /**
             * Kept in the companion so facebookLogin() can set the profile before the shadow
             * answers; nothing resets it between tests.
             */
            var me = JSONObject()
        }
    }

    /**
     * A guest taps "Continue with Facebook" on the loyalty program screen, then the login screen the
     * SDK opens is answered the way Facebook's activity does: with a token for this profile, or
     * cancelled.
     */
    private fun facebookLogin(profile: JSONObject?) {
        // The SDK needs an application id and client token before use; the guard skips setup when
        // an earlier test in the process already did it.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId("100000000000001")
            FacebookSdk.setClientToken("client-token")
            @Suppress("DEPRECATION")
            FacebookSdk.sdkInitialize(driver.app)
        }
        // Captured before the click, because the result must go back to the screen that started
        // Facebook's login.
        val activity = driver.current
        driver.click("Continue with Facebook")
        // The SDK starts its login screen for a result; that request is taken from the shadow so
        // it can be answered.
        val started = shadowOf(activity).nextStartedActivityForResult
        // Facebook's login screen is answered here rather than opened.
        shadowOf(driver.app).nextStartedActivity
        if (profile == null) {
            // A null profile answers as if the user backed out of Facebook's screen.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        } else {
            FacebookGraph.me = profile
            // The result must carry the same LoginClient.Request the SDK sent, read back out of
            // its intent, or the SDK will not match the token to its request.
            val request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!
                .getParcelable<LoginClient.Request>("request")!!
            // The token's user id comes from the profile's id, with email and public_profile
            // granted; the remaining fields stay null.
            val token = AccessToken("fb-token", FacebookSdk.getApplicationId(), profile.getString("id"), listOf("email", "public_profile"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
            val data = Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token))
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)
        }
        // settle() lets the shadow's me answer and the app's reaction to it run before the caller
        // looks at the screen.
        driver.settle()
    }

    private fun openLoyaltyProgramAsGuest() {
        driver.start().reach(TabNavigationActivity::class.java)
        driver.tab("Rewards")
        // The point bar on the Rewards tab opens the loyalty program in a PopupActivity.
        driver.click(R.id.point_bar)
        driver.reach(PopupActivity::class.java)
    }

    @Test
    fun newFacebookUserSignsUpWithTheirProfile() {
        openLoyaltyProgramAsGuest()
        facebookLogin(JSONObject().put("id", "fb-77").put("email", "fay@example.com").put("first_name", "Fay").put("last_name", "Lu"))
        driver.reach(AuthActivity::class.java)
        // Skip passes the invitation step, and step() lets its result reach the screen below
        // before the birthday popup is awaited.
        driver.click("Skip")
        driver.step()
        val popup = driver.reach(PopupActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("About you"))
        driver.typeField(0, "1991-05-06")
        driver.click("Save")
        assertTrue(popup.isFinishing)
        driver.reach(PopupActivity::class.java)
        // Back on the loyalty program, signed in.
        assertTrue(driver.texts().toString(), driver.shows("Scan codes"))
        assertEquals("fay@example.com", core.account.email)
        assertEquals("Fay", core.account.firstname)
    }

    @Test
    fun facebookProfileWithoutEmailAsksForItAndACancelShowsTheFailure() {
        openLoyaltyProgramAsGuest()
        // A cancel comes first and must show the failure dialog; a second login, with a profile
        // that has no email, must still work afterwards.
        facebookLogin(null)
        assertTrue(driver.dialogTexts(), driver.dialogTexts().contains("Facebook sign-in failed"))
        facebookLogin(JSONObject().put("id", "fb-78").put("first_name", "Gus").put("last_name", "Ng"))
        driver.reach(AuthActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Add your details"))
        driver.click("Continue")
        // Continue with the email field empty is refused with a validation message.
        assertTrue(driver.texts().toString(), driver.shows("Please enter a valid email address"))
        driver.typeField(0, "gus@example.com")
        driver.click("Continue")
        assertTrue(driver.texts().toString(), driver.shows("Were you invited?"))
    }

    @Test
    fun addsACardOnTheProcessorsHostedPage() {
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        driver.click("Profile")
        driver.click("Payment methods")
        driver.reach(AuthActivity::class.java)
        driver.click("Add payment method")
        // The gift-card row shows the brand's gift card art.
        val giftCardIcon = driver.current.findViewById<View>(R.id.gift_card_item).findViewById<android.widget.ImageView>(R.id.image_view_icon)
        // The icon loads asynchronously, so waitUntil polls until a drawable is set; the assert
        // then reports the failure plainly if none ever is.
        driver.waitUntil { giftCardIcon.drawable != null }
        org.junit.Assert.assertNotNull(giftCardIcon.drawable)
        driver.click("Credit card")
        // The customer fills in the page's form; its answer sends the web view back into the app.
        driver.submitWebForm("card_number=5555555555554444&expiration_date=12%2F30&cvv=123")
        // The new card must appear under its brand and last four digits, both on screen and in
        // core.paymentMethods.
        assertTrue(driver.texts().toString(), driver.shows("Mastercard (4444)"))
        assertTrue(core.paymentMethods.any { it.properties?.lastFourDigits == "4444" })
    }

    private fun openSummary(before: () -> Unit = {}) {
        driver.locate()
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        // Setup in before() runs on the home tabs after sign-in and must end back on Home, where
        // Order now is tapped.
        before()
        driver.click("Order now")
        driver.reach(OrderActivity::class.java)
        driver.orderSalad()
    }

    @Test
    fun aGiftCardWithoutEnoughBalanceAsksToAddFundsOrChooseAnotherMethod() {
        openSummary {
            driver.click("Profile")
            driver.click("Gift cards")
            driver.reach(com.dorrifen.menuwhite.activities.GiftCardsActivity::class.java)
            driver.click("Add gift card")
            driver.reach(AuthActivity::class.java)
            // The gift card is added by number and security code; the screen closes on success and
            // back returns to the home tabs.
            input(R.id.view_gift_card_number, "6000444455556666")
            input(R.id.view_gift_card_security_code, "5678")
            driver.click(R.id.add_card)
            driver.waitUntil { driver.current.isFinishing }
            driver.reach(com.dorrifen.menuwhite.activities.GiftCardsActivity::class.java)
            driver.back()
            driver.reach(TabNavigationActivity::class.java)
            driver.click("Home")
        }
        // Choosing that gift card and placing the order must be refused with a dialog, and no
        // order may reach the backend.
        driver.click(R.id.view_payment_method)
        driver.reach(AuthActivity::class.java)
        driver.click("Gift card")
        driver.click("Save")
        driver.reach(OrderActivity::class.java)
        driver.click(R.id.button_place_order)
        assertTrue(driver.dialogTexts(), driver.dialogTexts().contains("Choose payment method"))
        assertEquals(0, driver.backend.getOrderCount(AppDriver.DEMO_EMAIL))
    }

    /** Google Pay accepted by the brand and its kitchens, and turned on under Profile, Payment methods. */
    private fun openSummaryWithGooglePay() {
        driver = AppDriver.withData { data ->
            val googlePay = JsonParser.parseString("{\"id\": 6, \"payment_method_type\": \"google_pay\"}")
            data.getAsJsonArray("allowed_payment_methods").add(googlePay)
            data.getAsJsonObject("venue_defaults").getAsJsonArray("available_payment_methods").add(googlePay)
        }
        openSummary {
            driver.click("Profile")
            driver.click("Payment methods")
            driver.reach(AuthActivity::class.java)
            driver.turnOnGooglePay()
            driver.click("Home")
        }
    }

    @Test
    fun googlePayTurnedOnUnderProfilePaysTheOrderOnceReady() {
        // Set before the summary opens, so the app finds Google Pay ready when it checks.
        Wallet.setReadyToPayForTesting(true)
        openSummaryWithGooglePay()
        assertTrue(driver.texts().toString(), driver.shows("Google Pay") && !driver.shows("Visa (4242)"))
        driver.click(R.id.button_place_order)
        // orders can be null before the first order comes back, hence the == true comparison.
        driver.waitUntil { core.orders?.isNotEmpty() == true }
        assertEquals(1, core.orders.size)
        // The receipt's payment info must not mention the stored Visa card's digits, so the order
        // was paid with Google Pay rather than that card.
        assertFalse(driver.backend.getLastOrderReceipt(AppDriver.DEMO_EMAIL)["payment_info"].toString().contains("4242"))
    }

    @Test
    fun googlePayNotReadyToPayIsRefusedBeforeAnOrderIsMade() {
        // Readiness is left false here, so placing the order must stop at a dialog before anything
        // reaches the backend.
        openSummaryWithGooglePay()
        driver.click(R.id.button_place_order)
        assertTrue(driver.dialogTexts(), driver.dialogTexts().contains("Payment method not available"))
        assertEquals(0, driver.backend.getOrderCount(AppDriver.DEMO_EMAIL))
    }

    private fun input(id: Int, text: String) =
        driver.current.findViewById<View>(id).findViewById<android.widget.EditText>(R.id.input_menu).setText(text)

    @Test
    fun tipsChangeTheTotalAndGoWithTheOrder() {
        driver = AppDriver.withData { data ->
            val venue = data.getAsJsonArray("venues")[0].asJsonObject
            val areas = venue.getAsJsonArray("areas")
            val tipped = areas[0].asJsonObject.getAsJsonArray("order_types")[0].asJsonObject
            // Copies the tip settings from the first area's first order type onto every order type
            // with type_id 6, in every area.
            for (a in areas) for (ot in a.asJsonObject.getAsJsonArray("order_types")) if (ot.asJsonObject["type_id"].asInt == 6) {
                ot.asJsonObject.add("tip", tipped["tip"]); ot.asJsonObject.add("tip_max", tipped["tip_max"]); ot.asJsonObject.add("tip_default", tipped["tip_default"])
            }
            // A $13.50 salad: its 15% tip, $2.025, is rounded to $2.03 on screen as by the backend.
            data.getAsJsonObject("menus").getAsJsonObject("10").getAsJsonArray("items")[3].asJsonObject
                .getAsJsonArray("price_levels")[0].asJsonObject.addProperty("price", 1350)
        }
        openSummary()
        // The summary's rows stand one below the other.
        val rows = listOf(R.id.summary_content, R.id.view_calculations, R.id.view_total).map { driver.current.findViewById<View>(it) }
        // Each row's top must be at or below the bottom of the row above, so no two rows overlap.
        assertTrue(rows.map { it.top }.toString(), rows.zipWithNext().all { (above, below) -> below.top >= above.bottom })
        driver.click("15%")
        // The total adds the rounded tip: 13.50 + 2.03 = 15.53.
        assertTrue(driver.texts().toString(), driver.texts().joinToString().contains("Tip, $2.03, Total, $15.53"))
        // Other opens a sheet as the latest dialog; a custom tip of 2 then gives $2.00 and a total
        // of 13.50 + 2.00 = 15.50.
        driver.click(R.id.otherContainer)
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<android.widget.EditText>(R.id.view_tips_input).setText("2")
        sheet.findViewById<View>(R.id.checkIcon).performClick()
        // The check icon closes the sheet; settle() lets the summary redraw before its texts are
        // read.
        driver.settle()
        assertTrue(driver.texts().toString(), driver.texts().joinToString().contains("Tip, $2.00, Total, $15.50"))
        driver.click(R.id.button_place_order)
        driver.waitUntil { driver.backend.getOrderCount(AppDriver.DEMO_EMAIL) > 0 }
        // Prices and tips travel in cents, as the 1350 price for $13.50 shows, so a $2.00 tip
        // arrives at the backend as 200.
        assertEquals(200, driver.backend.getLastOrderReceipt(AppDriver.DEMO_EMAIL)["tip"].asInt)
    }
}
