/*
 * Opens the loyalty program popup from the Rewards tab's point bar, once signed in and once as a
 * guest. Signed in, it shows the name, the balance, the tiers 50, 100 and 200 and the member
 * actions. A guest sees a join prompt instead, and its email button leads to AuthActivity.
 */
package com.dorrifen.jobs

import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.AuthActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.menuwhite.activities.TabNavigationActivity
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoyaltyProgramJobTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    private fun openLoyaltyProgramFromRewards() {
        driver.tab("Rewards")
        driver.click(R.id.point_bar)
        driver.reach(PopupActivity::class.java)
    }

    @Test
    fun signedInSeesPointsAndRewardTiers() {
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        openLoyaltyProgramFromRewards()
        val texts = driver.texts()
        assertTrue(texts.toString(), driver.shows("Alex") && driver.shows("120 points"))
        // containsAll compares whole texts, so each tier value must be a text of its own.
        assertTrue(texts.toString(), texts.containsAll(listOf("50", "100", "200")))
        assertTrue(texts.toString(), driver.shows("Scan codes") && driver.shows("Opt out"))
        assertFalse(texts.toString(), driver.shows("Continue with email"))
    }

    @Test
    fun guestIsAskedToJoin() {
        driver.start().reach(TabNavigationActivity::class.java)
        openLoyaltyProgramFromRewards()
        assertTrue(driver.texts().toString(), driver.shows("Join and start earning points"))
        // Member actions must be hidden from a guest.
        assertFalse(driver.texts().toString(), driver.shows("Scan codes") || driver.shows("Opt out"))
        driver.click("Continue with email")
        driver.reach(AuthActivity::class.java)
    }
}
