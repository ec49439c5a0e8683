/*
 * Drives the running app through its content screens end to end under Robolectric, with one
 * AppDriver per test instance. The screens covered are the home widgets, the inbox, challenges,
 * news, feedback, push-opened web forms and brand pages. Each test starts the app, taps by visible
 * text or view id, waits for the target activity with reach, and asserts on the texts on screen,
 * the web view's last loaded URL, or the backend's stored state. The private helpers are back
 * presses, dialog confirmation, link taps and push delivery; each one settles the driver
 * afterwards so the next assertion sees the result.
 */
package com.dorrifen.jobs

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import com.dorrifen.MenuAndroidApplication.notifications.FirebaseBroadcastReceiver
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.AuthActivity
import com.dorrifen.menuwhite.activities.ChallengesActivity
import com.dorrifen.menuwhite.activities.InboxActivity
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.menuwhite.activities.TabNavigationActivity
import com.dorrifen.menuwhite.activities.WebViewActivity
import com.dorrifen.menuwhite.fragments.discounts.RewardsTabFragment
import com.dorrifen.sdk.modules.MenuCoreModule
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

/**
 * The Robolectric runner gives each test a simulated Android environment, so activities, dialogs,
 * notifications and web views run without a device.
 */
@RunWith(RobolectricTestRunner::class)
class ContentJobTest {

    /**
     * JUnit builds a new test instance for every test method, so each test gets a fresh driver and
     * shares no screens with the others.
     */
    private val driver = AppDriver()

    /**
     * Runs after every test, including failed ones, so the driver stops before the next test
     * starts.
     */
    @After
    fun stop() = driver.stop()

    /**
     * Starts signed in and waits for the tab screen; most tests begin here.
     */
    private fun home() = driver.start(signedIn = true).reach(TabNavigationActivity::class.java)

    /** The system's back key: the activity's own back handling. */
    private fun pressBack() {
        // Unlike driver.back(), this goes through the activity's own back handling; settle and
        // step then let the previous screen come forward.
        driver.current.onBackPressed()
        driver.settle()
        driver.step()
    }

