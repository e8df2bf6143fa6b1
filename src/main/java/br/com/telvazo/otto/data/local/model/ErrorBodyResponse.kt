/*
 * Error body with err and message, both nullable.
 */
package br.com.telvazo.otto.data.local.model

data class ErrorBodyResponse(
    val err: String?,
    val message: String?
)
