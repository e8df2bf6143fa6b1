/*
 * Runs a table of addresses through IsEmail.isValid; each assertion's message is the address, so a
 * failure names its input. The accepted forms need a local part, an "@" and a dotted domain whose
 * last label has at least two letters, with no spaces and no leading hyphen in the domain.
 */
package br.com.telvazo.otto.ui.profile

import br.com.telvazo.otto.utils.validations.IsEmail
import org.junit.Assert.assertEquals
import org.junit.Test

class IsEmailTest {

    @Test
    fun isEmailNeedsLocalPartAtAndADottedDomain() {
        mapOf(
            "nome.sobrenome@dominio.com.br" to true, "a+b@x-y.io" to true,
            "joao@" to false, "joao@dominio" to false, "joao@dominio.c" to false, "@dominio.com" to false,
            " joao@dominio.com" to false, "jo ao@dominio.com" to false, "joao@-dominio.com" to false
        ).forEach { (email, valid) -> assertEquals(email, valid, IsEmail.isValid(email)) }
    }
}