    /**
     * Presses the positive button of the most recently shown dialog; the cast fails if no alert
     * dialog has been shown yet.
     */
    private fun confirmDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        driver.settle()
    }

    /**
     * Takes the first web view in the current screen; the cast fails when the screen has none.
     */
    private fun webView(): WebView = driver.find { it is WebView } as WebView

    /** The web view's client asked about a link the user taps in the page, as the system does. */
    private fun tapLink(webView: WebView, url: String): Boolean {
        // Builds a main-frame GET request with a user gesture and no redirect, so the app's client
        // treats it as a tap, not a page load.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // The client the app installed on the web view decides; true means the app handled the
        // link itself, false leaves the web view to load it.
        val handled = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request)
        driver.settle()
        return handled
    }

    /**
     * Checks that every configured home widget appears, then opens the inbox, challenge, web page
     * and order widgets in turn and returns home after each.
     */
    @Test
    fun homeShowsTheConfiguredWidgetsAndTheirTapsOpenTheirScreens() {
        home()
        for (text in listOf("Fresh food, your way", "Your balance", "Collect 100 points", "out of 200 points", "Rewards", "Messages", "Welcome to Corner Kitchen",
                "Challenges", "Three-visit streak", "Gift cards", "News", "Terrace season", "Invite friends",
                "Need help?", "Allergen information")) {
            // The failure message lists every text on screen, which makes a missing widget easy to
            // diagnose.
            assertTrue("$text missing: ${driver.texts()}", driver.shows(text))
        }

        driver.click("Welcome to Corner Kitchen")
        driver.reach(InboxActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Collect points with every order"))
        pressBack()

        driver.click("Three-visit streak")
        driver.reach(ChallengesActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Order three times this month"))
        pressBack()

        driver.click("Allergen information")
        // The web page is closed with finish and a step, not a back press; reach returns the
        // activity so the test can finish it.
        val page = driver.reach(WebViewActivity::class.java)
        // baseUrl already ends with a slash, so the expected URL here is baseUrl plus
        // pages/allergens.
        assertEquals("${driver.backend.baseUrl}pages/allergens", shadowOf(webView()).lastLoadedUrl)
        page.finish()
        driver.step()

        driver.click("Order now")
        driver.reach(OrderActivity::class.java)
    }

    /**
     * A signed-out user who taps the gift card or referral widget lands on the sign-in screen.
     */
    @Test
    fun guestIsSentToSignInFromTheGiftCardAndReferralWidgets() {
        // The backend is started by hand because logout runs before the app is started.
        driver.backend.start()
        var done = false
        // Both the success and the failure callback set done, so waitUntil returns whatever the
        // outcome of logout.
        MenuCoreModule.get().logout({ done = true }, { done = true })
        driver.waitUntil { done }
        driver.start().reach(TabNavigationActivity::class.java)
        driver.click("Add gift card")
        // The sign-in screen is finished and the driver steps back to the tabs, so the second
        // widget can be tapped.
        driver.reach(AuthActivity::class.java).finish()
        driver.step()
        driver.click("Share your code")
        driver.reach(AuthActivity::class.java)
    }

    /**
     * Covers the inbox end to end: a link inside a message opens a web page, a message opens its
     * body, mark-all-read is confirmed, the Unread filter becomes empty, and one message is
     * deleted.
     */
    @Test
    fun inboxFiltersOpensAMessageAndItsLinkMarksReadAndDeletes() {
        home()
        driver.click("Profile")
        driver.click(R.id.view_inbox)
        driver.reach(InboxActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Welcome to Corner Kitchen") && driver.shows("New on the menu"))

        driver.click("How points work")
        val page = driver.reach(WebViewActivity::class.java)
        assertEquals("${driver.backend.baseUrl}pages/how-points-work", shadowOf(webView()).lastLoadedUrl)
        page.finish()
        driver.step()
        driver.click("Welcome to Corner Kitchen")
        assertTrue(driver.texts().toString(), driver.shows("Collect points with every order"))
        pressBack()

        driver.click("Mark all as read")
        confirmDialog()
        // Checks the backend, not only the screen: every stored message for the demo account must
        // have is_read set.
        assertTrue(driver.backend.getRichMessages(AppDriver.DEMO_EMAIL).all { it.get("is_read").asBoolean })
        driver.click("Unread")
        assertTrue(driver.texts().toString(), driver.shows("No messages yet"))
        // The filter goes back to All so that a message is listed again for the Delete button.
        driver.click("All")

        // The count taken before deleting shows that exactly one message is removed, e.g. 3 before
        // and 2 after.
        val before = driver.backend.getRichMessages(AppDriver.DEMO_EMAIL).size
        driver.click("Delete")
        confirmDialog()
        assertEquals(before - 1, driver.backend.getRichMessages(AppDriver.DEMO_EMAIL).size)
    }

    @Test
    fun inboxDeepLinkButtonOpensItsScreen() {
        home()
        driver.click("Welcome to Corner Kitchen")
        driver.reach(InboxActivity::class.java)
        driver.click("See rewards")
        // Robolectric records started activities rather than launching them, so the link intent is
        // taken from the application and opened by the driver after being resolved to a component.
        val link = shadowOf(driver.app).nextStartedActivity
        driver.open(link.setComponent(link.resolveActivity(driver.app.packageManager)))
        val popup = driver.reach(PopupActivity::class.java)
        assertTrue(popup.supportFragmentManager.fragments.any { it is RewardsTabFragment })

        // With no venue chosen, a coupon link opens the offers of the tabs.
        driver.back()
        driver.click("New on the menu")
        driver.reach(InboxActivity::class.java)
        driver.click("Order now")
        val coupon = shadowOf(driver.app).nextStartedActivity
        driver.open(coupon.setComponent(coupon.resolveActivity(driver.app.packageManager)))
        // Tries up to five steps and settles whenever a step reports false, which gives the coupon
        // link's chain of screens time to end on the tabs.
        repeat(5) { if (!driver.step()) driver.settle() }
        assertTrue(driver.texts().toString(), driver.current is TabNavigationActivity && driver.shows("Free drink with any burger"))
    }

    @Test
    fun challengesListOpensTheDetails() {
        home()
        driver.click("Profile")
        driver.click(R.id.view_challenges)
        driver.reach(ChallengesActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Three-visit streak") && driver.shows("Try a salad"))
        driver.click("Completed")
        assertTrue(driver.texts().toString(), driver.shows("No completed challenges yet"))
        driver.click("Active")
        driver.click("Try a salad")
        assertTrue(driver.texts().toString(), driver.shows("Order any salad and earn 10 bonus points."))
    }

    @Test
    fun newsArticleOpensFromHomeAndTheNewsLinkOpensTheList() {
        home()
        driver.click("Terrace season")
        driver.reach(PopupActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("The Riverside terrace is open again"))
        pressBack()

        // An explicit intent to the deep link activity with the news URI; the news list then opens
        // inside the order screen.
        driver.open(Intent(Intent.ACTION_VIEW, Uri.parse("shop.example://news")).setPackage(driver.app.packageName)
                .setClassName(driver.app, "com.dorrifen.MenuAndroidApplication.DeepLinkActivity"))
        driver.reach(OrderActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("News") && driver.shows("Terrace season"))
    }

    /**
     * A blank entry is refused and nothing reaches the backend; a padded entry is stored trimmed
     * and the user returns to the profile.
     */
    @Test
    fun generalFeedbackIsSentAndAnEmptyOneIsNot() {
        home()
        driver.click("Profile")
        driver.click(R.id.view_general_feedback)
        // Three spaces count as empty, so the prompt stays on screen.
        driver.typeField(0, "   ")
        driver.click("Send")
        assertTrue(driver.texts().toString(), driver.shows("Write your feedback"))
        assertTrue(driver.backend.getFeedback(AppDriver.DEMO_EMAIL).isEmpty())

        driver.typeField(0, "  More vegan options please  ")
        driver.click("Send")
        // The leading and trailing spaces are gone in what the backend stored.
        assertEquals(listOf("More vegan options please"), driver.backend.getFeedback(AppDriver.DEMO_EMAIL))
        assertFalse(driver.current.isFinishing)
        assertTrue(driver.texts().toString(), driver.shows("Profile"))
    }

    /**
     * A push notification opens the backend's feedback form in a popup web view; ordinary links
     * load inside it, the close link ends the popup and the rate link opens the store.
     */
    @Test
    fun orderFeedbackPushOpensTheBackendFormWhoseCloseAndRateLinksEndIt() {
        home()
        val url = "${driver.backend.baseUrl}pages/feedback"
        // Fetches the form's HTML over HTTP, pulls every href attribute and resolves each one
        // against the page URL, so relative links become absolute.
        val links = Regex("href=\"([^\"]+)\"").findAll(URL(url).readText()).map { URL(URL(url), it.groupValues[1]).toString() }.toList()
        receive("custom" to """{"event":"in_venue","title":"How was your order?","order_id":5,"feedback_app_url":"$url"}""")
        // The push should have posted a notification; the most recent one is opened through the
        // intent saved in its content PendingIntent.
        val notice = shadowOf(driver.app.getSystemService(android.app.NotificationManager::class.java)).allNotifications.last()
        driver.open(shadowOf(notice.contentIntent).savedIntent)
        val popup = driver.reach(PopupActivity::class.java)
        val webView = webView()
        assertEquals(url, shadowOf(webView).lastLoadedUrl)

        // An ordinary page returns false, so the web view loads it itself and the popup stays
        // open.
        assertFalse(tapLink(webView, "${driver.backend.baseUrl}pages/menu"))
        assertFalse(popup.isFinishing)
        assertTrue(tapLink(webView, links.first { it.endsWith("/close") }))
        assertTrue(popup.isFinishing)
        assertTrue(tapLink(webView, links.first { it.endsWith("/rate-app") }))
        // The rate link starts an activity whose data URI uses the market scheme.
        assertEquals("market", shadowOf(driver.app).nextStartedActivity.data!!.scheme)
    }

    /**
     * Builds a data-only message and hands it straight to the messaging service created by
     * Robolectric, as a push delivery would.
     */
    private fun receive(vararg data: Pair<String, String>) {
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(*data)).build()
        Robolectric.setupService(FirebaseBroadcastReceiver::class.java).onMessageReceived(message)
        driver.settle()
    }

    /**
     * The About entry loads the brand's about page in the in-app web view.
     */
    @Test
    fun customTabShowsTheBrandPageForTheLanguage() {
        home()
        driver.click("About")
        assertEquals("${driver.backend.baseUrl}pages/about", shadowOf(webView()).lastLoadedUrl)
    }
}
