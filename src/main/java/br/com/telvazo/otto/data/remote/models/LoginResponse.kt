/*
 * Login result fields, all nullable and null when omitted at construction.
 */
package br.com.telvazo.otto.data.remote.models

data class LoginResponse(
    val id: String? = null,
    val name: String? = null,
    val picture: String? = null,
    val last_name: String? = null,
    val email: String? = null
)
