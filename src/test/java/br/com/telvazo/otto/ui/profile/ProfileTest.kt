/*
 * Tests the profile screen for the signed-in employee: loading the data, edit mode switched by
 * menu items, the phone mask, saving to the backend, and load errors offered again through the
 * snackbar's action. It also checks that cancel restores the loaded values and that an invalid
 * e-mail is stopped before anything is sent. Snackbars are read as the coordinator layout's last
 * child, and results are checked both on screen and in the server's stored employee.
 */
package br.com.telvazo.otto.ui.profile

import android.view.View
import android.widget.TextView
import br.com.telvazo.otto.*
import br.com.telvazo.otto.data.local.PreferencesHelper
import kotlinx.android.synthetic.main.activity_profile.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /**
     * Reads e-1 from the live backend on each use, so checks after a save see what the server
     * stored.
     */
    private val employee get() = TestBackend.server.state.employee("e-1")!!

    @Before
    fun setUp() {
        TestBackend.fresh()
        TestBackend.signIn()
    }

    private fun start() = Robolectric.buildActivity(ProfileActivity::class.java,
        RuntimeEnvironment.getApplication().createProfileIntent()).setup().get()

    /** The newest snackbar: the coordinator's last child. */
    private fun snack(profile: ProfileActivity): View = profile.coordinatorLayout.run { getChildAt(childCount - 1) }

    /**
     * When the last child is not a snackbar, findViewById finds no snackbar_text and this returns
     * null.
     */
    private fun snackText(profile: ProfileActivity) = snack(profile).findViewById<TextView>(R.id.snackbar_text)?.text?.toString()

    @Test
    fun loadsTheEmployeeAndSavesEditedEmailAndMaskedPhone() {
        val profile = start()
        // The fields fill after an async load, so the test waits for the name before it checks the
        // rest.
        idleUntil("employee") { profile.nameEt.text.toString() == "João Pereira" }
        assertEquals("joao.pereira@example.com", profile.emailEt.text.toString())
        assertEquals("(11) 9 8765-4321", profile.phoneEt.text.toString())
        assertEquals(4.8f, profile.reputationRb.rating, 0.01f)
        assertFalse(profile.emailEt.isEnabled)

        shadowOf(profile).clickMenuItem(R.id.editAc)
        assertTrue(profile.emailEt.isEnabled && profile.phoneEt.isEnabled)
        assertEquals(View.VISIBLE, profile.saveChangesBtn.visibility)
        profile.emailEt.setText("joao@novo.com.br")
        // Raw digits are masked as they are typed, so 11912345678 becomes "(11) 9 1234-5678", and
        // the server stores the masked text.
        profile.phoneEt.setText("11912345678")
        assertEquals("(11) 9 1234-5678", profile.phoneEt.text.toString())
        profile.saveChangesBtn.performClick()
        idleUntil("saved") { snackText(profile) == "Dados atualizados" }
        assertEquals("joao@novo.com.br", employee.email)
        assertEquals("(11) 9 1234-5678", employee.phone)
    }

    @Test
    fun loadErrorRetriesCancelRestoresAndAnInvalidEmailSendsNothing() {
        val cookie = PreferencesHelper.getInstance().sessionCookie
        // Removing the cookie makes the first load fail; it is put back before the snackbar's
        // retry, so the retry loads the employee.
        PreferencesHelper.getInstance().sessionCookie = null
        val profile = start()
        idleUntil("load error") { snackText(profile)?.startsWith("Sessão expirada") == true }
        PreferencesHelper.getInstance().sessionCookie = cookie
        snack(profile).findViewById<View>(R.id.snackbar_action).performClick()
        idleUntil("employee") { profile.emailEt.text.toString() == "joao.pereira@example.com" }

        shadowOf(profile).clickMenuItem(R.id.editAc)
        profile.emailEt.setText("outro@example.com")
        // Cancel puts back the last loaded e-mail and locks the fields again.
        shadowOf(profile).clickMenuItem(R.id.cancelAc)
        assertEquals("joao.pereira@example.com", profile.emailEt.text.toString())
        assertFalse(profile.emailEt.isEnabled)

        shadowOf(profile).clickMenuItem(R.id.editAc)
        profile.emailEt.setText("joao@dominio.c") // the server would take it
        // The client check rejects a last domain label of one letter and reports it in a snackbar.
        profile.saveChangesBtn.performClick()
        idleUntil("invalid e-mail") { snackText(profile) == "E-mail inválido" }
        // After a short wait the server still holds the old e-mail, showing that no save request
        // went out.
        Thread.sleep(300)
        assertEquals("joao.pereira@example.com", employee.email)
    }
}
