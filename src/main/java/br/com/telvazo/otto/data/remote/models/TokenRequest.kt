/*
 * Holds a user_id and token pair, with no checks on either string.
 */
package br.com.telvazo.otto.data.remote.models

data class TokenRequest(
    val user_id: String,
    val token: String
)
