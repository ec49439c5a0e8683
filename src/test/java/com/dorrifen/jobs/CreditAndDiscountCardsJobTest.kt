/*
 * Tests the credit, receipt code and discount card flows against the stub backend. One test swaps
 * in a driver built on a copy of the seed data whose loyalty program converts points into
 * currency. The assertions compare the cash register code read from the barcode view, the
 * backend's point balance, and the discount cards kept by MenuCoreModule.
 */
package com.dorrifen.jobs

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.DiscountCardsActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.menuwhite.activities.TabNavigationActivity
import com.dorrifen.sdk.modules.MenuCoreModule
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CreditAndDiscountCardsJobTest {

    /**
     * A var because the credit test replaces it with a driver built on other seed data; stop then
     * acts on whichever driver is current.
     */
    private var driver = AppDriver()

    @After
    fun stop() = driver.stop()

    @Test
    fun useCreditAtTheCashRegisterShowsTheCodeAgainFromTheBanner() {
        // Must come before start, so the app runs against the converted loyalty program from its
        // first request.
        driver = creditProgramDriver()
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        driver.tab("Rewards")
        driver.click("Use credits")
        driver.reach(PopupActivity::class.java)
        // Checks the credit amount in the prompt and that no placeholder text leaks into it.
        assertTrue(driver.texts().toString(), driver.shows("You have $5.00 credit. Where do you want to use it?") && !driver.shows("unknown"))
        driver.click("Use at the cash register")
        val code = code()
        // The cash register code is six digits or capital letters.
        assertTrue(driver.texts().toString(), code.matches(Regex("[0-9A-Z]{6}")))
        assertEquals(20, driver.backend.getPoints(AppDriver.DEMO_EMAIL))

        driver.back()
        driver.reach(TabNavigationActivity::class.java)
        driver.click(R.id.clBanner)
        driver.reach(PopupActivity::class.java)
        // Reopening from the home banner must show the same code and leave the balance at 20, so
        // showing the code again spends nothing.
        assertEquals(code, code())
        assertEquals(20, driver.backend.getPoints(AppDriver.DEMO_EMAIL))
    }

    // The receipt code screen names the code to scan: the code type fills the receipt description.

    @Test
    fun receiptCodeScreenNamesTheCodeToScan() {
        // Choosing the receipt scan option must show a description that names the barcode on the
        // receipt.
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        driver.tab("Rewards")
        driver.click("Collect points")
        driver.reach(PopupActivity::class.java)
        driver.click("Scan receipt code")
        assertTrue(driver.texts().toString(), driver.shows("Scan the barcode on your receipt"))
    }

    @Test
    fun editsASavedDiscountCardAndDeletesItAfterConfirming() {
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        // Discount cards have no tab, so the screen is opened with an explicit intent from the
        // current activity.
        driver.open(Intent(driver.current, DiscountCardsActivity::class.java))
        driver.click("Student card")
        driver.typeField(0, "S-1234")
        driver.click("Save")
        // Tapping a saved card reopens it for editing, which is the only mode that offers Delete
        // card.
        driver.click("S-1234")
        assertTrue(driver.texts().toString(), driver.shows("Delete card"))

        // A single space counts as empty, so the required-field error appears and nothing is
        // saved.
        driver.typeField(0, " ")
        driver.click("Save")
        assertTrue(driver.texts().toString(), driver.shows("This field is required"))
        driver.typeField(0, "S-5678")
        driver.click("Save")
        // single() also proves the edit replaced the card rather than adding a second one.
        assertEquals("S-5678", MenuCoreModule.get().discountCardsSorted.single().firstFieldValue)

        driver.click("S-5678")
        driver.click("Delete card")
        // Tapping delete only asks for confirmation; the card stays until the dialog's positive
        // button is pressed.
        assertEquals(1, MenuCoreModule.get().discountCardsSorted.size)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        driver.settle()
        assertTrue(MenuCoreModule.get().discountCardsSorted.isEmpty())
    }

    /**
     * Reads the code shown in the current activity's barcode number view.
     */
    private fun code() = driver.current.findViewById<TextView>(R.id.barcode_number).text.toString()

    /** The seeded brand with a loyalty program that turns points into credit. */
    private fun creditProgramDriver(): AppDriver {
        // Copies the stub seed data to a temporary file with the program type switched to point
        // conversion; the replace only matches that exact spacing, and otherwise the copy stays
        // unchanged.
        val file = File.createTempFile("data", ".json")
        file.writeText(File("stubs/backend/data.json").readText()
            .replace("\"program_type\": \"points_unlock_redeemables\"", "\"program_type\": \"points_convert_to_currency\""))
        // The property is set only while the driver is built; finally clears it even if
        // construction throws, so other tests use the stock data.
        System.setProperty("backend.data", file.path)
        try {
            return AppDriver()
        } finally {
            System.clearProperty("backend.data")
        }
    }

}
