/*
 * Drives the login screen under Robolectric against a backend reset before each test. The login is
 * two steps on one button: the first click sends only the CPF, and the password field appears once
 * the server accepts it; a second click then sends both. idleUntil pumps the app until each async
 * server answer shows on screen. loginThroughScreen runs the whole happy path and hands back the
 * intent of the next screen, for use by other tests.
 */
package br.com.telvazo.otto.ui.login

import android.content.Intent
import android.view.View
import br.com.telvazo.otto.R
import br.com.telvazo.otto.TestBackend
import br.com.telvazo.otto.data.local.PreferencesHelper
import br.com.telvazo.otto.idleUntil
import br.com.telvazo.otto.ui.splash.SplashActivity
import br.com.telvazo.otto.ui.widget.AppTextInputLayout
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Types the CPF and then the password on the login screen; returns the screen it opens. */
fun loginThroughScreen(cpf: String, password: String): Intent {
    // The helper builds its own activity, so the caller must already have the backend in the state
    // it wants; this first click submits only the CPF.
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<AppTextInputLayout>(R.id.loginUserEt).setText(cpf)
    login.findViewById<View>(R.id.loginSigninBtn).performClick()
    val field = login.findViewById<AppTextInputLayout>(R.id.loginPasswordEt)
    // The password field becomes visible only after the server accepts the CPF, so typing before
    // this would go into a hidden field.
    idleUntil("password field") { field.visibility == View.VISIBLE }
    field.setText(password)
    login.findViewById<View>(R.id.loginSigninBtn).performClick()
    var next: Intent? = null
    // nextStartedActivity removes the intent from the shadow's queue, so it is kept inside the
    // predicate the first time it is non-null; reading it again after the wait would return null.
    idleUntil("next screen") { shadowOf(login).nextStartedActivity?.also { next = it } != null }
    return next!!
}

/** The login screen's checks and server answers (the way to Home is in StartTest). */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private lateinit var login: LoginActivity
    /**
     * The getters look the view up again on each use, so they always follow the activity that
     * setUp built for the current test.
     */
    private val cpf get() = login.findViewById<AppTextInputLayout>(R.id.loginUserEt)
    private val password get() = login.findViewById<AppTextInputLayout>(R.id.loginPasswordEt)

    @Before
    fun setUp() {
        // The reset comes before the activity is built, so every test starts from the same server
        // data and an empty session.
        TestBackend.fresh()
        login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    private fun signInClick() = login.findViewById<View>(R.id.loginSigninBtn).performClick()

    /**
     * The toast is read and then ShadowToast is reset, so a later call waits for a new toast
     * instead of seeing this text again.
     */
    private fun toast(): String? {
        idleUntil("toast") { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast().also { ShadowToast.reset() }
    }

    @Test
    fun cpfFieldIsCheckedBeforeTheServerIsAsked() {
        signInClick()
        assertEquals("Campo obrigatório", cpf.error?.toString())
        cpf.setText("275.384.190-05")
        signInClick()
        assertEquals("CPF inválido", cpf.error?.toString())
        // The invalid CPF must be rejected without asking the server: the looper is drained, the
        // test waits, and it drains again, so a late reply would already have posted a toast
        // before the null check.
        ShadowLooper.idleMainLooper()
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        assertNull(ShadowToast.getTextOfLatestToast())
        assertNotEquals(View.VISIBLE, password.visibility)

        // This CPF passes the local check but is not registered, so the answer comes back as a
        // toast and the field error stays cleared.
        cpf.setText("529.982.247-25")
        signInClick()
        assertEquals("CPF não cadastrado", toast())
        assertNull(cpf.error)
        assertNotEquals(View.VISIBLE, password.visibility)
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndTheRightOneStoresTheSession() {
        cpf.setText("275.384.190-04")
        signInClick()
        idleUntil("password field") { password.visibility == View.VISIBLE }
        signInClick()
        assertEquals("Campo obrigatório", password.error?.toString())

        password.setText("errada")
        signInClick()
        assertEquals("Senha incorreta", toast())
        // A failed login leaves the stored user id empty.
        assertEquals("", PreferencesHelper.getInstance().userId)

        password.setText(TestBackend.PASSWORD)
        signInClick()
        idleUntil("splash") { shadowOf(login).nextStartedActivity?.component?.className == SplashActivity::class.java.name }
        val me = TestBackend.server.state.employee("e-1")!!
        val prefs = PreferencesHelper.getInstance()
        assertEquals("e-1", prefs.userId)
        assertEquals(me.picture, prefs.userPic)
        // The cookie's value after "otto_session=" is the key of the server's sessions map, which
        // must point back to the employee id.
        assertEquals("e-1", TestBackend.server.state.sessions[prefs.sessionCookie.substringAfter("otto_session=")])
        // The push token reaches the server after the login itself, so the test waits for the
        // employee's device to appear.
        idleUntil("push token") { me.device != null }
        assertEquals(FirebaseInstanceId.getInstance().token, me.device!!.token)
    }
}
