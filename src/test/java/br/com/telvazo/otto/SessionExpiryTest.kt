/*
 * Checks that a session the server no longer knows ends the session in the app. After signIn the
 * server forgets every session and HomeActivity is started. The test waits for a LoginActivity
 * start and checks that the stored id and cookie are emptied. It then starts SplashActivity to see
 * it go straight to login.
 */
package br.com.telvazo.otto

import android.content.Intent
import br.com.telvazo.otto.data.local.PreferencesHelper
import br.com.telvazo.otto.ui.home.HomeActivity
import br.com.telvazo.otto.ui.home.createHomeIntent
import br.com.telvazo.otto.ui.login.LoginActivity
import br.com.telvazo.otto.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A 401 from a call reaches UserUnauthorizedBus, and the app forgets the session and opens the login screen. */
@RunWith(RobolectricTestRunner::class)
class SessionExpiryTest {

    @Before
    fun setUp() {
        TestBackend.fresh()
    }

    @Test
    fun callsWithAnExpiredSessionBringTheUserToLogin() {
        TestBackend.signIn()
        // The stored cookie stays, but the server no longer knows it, so HomeActivity's first call
        // is refused.
        TestBackend.server.state.sessions.clear()
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(HomeActivity::class.java, app.createHomeIntent()).setup()
        var login: Intent? = null
        idleUntil("login") {
            // Each nextStartedActivity call takes one started intent off the queue, and null ends
            // the sequence, so intents for other screens are used up and skipped.
            generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == LoginActivity::class.java.name }?.also { login = it } != null
        }
        assertTrue(login!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("", PreferencesHelper.getInstance().userId)
        assertEquals("", PreferencesHelper.getInstance().sessionCookie)
        // A later start goes straight to login, without asking getStatus with the dead cookie.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
