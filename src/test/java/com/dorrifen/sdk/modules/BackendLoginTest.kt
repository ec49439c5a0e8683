/*
 * Registers and signs in through MenuCoreModule against a BackendServer that is started before and
 * stopped after each test. Answers come back through Volley callbacks that set local variables, so
 * waitFor pumps the main looper until one is set. The test checks the stored user id, then a
 * duplicate registration's 409 and its message. It then checks that the login token is the core's
 * own and an active session on the server.
 */
package com.dorrifen.sdk.modules

import android.os.Looper.getMainLooper
import com.android.volley.VolleyError
import com.dorrifen.backend.BackendServer
import com.dorrifen.sdk.modules.modulesmodels.comrequestbodies.auth.RegisterRequest
import com.dorrifen.sdk.modules.modulesmodels.comresponses.auth.PostLoginResponse
import com.dorrifen.sdk.modules.modulesmodels.comresponses.auth.PostRegisterResponse
import com.dorrifen.sdk.modules.volley.comrequests.GsonRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackendLoginTest {

    private val server = BackendServer()

    @Before
    fun startServer() {
        server.start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    @Test
    fun registeringAndSigningInThroughTheCoreModuleOpensASessionOnTheServer() {
        MenuCoreModule.init(RuntimeEnvironment.getApplication())
        val core = MenuCoreModule.get()
        val request = RegisterRequest.Builder().setEmail("sam@example.com").setPassword("secret12")
            .setFirstName("Sam").setLastName("Lee").build()

        var registered: PostRegisterResponse? = null
        var error: VolleyError? = null
        core.register(request, { registered = it }, { error = it })
        waitFor { registered != null || error != null }
        assertNull(error)
        assertEquals("Sam", registered!!.customerAccount.firstname)
        // The user id kept in preferences must be the id the server gave this email.
        assertEquals(server.getCustomerId("sam@example.com"), core.userIdFromPreferences)

        // The same email a second time is refused with the server's own message.
        var duplicate: VolleyError? = null
        // The duplicate's error goes to its own variable, so error is still null when the login
        // waits on it.
        core.register(request, { }, { duplicate = it })
        waitFor { duplicate != null }
        assertEquals(409, duplicate!!.networkResponse.statusCode)
        assertEquals("Email already registered", GsonRequest.buildErrorResponse(duplicate!!.networkResponse).infoMessage.title)

        var loggedIn: PostLoginResponse? = null
        core.login("sam@example.com", "secret12", { loggedIn = it }, { error = it })
        waitFor { loggedIn != null || error != null }
        assertNull(error)
        assertNotNull(loggedIn!!.token.value)
        assertTrue(core.isLoggedIn)
        assertEquals(loggedIn!!.token.value, core.token.value)
        assertTrue(server.isSessionActive(core.token.value))
    }

    /** Lets the main looper deliver Volley's answers while its network thread talks to the server. */
    private fun waitFor(done: () -> Boolean) {
        // Fails through check once 20 seconds pass. Each poll runs the main looper's posted tasks,
        // then sleeps 20 ms so the network thread can progress.
        val deadline = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "No answer from the backend stand-in" }
            shadowOf(getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
