/*
 * Follows a signed-in user from the Rewards tab through Collect points to the code for the cash
 * register. The backend's identification codes for the demo account are polled until one exists.
 * That code must then appear as text beside a square bitmap.
 */
package com.dorrifen.jobs

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.menuwhite.activities.TabNavigationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoyaltyCardJobTest {

    private val driver = AppDriver()

    @After
    fun stop() = driver.stop()

    @Test
    fun showMyCodeAtTheCashRegister() {
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        driver.tab("Rewards")
        driver.click("Collect points")
        driver.reach(PopupActivity::class.java)
        driver.click("Use at the cash register")
        driver.reach(PopupActivity::class.java)
        // The code is issued asynchronously, so the test waits for the backend, then settles so
        // the screen draws it; single() requires exactly one issued code.
        driver.waitUntil { driver.backend.getIdentificationCodes(AppDriver.DEMO_EMAIL).isNotEmpty() }
        driver.settle()
        val code = driver.backend.getIdentificationCodes(AppDriver.DEMO_EMAIL).single()
        assertTrue(driver.texts().toString(), driver.shows("Use at the cash register") && driver.shows(code))
        val image = driver.current.findViewById<ImageView>(R.id.image_code).drawable as BitmapDrawable
        assertNotNull(image.bitmap)
        assertEquals(image.bitmap.width, image.bitmap.height)
    }
}
