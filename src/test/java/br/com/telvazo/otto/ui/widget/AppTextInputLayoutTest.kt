/*
 * Inflates the personal-data layout once per test instance, in a context wrapped with AppTheme,
 * and drives its AppTextInputLayout fields directly through validate() with no activity running.
 */
package br.com.telvazo.otto.ui.widget

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import br.com.telvazo.otto.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The checks chosen by app:fieldType, on the sign-up form, which has one field of each type. */
@RunWith(RobolectricTestRunner::class)
class AppTextInputLayoutTest {

    private val form: View = LayoutInflater.from(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
        .inflate(R.layout.activity_input_personal_data, null)

    /** The error validate() shows for the text, null when the field passes. */
    private fun check(id: Int, text: String): String? = form.findViewById<AppTextInputLayout>(id).run {
        setText(text)
        validate()
        // Every check also asserts that isFieldValid agrees with whether an error is shown.
        assertEquals(error == null, isFieldValid)
        error?.toString()
    }

    @Test
    fun eachFieldTypeHasItsCheckAndAllAreRequired() {
        // A field that has not been validated yet reports invalid.
        assertFalse(form.findViewById<AppTextInputLayout>(R.id.signupPersonalDataNameEt).isFieldValid)
        for (id in listOf(R.id.signupPersonalDataNameEt, R.id.signupPersonalDataCpfEt,
                R.id.signupPersonalDataPhoneEt, R.id.signupPersonalDataEmailEt)) {
            // Two spaces count as empty for all four types.
            assertEquals("Campo obrigatório", check(id, "  "))
        }
        assertNull(check(R.id.signupPersonalDataNameEt, "João"))

        assertNull(check(R.id.signupPersonalDataCpfEt, "275.384.190-04"))
        // Same digits with the two check digits swapped.
        assertEquals("CPF inválido", check(R.id.signupPersonalDataCpfEt, "275.384.190-40"))

        // With an area code, a number passes with or without the leading 9; it fails without the
        // area code or with one digit too many.
        assertNull(check(R.id.signupPersonalDataPhoneEt, "(11) 9 8765-4321"))
        assertNull(check(R.id.signupPersonalDataPhoneEt, "(11) 8765-4321"))
        assertEquals("Telefone inválido", check(R.id.signupPersonalDataPhoneEt, "8765-4321"))
        assertEquals("Telefone inválido", check(R.id.signupPersonalDataPhoneEt, "(11) 9 8765-43210"))

        assertEquals("E-mail inválido", check(R.id.signupPersonalDataEmailEt, "joao@"))
        // A later pass clears the error shown before.
        assertNull(check(R.id.signupPersonalDataEmailEt, " joao@example.com "))
    }
}
