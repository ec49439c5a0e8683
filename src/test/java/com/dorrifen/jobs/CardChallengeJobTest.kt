package com.dorrifen.jobs

import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.menuwhite.activities.TabNavigationActivity
import com.dorrifen.sdk.modules.MenuCoreModule
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CardChallengeJobTest {

    private var driver = AppDriver()
    private val core get() = MenuCoreModule.get()

    @After
    fun stop() = driver.stop()

    @Test
    fun aChallengedCardIsConfirmedOnTheIssuersPageAndTheOrderIsPlaced() {
        driver = brand { it.getAsJsonArray("customers")[0].asJsonObject.getAsJsonArray("payment_methods")[0].asJsonObject.addProperty("last_four_digits", "3220") }
        placeOrder()
        answerChallenge("complete")
        driver.reach(PopupActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Preparing") && driver.shows("Chicken Salad"))
        assertTrue(core.cart.isEmpty())
    }

    @Test
    fun aFailedChallengeShowsThePaymentFailureAndKeepsTheCart() {
        driver = brand { it.getAsJsonArray("customers")[0].asJsonObject.getAsJsonArray("payment_methods")[0].asJsonObject.addProperty("last_four_digits", "3220") }
        placeOrder()
        answerChallenge("fail")
        driver.step()
        driver.waitUntil { driver.dialogTexts().isNotEmpty() }
        assertTrue(driver.dialogTexts(), driver.dialogTexts().contains("Payment failed"))
        assertTrue(driver.current is OrderActivity)
        assertFalse(core.cart.isEmpty())
    }

    @Test
    fun aCyberSourceCardIsAuthorizedWithItsCvvAndTheOrderIsPlaced() {
        driver = brand { it.getAsJsonArray("payment_processors")[0].asJsonObject.addProperty("type", "cybersource") }
        placeOrder()
        driver.current.findViewById<View>(R.id.inputView).findViewById<EditText>(R.id.input_menu).setText("123")
        driver.click("Confirm")
        driver.step()
        driver.reach(PopupActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Preparing") && driver.shows("Chicken Salad"))
        assertTrue(core.cart.isEmpty())
    }

    /** Checks out a salad with the seeded card; the card's check opens in a popup. */
    private fun placeOrder() {
        shadowOf(driver.app.getSystemService(LocationManager::class.java)).setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.713; longitude = -74.005 }
        )
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        driver.click("Order now")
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

    /** The customer acts on the issuer's page; its answer sends the web view back into the app. */
    private fun answerChallenge(action: String) {
        val webView = driver.current.findViewById<WebView>(R.id.web_view)
        val page = URL(shadowOf(webView).lastLoadedUrl).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        page.requestMethod = "POST"
        page.doOutput = true
        page.outputStream.use { it.write("action=$action".toByteArray()) }
        val back = Uri.parse(page.getHeaderField("Location"))
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = back
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        driver.settle()
    }

    /** The seeded brand, changed as a test needs. */
    private fun brand(change: (JsonObject) -> Unit): AppDriver {
        val data = JsonParser.parseString(File("stubs/backend/data.json").readText()).asJsonObject
        change(data)
        val file = File.createTempFile("data", ".json")
        file.writeText(data.toString())
        System.setProperty("backend.data", file.path)
        try {
            return AppDriver()
        } finally {
            System.clearProperty("backend.data")
        }
    }
}
