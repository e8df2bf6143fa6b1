/*
 * One chat entry with id, date, message, title and read flag.
 */
package br.com.telvazo.otto.data.remote.models

data class ChatResponse(
    val id: String,
    val date: String,
    val message: String,
    val read: Boolean,
    val title: String,
)
