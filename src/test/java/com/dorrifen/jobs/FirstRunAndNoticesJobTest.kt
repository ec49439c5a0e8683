/*
 * Drives the app under Robolectric through first runs and starts with an AppDriver, covering
 * onboarding, the terms and notification opt-ins, the location prompt with its hand-picked
 * fallback, offline and outdated-version starts, a new-terms dialog and push notices. Each test
 * first sets the state it needs, such as the system notification switch, granted or denied
 * permissions, network info or the backend's minimum version. It then moves the driver through
 * screens with click, reach, step and settle, and checks visible texts, stored Preferences and
 * backend records. Permission prompts are answered by hand through answer, and push payloads go
 * straight to the receiving service through receive.
 */
package com.dorrifen.jobs

import android.Manifest
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.ColorUtils
import com.dorrifen.MenuAndroidApplication.DeepLinkActivity
import com.dorrifen.MenuAndroidApplication.Menu
import com.dorrifen.MenuAndroidApplication.SplashActivity
import com.dorrifen.MenuAndroidApplication.notifications.FirebaseBroadcastReceiver
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.BaseActivity
import com.dorrifen.menuwhite.activities.PermissionsActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.menuwhite.activities.TabNavigationActivity
import com.dorrifen.menuwhite.views.elements.buttons.MenuButton
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.utils.Preferences
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

/** First run and new terms, push notices, manual location. */
@RunWith(RobolectricTestRunner::class)
class FirstRunAndNoticesJobTest {

    /**
     * JUnit builds a new instance for every test, so each test gets its own driver, and the After
     * hook stops it.
     */
    private val driver = AppDriver()
    /**
     * Fine and coarse location are granted, denied and answered together; answer passes this
     * array, so the two results it builds line up with these two permissions.
     */
    private val locationPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    @After
    fun stop() = driver.stop()

