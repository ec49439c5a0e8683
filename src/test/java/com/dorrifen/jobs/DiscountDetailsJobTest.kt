/*
 * Tests redeeming a reward from its detail popup at the cash register. An affordable reward shows
 * a six-character code and lowers the backend balance, and home shows the new balance. A reward
 * above the balance gets a refusal dialog that closes the popup and spends nothing.
 */
package com.dorrifen.jobs

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.menuwhite.activities.TabNavigationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiscountDetailsJobTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    @Test
    fun redeemATappedRewardAtTheCashRegister() {
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        driver.tab("Rewards")
        driver.click("Free lemonade")
        driver.reach(PopupActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("Free lemonade") && driver.shows("Use at the cash register"))

        driver.click("Use at the cash register")
        // The step must report true after the tap before the barcode screen is read.
        assertTrue(driver.step())
        driver.settle()
        val code = (driver.current.findViewById<TextView>(R.id.barcode_number)).text.toString()
        assertTrue(driver.texts().toString(), code.matches(Regex("[0-9A-Z]{6}")))
        // The backend balance is 70 after redeeming, and the tab screen shows the same number once
        // both screens are backed out of.
        assertEquals(70, driver.backend.getPoints(AppDriver.DEMO_EMAIL))
        driver.back()
        driver.back()
        driver.reach(TabNavigationActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("70"))
    }

    @Test
    fun aRewardCostingMoreThanTheBalanceIsRefusedWithAMessage() {
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        // Tapped from the home tab, without switching to Rewards.
        driver.click("Free burger meal")
        driver.reach(PopupActivity::class.java)
        driver.click("Use at the cash register")
        assertTrue(driver.step())
        driver.settle()
        assertTrue(driver.dialogTexts(), driver.dialogTexts().contains("not have enough points"))
        // Confirming the refusal closes the detail popup.
        driver.dialogButton(AlertDialog.BUTTON_POSITIVE)
        assertTrue(driver.current.isFinishing)
        // The balance stays at 120, so the refused redemption spent nothing.
        assertEquals(120, driver.backend.getPoints(AppDriver.DEMO_EMAIL))
    }
}
