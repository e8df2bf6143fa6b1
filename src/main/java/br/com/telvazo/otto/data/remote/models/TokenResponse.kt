/*
 * The same user_id and token pair as TokenRequest, plus an id string.
 */
package br.com.telvazo.otto.data.remote.models

data class TokenResponse(
    val id: String,
    val user_id: String,
    val token: String
)