    @Test
    fun firstRunGoesFromOnboardingThroughOptInLocationAndNotificationsToHome() {
        // Notifications are off at the system level before the start, so the flow ends on the
        // "Turn on notifications" step that is asserted below.
        shadowOf(driver.app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // With returning = false the launch counts as a first run and lands on PermissionsActivity
        // with the onboarding, not on the tabs.
        driver.start(returning = false).reach(PermissionsActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Let's start"))
        // Location is denied before the first click; in the test below, where it is not denied,
        // the flow passes the location prompt and goes straight to the notifications step.
        shadowOf(driver.app).denyPermissions(*locationPermissions)
        driver.click("Let's start")

        assertTrue(driver.texts().toString(), driver.shows("Stay in touch"))
        // The continue button starts disabled, and its fill and contrast are recorded now so they
        // can be compared once it is enabled.
        val continueButton = driver.current.findViewById<MenuButton>(R.id.button_action_privacy)
        assertFalse("continue before the terms are accepted", continueButton.isEnabled)
        val disabledLook = look(continueButton)
        // The notifications switch alone leaves continue disabled; only the terms switch enables
        // it.
        switchOf(R.id.switch_notifications).performClick()
        assertFalse(continueButton.isEnabled)
        switchOf(R.id.switch_terms_and_conditions).performClick()
        assertTrue(continueButton.isEnabled)
        val enabledLook = look(continueButton)
        // The two fills must differ so the states can be told apart, and the lower of the two
        // contrast ratios must reach 4.5, the WCAG AA minimum for normal text.
        assertNotEquals("states told apart", disabledLook.first, enabledLook.first)
        assertTrue("title readable on its fill: $disabledLook $enabledLook", minOf(disabledLook.second, enabledLook.second) >= 4.5)
        driver.click(R.id.button_action_privacy)

        // The permissions screen goes on to location, which asks the system.
        driver.reach(PermissionsActivity::class.java)
        // The action button asks the system for location; lastRequestedPermission keeps the
        // request code that answer needs.
        driver.click(R.id.button_action)
        val asked = shadowOf(driver.current).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        // The shadow grant makes later permission checks pass, and answer then delivers the
        // callback with both location permissions granted.
        shadowOf(driver.app).grantPermissions(*locationPermissions)
        answer(asked.requestCode, PackageManager.PERMISSION_GRANTED)

        // With notifications off the last step asks for them; its close button goes on.
        assertTrue(driver.texts().toString(), driver.shows("Turn on notifications"))
        (driver.current as BaseActivity).actionbarBackButton.performClick()
        // Closing the notifications step ends onboarding at the tabs; the notifications switch
        // turned on earlier is stored as CONFIRMED even though system notifications stay off.
        driver.reach(TabNavigationActivity::class.java)
        assertTrue(Preferences.isOnboardShown(driver.app))
        assertEquals("CONFIRMED", Preferences.getPushNotificationOptInStatus(driver.app).name)
    }

    @Test
    fun optInWithLocationAlreadyAllowedGoesOnToTheNotificationsStep() {
        shadowOf(driver.app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        driver.start(returning = false).reach(PermissionsActivity::class.java)
        driver.click("Let's start")
        switchOf(R.id.switch_terms_and_conditions).performClick()
        driver.click(R.id.button_action_privacy)
        driver.reach(PermissionsActivity::class.java)
        // waitUntil polls until the notifications step shows, because location was never denied
        // here.
        driver.waitUntil { driver.shows("Turn on notifications") }
        assertTrue(driver.texts().toString(), driver.shows("Turn on notifications"))
    }

    @Test
    fun refusedLocationLetsTheUserPickAPlaceByHand() {
        driver.start(returning = false).reach(PermissionsActivity::class.java)
        // Denying before the first click makes the system prompt below come back refused.
        shadowOf(driver.app).denyPermissions(*locationPermissions)
        driver.click("Let's start")
        switchOf(R.id.switch_terms_and_conditions).performClick()
        driver.click(R.id.button_action_privacy)
        driver.reach(PermissionsActivity::class.java)
        driver.click(R.id.button_action)
        // A denied answer leads to a list of places to pick by hand, such as Downtown and
        // Riverside.
        answer(shadowOf(driver.current).lastRequestedPermission.requestCode, PackageManager.PERMISSION_DENIED)

        assertTrue(driver.texts().toString(), driver.shows("Select your location") && driver.shows("Downtown"))
        // Tapping a place stores it as the manual location and goes on to the tabs.
        driver.click("Riverside")
        driver.reach(TabNavigationActivity::class.java)
        assertEquals("Riverside", Preferences.getManualLocation(driver.app).name)
    }

    @Test
    fun allowedLocationWithNoFixLetsTheUserPickAPlaceAndOrder() {
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        // Idling the main looper for ten seconds runs every task due by then; with no location
        // set, the app then moves to PermissionsActivity showing "We can't find you".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        driver.reach(PermissionsActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("We can't find you"))
        driver.click("Riverside")
        driver.reach(TabNavigationActivity::class.java)
        // After a place is picked by hand, ordering from home still works; 1 is the result
        // expected for the first order of the run.
        assertEquals(1, driver.orderSaladFromHome())
    }

    @Test
    fun aKnownLocationKeepsTheTabsPastTheTenSecondWait() {
        // locate gives the device a position before the start, so after a 12-second idle, past the
        // 10 seconds of the test above, the tabs must remain.
        driver.locate()
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
        // Three rounds, each calling step and falling back to settle when step does nothing, let
        // any delayed navigation run before the screen is checked.
        repeat(3) { if (!driver.step()) driver.settle() }
        assertTrue(driver.texts().toString(), driver.current is TabNavigationActivity)
    }

    @Test
    fun offlineStartWaitsOnABusyButtonUntilTheConnectionReturns() {
        val manager = driver.app.getSystemService(ConnectivityManager::class.java)
        // The current network info is kept so it can be restored after the offline phase.
        val online = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        connectivity.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED)
        )
        // Started offline, the app stops on PermissionsActivity with its action button not
        // clickable.
        driver.start().reach(PermissionsActivity::class.java)
        val button = driver.current.findViewById<MenuButton>(R.id.button_action)
        assertFalse(button.isClickable)

        // Restoring the network and sending CONNECTIVITY_ACTION, the system's network-change
        // broadcast, lets the waiting screen go on to the tabs.
        connectivity.setActiveNetworkInfo(online)
        driver.app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        driver.settle()
        driver.reach(TabNavigationActivity::class.java)
    }

    @Test
    fun anOutdatedAppShowsTheUpdateScreenAtItsStartAndStaysThere() {
        // An earlier start left the brand's texts on the device.
        driver.start().reach(TabNavigationActivity::class.java)
        // Stopping here ends the first start; its stored texts stay on the device for the next
        // one.
        driver.stop()
        // The next start is a new process, and the server now refuses this version.
        (driver.app as Menu).onCreate()
        // The backend is started again before the minimum version is raised, because stop shut it
        // down.
        driver.backend.start()
        driver.backend.setMinimumAppVersion("99.0")
        driver.start()
        // Ten rounds of step, with settle when step does nothing, carry the start through to the
        // screen where it rests.
        repeat(10) { if (!driver.step()) driver.settle() }
        assertTrue(driver.texts().toString(), driver.current is PermissionsActivity && driver.shows("Update required"))
        // Back must leave the update screen in place, so the same check is made again.
        driver.back()
        assertTrue(driver.texts().toString(), driver.current is PermissionsActivity && driver.shows("Update required"))
    }

    @Test
    fun anAppBelowTheServersMinimumVersionIsSentToTheUpdateScreen() {
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        // The minimum is raised while the app is already running; opening Profile afterwards is
        // enough to reach the update screen.
        driver.backend.setMinimumAppVersion("99.0")
        driver.click("Profile")
        driver.reach(PermissionsActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Update required"))
    }

    @Test
    fun signedInAccountWithOldTermsIsAskedToAcceptTheNewOnes() {
        driver.backend.start()
        var done = false
        // Signs in through the core module before any screen starts; both callbacks set done, so
        // waitUntil ends on success and on failure alike.
        MenuCoreModule.get().login(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD, { done = true }, { done = true })
        driver.waitUntil { done }
        driver.start().reach(TabNavigationActivity::class.java)

        // The new-terms prompt is the latest dialog, and the backend holds terms version 1 for the
        // account until it is accepted.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue(texts(dialog).toString(), texts(dialog).contains("Updated terms"))
        assertEquals(1, driver.backend.getTermsVersion(AppDriver.DEMO_EMAIL))
        // Accepting is sent to the server asynchronously, so the backend is polled until it
        // records version 2.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        driver.waitUntil { driver.backend.getTermsVersion(AppDriver.DEMO_EMAIL) == 2 }
        assertEquals(2, driver.backend.getTermsVersion(AppDriver.DEMO_EMAIL))
    }

    @Test
    fun pushWhileTheAppIsOpenIsPostedAndItsTapShowsTheStatus() {
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        // The custom JSON supplies the notice's title and the message field its text, both checked
        // below.
        receive("custom" to """{"event":"in_venue","title":"Your order is ready","order_id":5}""", "message" to "Pick it up at the counter")

        // single() requires exactly one posted notification.
        val notice = shadowOf(driver.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Your order is ready", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Pick it up at the counter", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // While the app is open, the notice also goes out as an app broadcast with the action
        // "notification_receiver".
        assertTrue(shadowOf(driver.app).broadcastIntents.any { it.action == "notification_receiver" })

        // The tap's intent is read from the PendingIntent without sending it; it must target
        // PopupActivity, and opening it shows a dialog with the title.
        val tap = shadowOf(notice.contentIntent).savedIntent
        assertEquals(PopupActivity::class.java.name, tap.component!!.className)
        driver.open(tap)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(texts(dialog).toString(), texts(dialog).contains("Your order is ready"))
    }

    @Test
    fun plainPushWhileTheAppIsClosedOpensTheAppAndADeepLinkOpensItsScreen() {
        // Only the backend runs and no activity is started, so the app counts as closed.
        driver.backend.start()
        // A push with no custom JSON opens the app at SplashActivity when tapped.
        receive("event" to "something_new")
        val manager = driver.app.getSystemService(NotificationManager::class.java)
        val tap = shadowOf(shadowOf(manager).allNotifications.single().contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, tap.component!!.className)

        // Clearing the first notice lets single() below find only the deep-link one.
        manager.cancelAll()
        // A deeplink event routes its tap to DeepLinkActivity and carries deep_link_url as the
        // intent data.
        receive("custom" to """{"event":"deeplink","title":"Gift cards","deep_link_url":"shop.example://GIFT_CARDS"}""")
        val link = shadowOf(shadowOf(manager).allNotifications.single().contentIntent).savedIntent
        assertEquals(DeepLinkActivity::class.java.name, link.component!!.className)
        assertEquals("shop.example://GIFT_CARDS", link.dataString)

        // open returns the activity that the intent started, which must be the splash screen.
        assertTrue(driver.open(tap) is SplashActivity)
    }

    private fun receive(vararg data: Pair<String, String>) {
        // Builds a data-only message, hands it to onMessageReceived of a service set up by
        // Robolectric, and then settles so that whatever the service posted has run.
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(*data)).build()
        Robolectric.setupService(FirebaseBroadcastReceiver::class.java).onMessageReceived(message)
        driver.settle()
    }

    /** A button's fill and the contrast of its title against it. */
    private fun look(button: MenuButton): Pair<Int, Double> {
        // The fill is the default colour of the container's GradientDrawable, and
        // calculateContrast returns a ratio from 1 to 21 between the title's current text colour
        // and that fill.
        val fill = (button.findViewById<View>(R.id.button_container).background as GradientDrawable).color!!.defaultColor
        return fill to ColorUtils.calculateContrast(button.findViewById<TextView>(R.id.button_title).currentTextColor, fill)
    }

    /**
     * Each settings row holds its switch under the same id, so the row is found first to tell the
     * switches apart.
     */
    private fun switchOf(row: Int): View = driver.current.findViewById<View>(row).findViewById(R.id.switch_compat)

    private fun answer(requestCode: Int, result: Int) {
        // Delivers the same result for both location permissions to the current activity, as the
        // system callback would, then settles.
        driver.current.onRequestPermissionsResult(requestCode, locationPermissions, intArrayOf(result, result))
        driver.settle()
    }

    /**
     * Walks the dialog's view tree depth-first from the decor view and keeps each non-blank
     * TextView text in layout order.
     */
    private fun texts(dialog: Dialog): List<String> {
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(dialog.window!!.decorView)
        return texts
    }
}
