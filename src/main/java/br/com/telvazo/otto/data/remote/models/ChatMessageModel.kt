/*
 * Holds one chat message; every field is nullable with a default, so a no-argument constructor
 * exists.
 */
package br.com.telvazo.otto.data.remote.models

import kotlin.jvm.JvmField

data class ChatMessageModel(
    val date: String? = "",
    val sender_name: String? = "",
    val text: String? = "",
    val sender_pic: String? = "",
    val picture: String? = "",
    val video: String? = "",
    @JvmField
    val isAdmin: Boolean? = false,
)
