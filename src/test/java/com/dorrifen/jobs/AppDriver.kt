package com.dorrifen.jobs

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.VolleyError
import com.dorrifen.backend.BackendServer
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.menuwhite.activities.TabNavigationActivity
import com.dorrifen.menuwhite.fragments.menufragments.DiscountItemFragment
import com.dorrifen.menuwhite.utils.ConfigUtils
import com.dorrifen.sdk.models.OptinStatus
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.utils.Preferences
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Drives the app as a user does: from the launcher intent of the manifest, against the backend
 * stand-in, following each activity the app starts and going back to the one below when one
 * finishes.
 */
class AppDriver {

    val app = RuntimeEnvironment.getApplication()
    val backend = BackendServer(Uri.parse(app.getString(R.string.backend_base_url)).port)
    private val stack = ArrayDeque<ActivityController<out Activity>>()
    private val requestCodes = java.util.IdentityHashMap<Activity, Int>()

    val current: Activity get() = stack.last().get()

    /**
     * Starts the backend and the app. A returning user has been through the first-run screens;
     * signedIn first signs the seeded account in through the core module and accepts the terms.
     */
    fun start(returning: Boolean = true, signedIn: Boolean = false): AppDriver {
        if (System.getProperty("driver.log") != null) org.robolectric.shadows.ShadowLog.stream = System.out
        backend.start()
        shadowOf(app).grantPermissions(
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.POST_NOTIFICATIONS"
        )
        if (returning) {
            Preferences.setOnboardShown(app, true)
            Preferences.saveEmailOptInStatus(app, OptinStatus.CONFIRMED)
            Preferences.savePushNotificationsOptInStatus(app, OptinStatus.CONFIRMED)
            Preferences.setLocationPermissionDone(app, true)
        }
        if (signedIn) signIn()
        open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        return this
    }

    /**
     * Closes the activities and the backend, and forgets the SDK's singletons: each test is a new
     * process to the app, and they hold the previous test's application.
     */
    fun stop() {
        try {
            // Only the front activity is resumed; the ones below were paused and stopped on open.
            stack.removeLastOrNull()?.pause()?.stop()?.destroy()
            while (stack.isNotEmpty()) stack.removeLast().destroy()
        } finally {
            backend.stop()
            for (name in SINGLETONS) {
                val cls = Class.forName(name)
                val field = cls.declaredFields.first { java.lang.reflect.Modifier.isStatic(it.modifiers) && it.type == cls }
                field.isAccessible = true
                field.set(null, null)
            }
            ConfigUtils.resetConfig()
        }
    }

    private fun signIn() {
        val core = MenuCoreModule.get()
        var error: VolleyError? = null
        var done = false
        core.login(DEMO_EMAIL, DEMO_PASSWORD, { done = true }, { error = it; done = true })
        waitUntil { done }
        assertNull(error)
        done = false
        core.acceptTermsUpdate({ done = true }, { error = it; done = true })
        waitUntil { done }
        assertNull(error)
    }

