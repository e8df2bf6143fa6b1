/*
 * Drives the change-password screen under Robolectric against a freshly reset, signed-in
 * TestBackend, with fill entering text into the three input layouts and pressing continue. One
 * test follows a valid change to the confirmation dialog, checks that Home is started, and then
 * logs in with the new password through the login screen. The other walks the required-field
 * errors from left to right, then checks the mismatch toast and that the stored password stays as
 * it was.
 */
package br.com.telvazo.otto.ui.changepassword

import android.view.View
import br.com.telvazo.otto.R
import br.com.telvazo.otto.TestBackend
import br.com.telvazo.otto.idleUntil
import br.com.telvazo.otto.ui.home.HomeActivity
import br.com.telvazo.otto.ui.login.loginThroughScreen
import br.com.telvazo.otto.ui.splash.SplashActivity
import br.com.telvazo.otto.ui.widget.AppTextInputLayout
import br.com.telvazo.otto.utils.OttoBaseDialog
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Current, new and repeated password -> updatePassword -> dialog -> Home. */
@RunWith(RobolectricTestRunner::class)
class ChangePasswordTest {

    /**
     * A new instance is built in setUp for each test, after the backend is prepared, so field text
     * and errors never carry over between tests.
     */
    private lateinit var screen: ChangePasswordActivity

    @Before
    fun setUp() {
        TestBackend.fresh()
        TestBackend.signIn()
        // The activity is created only after signIn, so it opens as a signed-in user; setup()
        // takes it through create, start and resume.
        screen = Robolectric.buildActivity(ChangePasswordActivity::class.java,
            RuntimeEnvironment.getApplication().createChangePasswordIntent()).setup().get()
    }

    private fun field(id: Int) = screen.findViewById<AppTextInputLayout>(id)

    /**
     * Every call sets all three fields before a single click, replacing earlier text, so an empty
     * string leaves that field blank for validation.
     */
    private fun fill(current: String, new: String, confirm: String) {
        field(R.id.currentPasswordIl).setText(current)
        field(R.id.newPasswordIl).setText(new)
        field(R.id.confirmPasswordIl).setText(confirm)
        screen.findViewById<View>(R.id.continueBtn).performClick()
    }

    @Test
    fun newPasswordIsSavedAndTheDialogLeadsHome() {
        // The new password and its confirmation are identical, and the current one is the
        // backend's known password, so every check passes.
        fill(TestBackend.PASSWORD, "nova5678", "nova5678")
        // The cast plus isShowing makes sure the wait ends on the success dialog, not on some
        // other dialog.
        idleUntil("dialog") { (ShadowDialog.getLatestDialog() as? OttoBaseDialog)?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogConfirmBtn).performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // Reaching Splash through the login screen with the new password shows the backend stored
        // it, not just that a dialog appeared.
        assertEquals(SplashActivity::class.java.name, loginThroughScreen(TestBackend.CPF, "nova5678").component!!.className)
    }

    @Test
    fun eachFieldIsRequiredAndTheNewOnesMustMatch() {
        val required = "Campo obrigatório"
        fill("", "", "")
        assertEquals(required, field(R.id.currentPasswordIl).error?.toString())
        // An empty form raises the general failure toast as well as the field error.
        assertEquals("Não foi possível alterar a senha", ShadowToast.getTextOfLatestToast())
        // Each later call fills the fields before the one under test, so the required error moves
        // on to the next field.
        fill("x", "", "")
        assertEquals(required, field(R.id.newPasswordIl).error?.toString())
        fill("x", "y", "")
        assertEquals(required, field(R.id.confirmPasswordIl).error?.toString())

        fill(TestBackend.PASSWORD, "nova5678", "nova5679")
        assertEquals("As senhas não coincidem", ShadowToast.getTextOfLatestToast())
        // The sleep and idle let any delayed work post and run, so the null dialog below is not
        // just an early read.
        Thread.sleep(300)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(null, ShadowDialog.getLatestDialog())
        // The mismatch never changed the stored password on the server.
        assertEquals(TestBackend.PASSWORD, TestBackend.server.state.employee("e-1")!!.password)
    }
}
