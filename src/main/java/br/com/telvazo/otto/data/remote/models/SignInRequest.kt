/*
 * Carries the email and password for sign-in, where the password defaults to null.
 */
package br.com.telvazo.otto.data.remote.models

data class SignInRequest(
    val email: String?,
    val password: String? = null
)
