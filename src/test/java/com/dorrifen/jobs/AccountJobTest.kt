/*
 * Each test drives the app through AppDriver, clicking shown texts and view ids, and checks both
 * what the screen shows and what the backend now stores for the seeded account. Most tests reach
 * the account form in AuthActivity through openAccount. Backend state is read directly, so a
 * refused change is proved by the stored value staying as seeded.
 */
package com.dorrifen.jobs

import android.app.AlertDialog
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.AuthActivity
import com.dorrifen.menuwhite.activities.TabNavigationActivity
import com.dorrifen.menuwhite.activities.VerifyCustomerDataActivity
import com.dorrifen.menuwhite.activities.WebViewActivity
import com.dorrifen.sdk.modules.MenuCoreModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Profile tab, account, verify/change email, verify/change phone number. */
@RunWith(RobolectricTestRunner::class)
class AccountJobTest {

    private var driver = AppDriver()

    // AppDriver.stop pauses the activities below the front one a second time, which throws in
    // BaseActivity.onPause; the backend is stopped in any case so the next test can start. The
    // process-wide singletons keep the first test's Application as their context, so they are
    // dropped and the next test's Application builds them again.
    @After
    fun stop() = driver.stop()

    /**
     * The !! fails once the account is gone, so the deletion test reads getAccount itself.
     */
    private fun account() = driver.backend.getAccount(DEMO_ID)!!

    /**
     * Form fields are wrapper views: the id finds the wrapper and the EditText inside carries
     * input_menu. Only the text is set; nothing is clicked.
     */
    private fun input(id: Int, text: String) =
        driver.current.findViewById<View>(id).findViewById<EditText>(R.id.input_menu).setText(text)

    private fun code(text: String) =
        driver.current.findViewById<View>(R.id.input_code).findViewById<EditText>(R.id.large_input).setText(text)

    /**
     * Looked up inside the password section, so that section's save_button is pressed rather than
     * whichever one findViewById meets first.
     */
    private fun savePassword() {
        driver.current.findViewById<View>(R.id.change_password_layout).findViewById<View>(R.id.save_button).performClick()
        driver.settle()
    }

    private fun openAccount() {
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        driver.click("Profile")
        driver.click("Account")
        driver.reach(AuthActivity::class.java)
    }

    @Test
    fun signedInUserSeesAccountRowsInTheProfileTab() {
        driver.start(signedIn = true).reach(TabNavigationActivity::class.java)
        driver.click("Profile")
        assertTrue(driver.texts().toString(), driver.shows("Account") && driver.shows("Inbox"))
        assertFalse(driver.shows("Create an account or sign in"))
        driver.click(R.id.view_contact_menu)
        driver.reach(WebViewActivity::class.java)
        // The contact page must be the backend's base URL plus pages/contact, as the web view last
        // loaded it.
        assertEquals("${driver.backend.baseUrl}pages/contact", shadowOf(driver.find { it is WebView } as WebView).lastLoadedUrl)
    }

    @Test
    fun guestIsSentToSignInFromTheProfileTab() {
        driver.start().reach(TabNavigationActivity::class.java)
        driver.click("Profile")
        // An exact list element rather than shows, because shows matches substrings ignoring case
        // and "Create an account or sign in" would match Account for a guest.
        assertFalse(driver.texts().toString(), "Account" in driver.texts())
        driver.click("Create an account or sign in")
        driver.reach(AuthActivity::class.java)
    }

    @Test
    fun userEditsTheName() {
        openAccount()
        assertTrue(driver.texts().toString(), driver.shows("First name*") && driver.shows("Email*"))
        input(R.id.input_first_name, "Robin")
        driver.click(R.id.save_button)
        driver.reach(TabNavigationActivity::class.java)
        // Saving returns to the tabs, and the new name must already be in the backend's record.
        assertEquals("Robin", account().get("first_name").asString)
    }

    @Test
    fun anEmptyNameIsNotSent() {
        openAccount()
        input(R.id.input_last_name, "  ")
        driver.click(R.id.save_button)
        // Blank input counts as empty: the form stays open and not finishing, and the stored last
        // name remains the seeded Doe.
        assertTrue(driver.texts().toString(), driver.current is AuthActivity && !driver.current.isFinishing)
        assertEquals("Doe", account().get("last_name").asString)
    }

    @Test
    fun userChangesThePassword() {
        openAccount()
        driver.click("Change password")
        input(R.id.current_password, AppDriver.DEMO_PASSWORD)
        input(R.id.new_password, "newpass99")
        input(R.id.repeat_new_password, "newpass99")
        savePassword()
        assertTrue(driver.backend.checkPassword(AppDriver.DEMO_EMAIL, "newpass99"))
        assertTrue(driver.texts().toString(), driver.shows("Sign out"))
    }

    @Test
    fun wrongCurrentOrMismatchedPasswordIsRefused() {
        openAccount()
        driver.click("Change password")
        input(R.id.current_password, AppDriver.DEMO_PASSWORD)
        input(R.id.new_password, "newpass99")
        // First refusal: the repeated password differs, and the form shows its own message.
        input(R.id.repeat_new_password, "newpass98")
        savePassword()
        assertTrue(driver.texts().toString(), driver.shows("The passwords do not match"))

        // Second refusal: the new passwords now match but the current one is wrong, and this one
        // comes back as a dialog; the stored password is still the old one.
        input(R.id.current_password, "wrong123")
        input(R.id.repeat_new_password, "newpass99")
        savePassword()
        assertTrue(driver.dialogTexts(), driver.dialogTexts().contains("Your current password is not correct"))
        assertTrue(driver.backend.checkPassword(AppDriver.DEMO_EMAIL, AppDriver.DEMO_PASSWORD))
    }

