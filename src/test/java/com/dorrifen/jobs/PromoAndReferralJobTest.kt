/*
 * Drives promo codes, offers and referrals. Codes are typed by hand or followed from a link,
 * offers are filtered by a tag, one's own referral code is copied, and a friend's code is added at
 * checkout. Every test works through one AppDriver that is stopped afterwards. openOffers brings a
 * signed-in user to the Offers list under the Rewards tab. The referral test replaces driver with
 * one built on edited seed data before anything starts.
 */
package com.dorrifen.jobs

import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import com.dorrifen.MenuAndroidApplication.DeepLinkActivity
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.OrderActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.menuwhite.activities.TabNavigationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PromoAndReferralJobTest {

    /**
     * This is a var so the referral test can swap in a driver whose seed data it edits.
     */
    private var driver = AppDriver()

    @After
    fun stop() = driver.stop()

    private fun openOffers() {
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        driver.tab("Rewards")
        driver.click("Offers")
    }

    @Test
    fun enterAPromoCodeByHand() {
        openOffers()
        driver.click("Enter promo code")
        driver.reach(PopupActivity::class.java)
        // A code the backend does not know shows an error dialog and records no promotion for the
        // account. The popup stays open, so the next code goes into the same field.
        driver.typeField(0, "NOPE1")
        driver.click(R.id.promotion_code_button_done)
        assertTrue(driver.dialogTexts(), driver.dialogTexts().contains("not valid"))
        assertTrue(driver.backend.getPromotionIds(AppDriver.DEMO_EMAIL).isEmpty())

        driver.typeField(0, "WELCOME3")
        driver.click(R.id.promotion_code_button_done)
        driver.reach(TabNavigationActivity::class.java)
        // The valid code returns the user to the tabbed screen with exactly one promotion
        // recorded, id 702, and a success dialog.
        assertEquals(setOf(702L), driver.backend.getPromotionIds(AppDriver.DEMO_EMAIL))
        assertTrue(driver.dialogTexts(), driver.dialogTexts().contains("Hooray"))
    }

    @Test
    fun filterOffersByATag() {
        openOffers()
        assertTrue(driver.texts().toString(), driver.shows("Free drink with any burger") && driver.shows("Valid until"))
        driver.click("Filter")
        driver.reach(PopupActivity::class.java)
        // Applying a single tag shows the count in the Filter label and removes the free drink
        // offer from the list.
        driver.click("Lunch")
        driver.click("Apply")
        driver.reach(TabNavigationActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Filter (1)"))
        assertFalse(driver.texts().toString(), driver.shows("Free drink with any burger"))
    }

    @Test
    fun guestFollowingAPromoLinkIsAskedToCreateAnAccount() {
        driver.start().reach(TabNavigationActivity::class.java)
        // The link is sent straight to DeepLinkActivity with the app as context. No one is signed
        // in, so the promotion asks for an account instead of applying.
        driver.open(Intent(Intent.ACTION_VIEW, Uri.parse("shop.example://promotions?code=WELCOME3"), driver.app, DeepLinkActivity::class.java))
        driver.reach(PopupActivity::class.java)
        assertTrue(driver.dialogTexts(), driver.dialogTexts().contains("Create an account to continue"))
    }

    @Test
    fun myReferralCodeIsShownAndCopied() {
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        driver.tab("Profile")
        driver.click("Share and earn")
        assertTrue(driver.texts().toString(), driver.shows("Share your code, get an offer"))
        driver.click("CK1000")
        // Tapping the code puts it on the system clipboard as the first item of the primary clip.
        val clipboard = driver.app.getSystemService(ClipboardManager::class.java)
        assertEquals("CK1000", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    // A referral code at checkout: at a brand with the Menu loyalty program, a customer who has not ordered
    // yet adds a friend's code.
    @Test
    fun aFriendsReferralCodeIsAddedAtCheckout() {
        driver = AppDriver.withData {
            // The edits set the integration's type_id to 1 and clear the first customer's past
            // orders, so that customer has not ordered yet. They also add customer 1001, whose id
            // the typed code CK1001 is checked against as referrer.
            it.getAsJsonObject("dlc_integration").addProperty("type_id", 1)
            val customers = it.getAsJsonArray("customers")
            customers[0].asJsonObject.remove("past_orders")
            customers.add(com.google.gson.JsonObject().apply { addProperty("id", 1001); addProperty("email", "sam@example.com") })
        }
        driver.openMenu()
        driver.orderSalad()
        driver.click("Referral code")
        driver.reach(PopupActivity::class.java)
        driver.typeField(0, "CK1001")
        driver.click(R.id.promotion_code_button_done)
        driver.reach(OrderActivity::class.java)
        // After the code is accepted, the backend names customer 1001 as referrer and checkout no
        // longer offers a referral code.
        assertEquals(1001L, driver.backend.getReferrerId(AppDriver.DEMO_EMAIL))
        assertFalse(driver.texts().toString(), driver.shows("Referral code"))
    }
}
