/*
 * Drives the app's sign-in and sign-up screens end to end under Robolectric through an AppDriver,
 * checking both what the screens show and what driver.backend stores. Most tests follow one path:
 * start as a guest, open sign-in from the Profile tab, and type an email into AuthActivity. From
 * there the flow branches into password login, registration, or a magic link opened through
 * DeepLinkActivity. After every tap that waits on an animation or a server answer, pause() must
 * run before the next field is typed, because until then the next screen is not in place. Account
 * state is read back from MenuCoreModule, and stop() tears the driver down after each test.
 */
package com.dorrifen.jobs

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.dorrifen.MenuAndroidApplication.DeepLinkActivity
import com.dorrifen.menuwhite.R
import com.dorrifen.menuwhite.activities.AuthActivity
import com.dorrifen.menuwhite.activities.PopupActivity
import com.dorrifen.menuwhite.activities.TabNavigationActivity
import com.dorrifen.menuwhite.views.molecules.input.DefaultInputPasswordView
import com.dorrifen.sdk.modules.MenuCoreModule
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.PasswordlessRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AuthJobTest {

    /**
     * A var so a test can replace it with a driver built by AppDriver.withData from edited seed
     * data before starting it.
     */
    private var driver = AppDriver()
    /**
     * A getter rather than a stored value, so every read fetches the current MenuCoreModule after
     * sign-in or sign-out.
     */
    private val core get() = MenuCoreModule.get()

    @After
    fun stop() = driver.stop()

    /** Lets delayed steps (the login screen slides in after 300 ms) run, then the answers arrive. */
    private fun pause() {
        // Running the looper 500 ms covers the 300 ms delay with room to spare; settle() comes
        // after it so work posted by those delayed steps also completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        driver.settle()
    }

    /** A guest opens sign-in from the profile tab and enters an email. */
    private fun enterEmail(email: String) {
        // Ends on whichever screen the app picks for the address: a known email gets the password
        // field at index 1, while a new one gets the name fields.
        driver.start().reach(TabNavigationActivity::class.java)
        driver.click("Profile")
        driver.click(R.id.view_login)
        driver.reach(AuthActivity::class.java)
        // Field 0 is the email input on the first auth screen.
        driver.typeField(0, email)
        driver.click("Continue")
        pause()
    }

    /** A new user's names and password, up to the referral code step. */
    private fun registerUpToReferral(email: String) {
        enterEmail(email)
        // For an unknown email the next screen takes the first name in field 0 and the last name
        // in field 1.
        driver.typeField(0, "Ann")
        driver.typeField(1, "Lee")
        driver.click("Next")
        pause()
        // The password step is recognised by its show-password toggle; the message lists every
        // text on screen if the check fails.
        assertTrue(driver.texts().toString(), driver.shows("Show password"))
        driver.typeField(0, "kiwi42")
        driver.click("Create account")
        // After Create account the flow stops on the referral step, where callers either tap Skip
        // or enter a code.
        pause()
    }

    /**
     * Taps a button of the newest dialog, where which is a constant such as
     * AlertDialog.BUTTON_POSITIVE; the cast fails if the latest dialog is not an AlertDialog.
     */
    private fun dialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        pause()
    }

    /** Saves the demographic popup, whose result goes back to the sign-in screen below. */
    private fun saveDemographics(birthday: String) {
        // reach returns the activity, which is kept so the test can check that Save finishes it.
        val popup = driver.reach(PopupActivity::class.java)
        assertTrue(driver.texts().toString(), driver.shows("About you"))
        driver.typeField(0, birthday)
        driver.click("Save")
        // Save must close the popup at once; step() then delivers its result to the sign-in screen
        // underneath.
        assertTrue(popup.isFinishing)
        driver.step()
    }

    /**
     * Reads the answers from the backend's stored account rather than from the app, so the check
     * proves the value was sent; the !! fails the test if the email has no customer.
     */
    private fun demographics(email: String) =
        driver.backend.getAccount(driver.backend.getCustomerId(email)!!).getAsJsonArray("demographics")

    @Test
    fun guestLogsInWithEmailAndPassword() {
        enterEmail(AppDriver.DEMO_EMAIL)
        // The password field draws in the font of the other fields.
        val email = driver.find { it is EditText } as EditText
        // The password view wraps its own EditText under input_menu, and that inner field's
        // typeface is the one compared.
        val password = driver.find { it is DefaultInputPasswordView }!!.findViewById<EditText>(R.id.input_menu)
        assertEquals(email.typeface, password.typeface)
        // Field 1 is the password input below the email.
        driver.typeField(1, AppDriver.DEMO_PASSWORD)
        driver.click("Sign in")
        driver.reach(TabNavigationActivity::class.java)
        assertEquals(AppDriver.DEMO_EMAIL, core.account.email)
        assertTrue(driver.texts().toString(), driver.shows("Account"))
    }

    @Test
    fun customerWithNoBirthdayNorCardGivesTheBirthdayAtLoginAndIsSignedIn() {
        // Removing demographics and payment_methods from the first seeded customer makes login ask
        // for the birthday before it reaches the home tabs.
        driver = AppDriver.withData {
            it.getAsJsonArray("customers")[0].asJsonObject.apply { remove("demographics"); remove("payment_methods") }
        }
        enterEmail(AppDriver.DEMO_EMAIL)
        driver.typeField(1, AppDriver.DEMO_PASSWORD)
        driver.click("Sign in")
        saveDemographics("1990-01-02")
        driver.reach(TabNavigationActivity::class.java)
        // The backend stores the date exactly as typed, as the first demographic answer.
        assertEquals("1990-01-02", demographics(AppDriver.DEMO_EMAIL)[0].asJsonObject["demographic_value"].asString)
    }

    @Test
    fun loginRejectsEmptyAndWrongPasswordAndResetsAForgottenOne() {
        enterEmail(AppDriver.DEMO_EMAIL)
        // With the password left empty, Sign in shows no dialog at all, so dialogTexts() is an
        // empty string.
        driver.click("Sign in")
        assertEquals("", driver.dialogTexts())
        driver.typeField(1, "not-my-password")
        driver.click("Sign in")
        assertTrue(driver.dialogTexts(), driver.dialogTexts().contains("Wrong email or password"))
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        // Dismissing the error leaves nobody signed in and the sign-in screen still on top.
        assertNull(core.account)
        assertTrue(driver.current is AuthActivity)

        driver.click("Forgot password?")
        // Forgot password? first asks for confirmation; its positive button sends the reset, and a
        // second dialog confirms it.
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        assertTrue(driver.dialogTexts(), driver.dialogTexts().contains("Check your inbox"))
    }

    @Test
    fun newUserRegistersWithEmailAndPasswordThenGivesBirthday() {
        registerUpToReferral("ann@example.com")
        driver.click("Skip")
        saveDemographics("1992-03-04")
        driver.reach(TabNavigationActivity::class.java)

        // The password is checked on the backend, the first name in the app, and the birthday on
        // the server.
        assertTrue(driver.backend.checkPassword("ann@example.com", "kiwi42"))
        assertEquals("Ann", core.account.firstname)
        assertEquals("1992-03-04", demographics("ann@example.com")[0].asJsonObject["demographic_value"].asString)
    }

    @Test
    fun registrationKeepsAShortPasswordAndAnEmptyNameFromTheServer() {
        // Only the last name is filled here, so Next must leave the name step in place until the
        // first name is given.
        enterEmail("bob@example.com")
        driver.typeField(1, "Lee")
        driver.click("Next")
        pause()
        assertTrue(driver.texts().toString(), driver.shows("Create new account"))
        driver.typeField(0, "Bob")
        driver.click("Next")
        pause()
        // A three-letter password must be refused: the screen stays on Create a password and no
        // customer is created for the email.
        driver.typeField(0, "abc")
        driver.click("Create account")
        pause()
        assertTrue(driver.texts().toString(), driver.shows("Create a password"))
        assertNull(driver.backend.getCustomerId("bob@example.com"))
    }

    @Test
    fun newUserSignsUpWithAFriendsReferralCode() {
        registerUpToReferral("cai@example.com")
        // An unknown code shows an error and creates no account; the same referral screen then
        // still accepts a valid code.
        driver.typeField(0, "NOPE42")
        driver.click(R.id.button_continue)
        assertTrue(driver.dialogTexts(), driver.dialogTexts().contains("Unknown referral code"))
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        assertNull(driver.backend.getCustomerId("cai@example.com"))

        driver.typeField(0, "CK1000")
        driver.click(R.id.button_continue)
        assertTrue(driver.texts().toString(), driver.shows("Hooray!"))
        driver.click("Got it")
        driver.reach(PopupActivity::class.java)
        // The accepted code must link the new customer to referrer 1000 on the backend.
        assertEquals(1000L, driver.backend.getReferrerId("cai@example.com"))
    }

    @Test
    fun magicLinkFromTheSignUpMailOpensRegistrationWithItsCode() {
        driver.start().reach(TabNavigationActivity::class.java)
        // Set by the success callback; waitUntil polls it because the code request answers
        // asynchronously.
        var sent = false
        core.passwordlessRequestCode(PasswordlessRequest().apply { setPasswodlessEmail("dee@example.com") }, { sent = true }, { })
        driver.waitUntil { sent }
        // Built the way the sign-up mail carries it, with the last code the backend issued; the
        // register host goes straight to the name step, skipping email entry.
        val link = "shop.example://register?email=dee@example.com&code=${driver.backend.lastCode}"
        driver.open(Intent(driver.app, DeepLinkActivity::class.java).setData(Uri.parse(link)))
        driver.reach(AuthActivity::class.java)
        pause()
        assertTrue(driver.texts().toString(), driver.shows("Create new account"))
        driver.typeField(0, "Dee")
        driver.typeField(1, "Lee")
        driver.click("Next")
        pause()
        driver.typeField(0, "secret12")
        driver.click("Create account")
        pause()
        driver.click("Skip")
        saveDemographics("1990-01-02")
        driver.reach(TabNavigationActivity::class.java)
        assertEquals("dee@example.com", core.account.email)
    }

    /**
     * Opens a link of the given host type with an email and code, then waits on AuthActivity and
     * its delayed steps.
     */
    private fun openMagicLink(type: String, email: String, code: String) {
        val link = "shop.example://$type?email=$email&code=$code"
        driver.open(Intent(driver.app, DeepLinkActivity::class.java).setData(Uri.parse(link)))
        driver.reach(AuthActivity::class.java)
        pause()
    }

    @Test
    fun magicLinkFromTheSignInMailSignsTheCustomerIn() {
        driver.start().reach(TabNavigationActivity::class.java)
        var sent = false
        core.passwordlessRequestCode(PasswordlessRequest().apply { setPasswodlessEmail(AppDriver.DEMO_EMAIL) }, { sent = true }, { })
        driver.waitUntil { sent }
        // The login host signs the customer in, instead of opening registration.
        val link = "shop.example://login?email=${AppDriver.DEMO_EMAIL}&code=${driver.backend.lastCode}"
        driver.open(Intent(driver.app, DeepLinkActivity::class.java).setData(Uri.parse(link)))
        driver.reach(TabNavigationActivity::class.java)
        // The home tabs hand the link to the sign-in screen, which signs in and closes at once.
        assertTrue(driver.step())
        driver.reach(TabNavigationActivity::class.java)
        assertEquals(AppDriver.DEMO_EMAIL, core.account.email)
        // The home shows the customer's points at once, not the guest's invitation.
        driver.waitUntil { "120" in driver.texts() }
        assertTrue(driver.texts().toString(), "120" in driver.texts() && !driver.shows("Join now"))
    }

    @Test
    fun magicLinkWithAWrongCodeOffersToTryAgain() {
        driver.start().reach(TabNavigationActivity::class.java)
        // The link carries a code that login must refuse: a Try again dialog appears and nobody is
        // signed in.
        openMagicLink("login", AppDriver.DEMO_EMAIL, "000000")
        assertTrue(driver.dialogTexts(), driver.dialogTexts().contains("Try again"))
        assertNull(core.account)
    }
}