    @Test
    fun userSignsOut() {
        openAccount()
        driver.click("Sign out")
        // Signing out asks nothing: no dialog is left showing.
        assertEquals("", driver.dialogTexts())
        driver.reach(TabNavigationActivity::class.java)
        // An extra settle lets the profile tab redraw for a guest before its texts are read.
        driver.settle()
        assertFalse(MenuCoreModule.get().isLoggedIn)
        assertTrue(driver.texts().toString(), driver.shows("Create an account or sign in"))
    }

    @Test
    fun userDeletesTheAccount() {
        openAccount()
        driver.click("Delete account")
        assertTrue(driver.dialogTexts(), driver.dialogTexts().contains("Delete account?"))
        // Only after the confirming button is the account gone from the backend and the session
        // ended.
        driver.dialogButton(AlertDialog.BUTTON_POSITIVE)
        driver.reach(TabNavigationActivity::class.java)
        assertNull(driver.backend.getAccount(DEMO_ID))
        assertFalse(MenuCoreModule.get().isLoggedIn)
    }

    @Test
    fun userChangesTheEmailWithTheMailedCode() {
        openAccount()
        driver.click(R.id.edit_email)
        driver.reach(VerifyCustomerDataActivity::class.java)
        input(R.id.input_email, "robin@example.com")
        driver.click(R.id.save_button)
        // Saving only asks for a code; the stored email stays the old one until it is confirmed.
        assertEquals(AppDriver.DEMO_EMAIL, account().get("email").asString)
        // lastCode is the code the backend issued for the latest request.
        code(driver.backend.lastCode)
        driver.click(R.id.confirm_button)
        driver.reach(AuthActivity::class.java)
        assertEquals("robin@example.com", account().get("email").asString)
        assertTrue(driver.texts().toString(), driver.shows("robin@example.com"))
    }

    @Test
    fun badEmailOrCodeChangesNothing() {
        openAccount()
        driver.click(R.id.edit_email)
        driver.reach(VerifyCustomerDataActivity::class.java)
        input(R.id.input_email, "robin@")
        driver.click(R.id.save_button)
        // An incomplete address never gets as far as issuing a code.
        assertNull(driver.backend.lastCode)

        input(R.id.input_email, "robin@example.com")
        driver.click(R.id.save_button)
        // Confirming with the code field still empty is refused on screen.
        driver.click(R.id.confirm_button)
        assertTrue(driver.texts().toString(), driver.shows("Enter code"))
        // A code certain to differ from the issued one: 000000, unless that happens to be it, then
        // 111111.
        code("000000".takeIf { it != driver.backend.lastCode } ?: "111111")
        driver.click(R.id.confirm_button)
        assertTrue(driver.dialogTexts(), driver.dialogTexts().contains("Wrong code"))
        assertEquals(AppDriver.DEMO_EMAIL, account().get("email").asString)
    }

    @Test
    fun userChangesThePhoneNumberWithTheTextedCode() {
        openAccount()
        driver.click(R.id.edit_phone)
        driver.reach(VerifyCustomerDataActivity::class.java)
        input(R.id.input_phone, "+15550199")
        driver.click(R.id.save_button)
        code(driver.backend.lastCode)
        driver.click(R.id.confirm_button)
        driver.reach(AuthActivity::class.java)
        assertEquals("+15550199", account().get("phone_number").asString)
    }

    @Test
    fun customerWithoutAPhoneIsAskedForOneWhenTheBrandRequiresIt() {
        // Changes the seeded JSON before the driver is built: the brand becomes passwordless with
        // a required phone number, and the first customer loses theirs.
        driver = AppDriver.withData {
            it.getAsJsonObject("brand").apply { addProperty("auth_type", "passwordless"); addProperty("phone_number_required", true) }
            it.getAsJsonArray("customers")[0].asJsonObject.remove("phone_number")
        }
        // Signing in then leads straight to the verify screen instead of the tabs.
        driver.start(signedIn = true).reach(VerifyCustomerDataActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("I do not have access to this account. Log out"))
    }

    @Test
    fun badPhoneNumberOrEmptyCodeChangesNothing() {
        openAccount()
        driver.click(R.id.edit_phone)
        driver.reach(VerifyCustomerDataActivity::class.java)
        // Rejected on screen with no code issued.
        input(R.id.input_phone, "abc")
        driver.click(R.id.save_button)
        assertTrue(driver.texts().toString(), driver.shows("Please enter a valid phone number"))
        assertNull(driver.backend.lastCode)

        input(R.id.input_phone, "+15550199")
        driver.click(R.id.save_button)
        driver.click(R.id.confirm_button)
        assertTrue(driver.texts().toString(), driver.shows("Enter code"))
        // The empty code left the seeded number +15550100 in place.
        assertEquals("+15550100", account().get("phone_number").asString)
    }

    companion object {
        /**
         * Id of the seeded account these tests sign in with and read back.
         */
        const val DEMO_ID = 1000L
    }
}
