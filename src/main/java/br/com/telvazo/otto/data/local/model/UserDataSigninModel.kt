/*
 * Holds a sign-in email and password, both optional and null by default.
 */
package br.com.telvazo.otto.data.local.model

data class UserDataSigninModel(
    val email: String? = null,
    val password: String? = null
)
