/*
 * Walks the password-reset flow opened by the login screen's link, in which each step is a
 * fragment swapped into forgotPassContainer. step waits until the container holds the wanted
 * fragment type and returns its view; the View extensions type into input layouts, enter the four
 * code digits and press continue. Issued codes are read from the backend state, keyed by code with
 * the employee id as value, so a test can type either the real code or a wrong one. The tests
 * cover a full reset followed by login, each step's error, resending, a recreate mid-flow and the
 * up button.
 */
package br.com.telvazo.otto.ui.forgotpassword

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import br.com.telvazo.otto.R
import br.com.telvazo.otto.TestBackend
import br.com.telvazo.otto.idleUntil
import br.com.telvazo.otto.ui.forgotpassword.steps.CpfFragment
import br.com.telvazo.otto.ui.forgotpassword.steps.TypePasswordFragment
import br.com.telvazo.otto.ui.forgotpassword.steps.ValidationCodeFragment
import br.com.telvazo.otto.ui.home.HomeActivity
import br.com.telvazo.otto.ui.login.LoginActivity
import br.com.telvazo.otto.ui.login.loginThroughScreen
import br.com.telvazo.otto.ui.splash.SplashActivity
import br.com.telvazo.otto.ui.widget.AppTextInputLayout
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** CPF -> masked e-mail -> code -> new password -> Home, from the login screen's link. */
@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest {

    /**
     * The controller is kept rather than the activity so that a test can recreate it, and screen
     * always reads the current instance through it.
     */
    private lateinit var controller: ActivityController<ForgotPasswordActivity>
    private val screen get() = controller.get()
    /**
     * Maps each issued code to the id of the employee it was sent for.
     */
    private val codes get() = TestBackend.server.state.passwordCodes

    @Before
    fun setUp() {
        TestBackend.fresh()
        // The reset screen is built from the intent the login link starts, so that link's target
        // is covered too.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.loginForgotPassBtn).performClick()
        controller = Robolectric.buildActivity(ForgotPasswordActivity::class.java, shadowOf(login).nextStartedActivity).setup()
        // setUp ends on the CPF step, so every test starts from there.
        step<CpfFragment>()
    }

    /**
     * reified lets the is-check use the fragment type; the !! reads then require the fragment and
     * its view to exist once the wait ends.
     */
    private inline fun <reified F> step(): View {
        idleUntil(F::class.java.simpleName) {
            screen.supportFragmentManager.findFragmentById(R.id.forgotPassContainer) is F
        }
        return screen.supportFragmentManager.findFragmentById(R.id.forgotPassContainer)!!.view!!
    }

    private fun View.type(id: Int, text: String) = findViewById<AppTextInputLayout>(id).setText(text)

    /**
     * Each digit goes to its own field by index, so the code needs at least four characters or
     * substring throws.
     */
    private fun View.typeCode(code: String) =
        listOf(R.id.number1Et, R.id.number2Et, R.id.number3Et, R.id.number4Et)
            .forEachIndexed { i, id ->
                findViewById<EditText>(id).setText(code.substring(i, i + 1))
                // A person takes a moment per digit: the focus moves on (200 ms debounce).
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            }

    private fun View.next() = findViewById<View>(R.id.continueBtn).performClick()

    /**
     * first throws if no code was issued for e-1, so calling this before the CPF step fails the
     * test.
     */
    private fun codeOfE1() = codes.entries.first { it.value == "e-1" }.key

    @Test
    fun resetByCodeOpensHomeAndTheNewPasswordLogsIn() {
        step<CpfFragment>().apply { type(R.id.cpfEt, "275.384.190-04"); next() }
        step<ValidationCodeFragment>().apply {
            // The e-mail label fills in after loading, so it is awaited before the masked address
            // is compared.
            idleUntil("e-mail") { findViewById<TextView>(R.id.emailTv).text.isNotEmpty() }
            assertEquals("jo*****@example.com", findViewById<TextView>(R.id.emailTv).text.toString())
            typeCode(codeOfE1())
            next()
        }
        step<TypePasswordFragment>().apply {
            type(R.id.passwordEt, "nova5678")
            type(R.id.confirmPasswordEt, "nova5678")
            next()
        }
        var home: android.content.Intent? = null
        // Reading nextStartedActivity consumes it, so the also keeps the intent found by the wait
        // for the assertions that follow.
        idleUntil("home") { shadowOf(screen).nextStartedActivity?.also { home = it } != null }
        assertEquals(HomeActivity::class.java.name, home!!.component!!.className)
        assertEquals("Senha alterada com sucesso", ShadowToast.getTextOfLatestToast())

        // Logging in with the new password shows the reset reached the backend.
        assertEquals(SplashActivity::class.java.name, loginThroughScreen(TestBackend.CPF, "nova5678").component!!.className)
    }

    @Test
    fun eachStepShowsItsErrorAndResendStartsTheCountdown() {
        step<CpfFragment>().apply {
            // A CPF differing only in its last digit is rejected before any code is issued, as the
            // empty codes map shows.
            type(R.id.cpfEt, "275.384.190-05")
            next()
            assertEquals("CPF Inválido", findViewById<AppTextInputLayout>(R.id.cpfEt).error?.toString())
            assertTrue(codes.isEmpty())
            type(R.id.cpfEt, "275.384.190-04")
            next()
        }
        step<ValidationCodeFragment>().apply {
            val first = codeOfE1()
            // Types whichever of the two codes differs from the issued one, so the entry is wrong
            // in every case.
            typeCode(if (first == "1111") "2222" else "1111")
            next()
            idleUntil("wrong code") { ShadowToast.getTextOfLatestToast() == "Código inválido" }

            val resend = findViewById<TextView>(R.id.resendCodeTv)
            resend.performClick()
            idleUntil("countdown") { resend.text.toString() == "Reenviar código em 30 segundos" }
            assertFalse(resend.isClickable)
            // Resending replaces the code: the old one is gone from the map, and the new one is
            // typed next.
            assertFalse(first in codes)
            typeCode(codeOfE1())
            next()
        }
        step<TypePasswordFragment>().apply {
            type(R.id.passwordEt, "nova5678")
            type(R.id.confirmPasswordEt, "nova5679")
            next()
            assertEquals("As senhas não conferem", findViewById<AppTextInputLayout>(R.id.confirmPasswordEt).error?.toString())
        }
        // After the mismatch the stored password is still the seeded one.
        assertEquals("otto1234", TestBackend.server.state.employee("e-1")!!.password)
    }

    @Test
    fun aRotationOnTheCodeStepStartsAgainFromTheCpf() {
        step<CpfFragment>().apply { type(R.id.cpfEt, "275.384.190-04"); next() }
        step<ValidationCodeFragment>()
        // recreate rebuilds the activity as a rotation would; the flow restarts at the CPF step
        // and can still reach the code step.
        controller.recreate()
        step<CpfFragment>().apply { type(R.id.cpfEt, "275.384.190-04"); next() }
        step<ValidationCodeFragment>()
    }

    @Test
    fun upFromTheCpfStepReturnsToLogin() {
        // android.R.id.home is the menu id of the up button.
        shadowOf(screen).clickMenuItem(android.R.id.home)
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }
}
