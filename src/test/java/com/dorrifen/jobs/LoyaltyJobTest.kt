/*
 * Covers the Rewards tab for signed-in and guest users, collecting points with a receipt code,
 * redeeming promo codes from deep links, and sharing the referral code. Each test starts the app
 * and reaches the tabs, then works through taps, typed fields or VIEW intents aimed at
 * DeepLinkActivity. Results are checked in the visible texts and in the backend's points and
 * promotions. For sharing, the check is on the intent that was started.
 */
package com.dorrifen.jobs

import android.content.Intent
import android.net.Uri
import com.dorrifen.MenuAndroidApplication.DeepLinkActivity
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.menuwhite.activities.TabNavigationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoyaltyJobTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    @Test
    fun rewardsTabShowsPointsAndRewards() {
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        driver.tab("Rewards")
        assertTrue(driver.texts().toString(), driver.shows("Hi Alex") && driver.shows("120"))
        assertTrue(driver.texts().toString(), driver.shows("Free lemonade") && driver.shows("Free side"))
    }

    @Test
    fun guestSeesTheSignInPointsTitle() {
        driver.start().reach(TabNavigationActivity::class.java)
        driver.tab("Rewards")
        assertTrue(driver.texts().toString(), driver.shows("Join now"))
    }

    @Test
    fun collectPointsWithAReceiptCode() {
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        driver.tab("Rewards")
        driver.click("Collect points")
        driver.reach(PopupActivity::class.java)
        driver.click("Scan receipt code")
        // An unknown receipt code shows an error and leaves the balance at 120.
        driver.typeField(0, "RCPT-9999")
        driver.click(R.id.btnConfirm)
        assertTrue(driver.texts().toString(), driver.shows("Receipt code not found"))
        assertEquals(120, driver.backend.getPoints(AppDriver.DEMO_EMAIL))

        driver.typeField(0, "RCPT-1001")
        // Typing a new code clears the error before it is confirmed.
        assertTrue(!driver.shows("Receipt code not found"))
        driver.click(R.id.btnConfirm)
        // The known code adds 25 points, so 120 + 25 = 145, and the tab shows 145 once the popup
        // is finished.
        assertEquals(145, driver.backend.getPoints(AppDriver.DEMO_EMAIL))
        assertTrue(driver.texts().toString(), driver.shows("25") && driver.shows("points earned"))
        driver.current.finish()
        driver.reach(TabNavigationActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("145"))
    }

    @Test
    fun redeemPromoCodeFromALink() {
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        // The link reaches DeepLinkActivity as an outside VIEW intent would; the code in its query
        // is redeemed as promotion 702.
        driver.open(Intent(Intent.ACTION_VIEW, Uri.parse("shop.example://promotions?code=WELCOME3"), driver.app, DeepLinkActivity::class.java))
        driver.reach(PopupActivity::class.java)
        assertEquals(setOf(702L), driver.backend.getPromotionIds(AppDriver.DEMO_EMAIL))
        assertTrue(driver.dialogTexts(), driver.dialogTexts().contains("Hooray"))
    }

    @Test
    fun unknownPromoCodeIsRefused() {
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        // An unknown code adds no promotion to the account and shows a refusal in a dialog.
        driver.open(Intent(Intent.ACTION_VIEW, Uri.parse("shop.example://promotions?code=NOPE1"), driver.app, DeepLinkActivity::class.java))
        driver.reach(PopupActivity::class.java)
        assertTrue(driver.backend.getPromotionIds(AppDriver.DEMO_EMAIL).isEmpty())
        assertTrue(driver.dialogTexts(), driver.dialogTexts().contains("not valid"))
    }

    @Test
    fun shareMyReferralCode() {
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        driver.tab("Profile")
        driver.click("Share and earn")
        driver.click("Share referral code")
        // Sharing starts a chooser rather than a target app; the text sits in EXTRA_TEXT of the
        // wrapped EXTRA_INTENT.
        val chooser = shadowOf(driver.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertTrue(text, text!!.contains("CK1000"))
    }
}
