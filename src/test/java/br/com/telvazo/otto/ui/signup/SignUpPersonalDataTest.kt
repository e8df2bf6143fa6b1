/*
 * Drives InputPersonalDataActivity under Robolectric against TestBackend. In the first test, a
 * valid form opened from the sign-up list creates the employee, and once its result is handed back
 * the list checks that row and offers the next one. In the second, one form goes through empty,
 * bad-CPF, mismatched-password and already-registered-CPF submissions.
 */
package br.com.telvazo.otto.ui.signup

import android.app.Activity
import android.view.View
import br.com.telvazo.otto.R
import br.com.telvazo.otto.TestBackend
import br.com.telvazo.otto.idleUntil
import br.com.telvazo.otto.ui.signup.personaldata.InputPersonalDataActivity
import br.com.telvazo.otto.ui.widget.AppTextInputLayout
import kotlinx.android.synthetic.main.activity_input_personal_data.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignUpPersonalDataTest {

    /**
     * Bare digits of valid[1]; the employee the server stores is found by these digits, not by the
     * masked text.
     */
    private val newCpf = "52998224725"

    @Before
    fun setUp() { TestBackend.fresh() }

    /**
     * One value per field, in the order send fills them: name, masked CPF, masked phone, email,
     * CNPJ, password and a matching confirmation.
     */
    private val valid = arrayOf("Ana Lima", "529.982.247-25", "(11) 98765-4321", "ana@example.com", "12345678000195", "segredo1", "segredo1")

    /** Fills the seven fields in order, then clicks next. */
    private fun InputPersonalDataActivity.send(vararg values: String) {
        // Values go by position and a missing one becomes an empty string, so send() with no
        // arguments clears all seven fields.
        arrayOf(signupPersonalDataNameEt, signupPersonalDataCpfEt, signupPersonalDataPhoneEt, signupPersonalDataEmailEt,
            signupPersonalDataCnpjEt, signupPersonalDataPassEt, signupPersonalDataConfirmPassEt)
            .forEachIndexed { i, field -> field.text = values.getOrElse(i) { "" } }
        signupPersonalDataBtn.performClick()
    }

    @Test
    fun personalDataStepCreatesTheEmployeeAndTheDocumentsStepFollows() {
        // Current item 3 puts the third step in progress; rows are zero-based, so that step is row
        // 2.
        val signUp = Robolectric.buildActivity(SignUpActivity::class.java, RuntimeEnvironment.getApplication().createSignUpIntent(3)).setup().get()
        signUp.row(2).performClick()
        val started = shadowOf(signUp).nextStartedActivityForResult
        val form = Robolectric.buildActivity(InputPersonalDataActivity::class.java, started.intent).setup().get()
        form.send(*valid)
        // The form finishes only after the sign-up call answers, so this waits instead of
        // asserting at once.
        idleUntil("signed up") { form.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        val employee = TestBackend.server.state.employeeByCpf(newCpf)!!
        assertEquals("ana@example.com", employee.email)
        assertEquals("segredo1", employee.password)

        shadowOf(signUp).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals(View.VISIBLE, signUp.row(2).findViewById<View>(R.id.signUpStepChecked).visibility)
        assertEquals(View.VISIBLE, signUp.row(3).findViewById<View>(R.id.signUpStepBtn).visibility)
    }

    @Test
    fun firstBadFieldStopsTheCheckAndMismatchOrServerErrorsShow() {
        val form = Robolectric.buildActivity(InputPersonalDataActivity::class.java).setup().get()
        fun AppTextInputLayout.errorText() = error?.toString()

        // With every field empty only the name, the first one checked, gets an error, and the CPF
        // field gets none.
        form.send()
        assertEquals("Campo obrigatório", form.signupPersonalDataNameEt.errorText())
        assertNull(form.signupPersonalDataCpfEt.errorText())

        // A valid name clears its earlier error, and the check stops at the CPF, so the empty
        // phone shows no error.
        form.send("Ana Lima", "111.222.333-44")
        assertNull(form.signupPersonalDataNameEt.errorText())
        assertEquals("CPF inválido", form.signupPersonalDataCpfEt.errorText())
        assertNull(form.signupPersonalDataPhoneEt.errorText())

        form.send(*valid.sliceArray(0..5), "segredo2")
        assertEquals(form.getString(R.string.passwords_dont_match), ShadowToast.getTextOfLatestToast())
        // Running pending main-thread work first means the null below can't come from a request
        // that is still waiting to run.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(TestBackend.server.state.employeeByCpf(newCpf))

        // A CPF already taken: the stand-in's answer shows
        form.send(*valid.clone().also { it[1] = TestBackend.CPF })
        // TestBackend.CPF already has an employee; clone keeps valid unchanged, and the toast
        // carries the server's message.
        idleUntil("server error") { ShadowToast.getTextOfLatestToast() == "CPF já cadastrado" }
        assertFalse(form.isFinishing)
        assertFalse(form.signupPersonalDataBtn.isLoading)
    }
}