    /** Opens an intent as the system would, on top of the current activity. */
    fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        stack.lastOrNull()?.pause()?.stop()
        if (System.getProperty("driver.log") != null) println("[driver] opens ${cls.simpleName}")
        stack.addLast(Robolectric.buildActivity(cls, intent).setup())
        settle()
        return current
    }

    /**
     * Follows the app until an activity of the given type is in front: opens each activity that it
     * starts, and returns to the one below when the front one finishes.
     */
    fun <T : Activity> reach(type: Class<T>, rounds: Int = 40): T {
        repeat(rounds) {
            if (type.isInstance(current) && !current.isFinishing) return type.cast(current)!!
            if (!step()) settle()
        }
        throw AssertionError("never reached ${type.simpleName}; in front: ${current.javaClass.simpleName} ${texts()}")
    }

    /** Opens the next activity that the app started, or drops a finished one; false if neither. */
    fun step(): Boolean {
        val next = shadowOf(app).nextStartedActivity
        if (next != null && next.component != null) {
            // The request it was started for, if any: popup intents differ only in extras, so
            // results are matched to the request rather than to an equal intent.
            val request = stack.lastOrNull()?.let { below ->
                generateSequence { shadowOf(below.get()).nextStartedActivityForResult }.lastOrNull { it.intent.filterEquals(next) }
            }
            open(next)
            request?.let { requestCodes[current] = it.requestCode }
            return true
        }
        if (current.isFinishing && stack.size > 1) {
            val finished = stack.removeLast().pause().stop().destroy().get()
            stack.last().restart()
            // Hands the result back when the activity below started it for one.
            requestCodes.remove(finished)?.let { code ->
                ReflectionHelpers.callInstanceMethod<Any>(stack.last().get(), "dispatchActivityResult",
                    ClassParameter.from(String::class.java, null), ClassParameter.from(Int::class.javaPrimitiveType, code),
                    ClassParameter.from(Int::class.javaPrimitiveType, shadowOf(finished).resultCode),
                    ClassParameter.from(Intent::class.java, shadowOf(finished).resultIntent),
                    ClassParameter.from(String::class.java, "ACTIVITY_RESULT"))
            }
            stack.last().resume()
            settle()
            return true
        }
        return false
    }

    /** Makes the front activity again, as the system does when the screen turns. */
    fun recreate() {
        stack.last().recreate()
        settle()
    }

    /** Presses back in the front activity. */
    fun back() {
        current.onBackPressed()
        settle()
        step()
    }

    /** Runs the main looper until the backend's answers have been handed over. */
    fun settle(rounds: Int = 10) {
        repeat(rounds) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(40)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun waitUntil(condition: () -> Boolean) {
        repeat(200) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
    }

    /** Clicks the shown view with this text, or its nearest clickable parent. */
    fun click(text: String) {
        var view: View? = find { it is TextView && it.text.toString().trim().equals(text, true) }
        assertNotNull("no \"$text\" on ${current.javaClass.simpleName}: ${texts()}", view)
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        settle()
    }

    fun click(id: Int) {
        val view = current.findViewById<View>(id)
        assertNotNull("no view ${current.resources.getResourceEntryName(id)}", view)
        view.performClick()
        settle()
    }

    /** Types into the n-th shown EditText. */
    fun typeField(index: Int, text: String) {
        val fields = mutableListOf<EditText>()
        collect(current.window.decorView) { if (it is EditText) fields += it; false }
        fields[index].setText(text)
    }

    /** The texts shown in the front activity, in layout order. */
    fun texts(): List<String> {
        val texts = mutableListOf<String>()
        collect(current.window.decorView) { if (it is TextView && it.text.isNotBlank()) texts += it.text.toString(); false }
        return texts
    }

    fun shows(text: String) = texts().any { it.contains(text, true) }

    fun find(match: (View) -> Boolean): View? {
        var found: View? = null
        collect(current.window.decorView) { if (found == null && match(it)) { found = it; true } else false }
        return found
    }

    /** Clicks the bottom tab with this title. */
    fun tab(title: String) {
        val view = find { it is TextView && it.isClickable && it.text.toString() == title }
        assertNotNull("no tab $title", view)
        view!!.performClick()
        settle()
    }

    /** Places the device, as its last known location: by default next to the first kitchen. */
    fun locate(latitude: Double = 40.713, longitude: Double = -74.005) {
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { this.latitude = latitude; this.longitude = longitude }
        )
    }

    /** Signed in next to the first kitchen, in its menu. */
    fun openMenu() {
        locate()
        start(signedIn = true).reach(TabNavigationActivity::class.java)
        click("Order now")
        reach(OrderActivity::class.java)
    }

    /** From the menu, a chicken salad into the cart and on to the order summary. */
    fun orderSalad() {
        scrollTo("Salads")
        click("Salads")
        click("Chicken Salad")
        reach(PopupActivity::class.java)
        click(R.id.item_order_button)
        reach(OrderActivity::class.java)
        click(R.id.footer_button)
    }

    /** A salad in the cart, then the order summary's discount row, the tab, and the drink offer or another discount. */
    fun openDrinkOffer(tab: String = "Offers", discount: String = "Free drink with any burger") {
        openMenu()
        orderSalad()
        click(R.id.view_add_discount_order_summary)
        reach(PopupActivity::class.java)
        click(tab)
        click(discount)
        assertTrue(step())
        settle()
        assertTrue((current as PopupActivity).supportFragmentManager.fragments.any { it is DiscountItemFragment })
    }

    /** The drink offer with an iced tea, added to the order, back on its summary. */
    fun addIcedTeaOffer() {
        openDrinkOffer()
        scrollTo("Iced Tea")
        click("Iced Tea")
        click(R.id.button_confirm)
        step()
        back()
        reach(OrderActivity::class.java)
    }

    /** On the payment methods list, Google Pay turned on, and back to the tabs. */
    fun turnOnGooglePay() {
        click("Add payment method")
        click(R.id.google_pay_item)
        click(R.id.button_confirm)
        back()
        reach(TabNavigationActivity::class.java)
    }

    /** Signed in, the Park Avenue kitchen's menu opened from the Order tab and left again for the tabs. */
    fun visitParkAvenue() {
        locate()
        start(signedIn = true).reach(TabNavigationActivity::class.java)
        tab("Order")
        scrollTo("Corner Kitchen Park Avenue")
        click("Corner Kitchen Park Avenue")
        reach(OrderActivity::class.java)
        back()
        reach(TabNavigationActivity::class.java)
    }

    /** From the tabs, "Order now" and a chicken salad ordered there; gives the customer's order count after it. */
    fun orderSaladFromHome(): Int {
        val before = backend.getOrderCount(DEMO_EMAIL)
        click("Order now")
        reach(OrderActivity::class.java)
        orderSalad()
        click(R.id.button_place_order)
        waitUntil { backend.getOrderCount(DEMO_EMAIL) > before }
        return backend.getOrderCount(DEMO_EMAIL)
    }

    /** Places the order on the summary; gives the time that the backend stored under field. */
    fun placeTimedOrder(field: String): String {
        click(R.id.button_place_order)
        waitUntil { backend.getOrderCount(DEMO_EMAIL) > 0 }
        return backend.getLastOrderReceipt(DEMO_EMAIL)?.get(field)?.asString.orEmpty()
    }

    /** Posts the form of the front web view's page; the page's redirect sends the web view back into the app. */
    fun submitWebForm(form: String) {
        val webView = current.findViewById<WebView>(R.id.web_view)
        val page = URL(shadowOf(webView).lastLoadedUrl).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        page.requestMethod = "POST"
        page.doOutput = true
        page.outputStream.use { it.write(form.toByteArray()) }
        val back = Uri.parse(page.getHeaderField("Location"))
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
            override fun getUrl() = back
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        settle()
    }

    /** Scrolls the front list down until a text shows. */
    fun scrollTo(text: String) {
        repeat(10) {
            if (shows(text)) return
            find { it is RecyclerView && it.canScrollVertically(1) }?.let { (it as RecyclerView).scrollBy(0, it.height / 2) }
            settle(2)
        }
    }

    /** The texts of the dialog in front, or "" when none shows. */
    fun dialogTexts(): String {
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog == null || !dialog.isShowing) return ""
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(dialog.window!!.decorView)
        return texts.toString()
    }

    fun dialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        settle()
    }

    private fun collect(view: View, visit: (View) -> Boolean): Boolean {
        if (!view.isShown) return false
        if (visit(view)) return true
        if (view is ViewGroup) for (i in 0 until view.childCount) if (collect(view.getChildAt(i), visit)) return true
        return false
    }

    companion object {
        const val DEMO_EMAIL = "demo@example.com"
        const val DEMO_PASSWORD = "demo1234"

        /** A driver whose backend starts from the seeded data, changed as a test needs. */
        fun withData(change: (JsonObject) -> Unit): AppDriver {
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
        private val SINGLETONS = listOf(
            "com.dorrifen.sdk.modules.CustomerModule", "com.dorrifen.sdk.modules.CommModule",
            "com.dorrifen.sdk.modules.VenueModule", "com.dorrifen.sdk.modules.LocationModule",
            "com.dorrifen.sdk.modules.volley.VolleySingleton", "com.dorrifen.sdk.data.local.MenuDatabase",
            "com.dorrifen.menuwhite.utils.DeepLinkUtils",
            "com.dorrifen.MenuAndroidApplication.notifications.PushNotificationUtils"
        )
    }
}
