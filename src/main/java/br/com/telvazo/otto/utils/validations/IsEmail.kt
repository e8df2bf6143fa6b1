package br.com.telvazo.otto.utils.validations

/**
 * E-mail address check.
 */
object IsEmail {

    // Local part, "@", then a domain with at least one dot and a 2+ letter top level.
    private val EMAIL_REGEX =
        Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?(?:\\.[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?)*\\.[A-Za-z]{2,}$")

    /**
     * True for an address such as "nome.sobrenome@dominio.com.br"; surrounding spaces make it
     * invalid.
     */
    @JvmStatic
    fun isValid(email: String): Boolean = EMAIL_REGEX.matches(email)
}
