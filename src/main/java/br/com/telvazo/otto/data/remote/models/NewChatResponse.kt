/*
 * Holds a single string id that is never null.
 */
package br.com.telvazo.otto.data.remote.models

data class NewChatResponse(
    val id: String
)
