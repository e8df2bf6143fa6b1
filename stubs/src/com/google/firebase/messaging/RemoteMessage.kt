// Stand-in for com.google.firebase.messaging.RemoteMessage: a plain, constructible message with the sender,
// the data payload and an optional notification payload (title, body).
package com.google.firebase.messaging

class RemoteMessage @JvmOverloads constructor(
    val from: String? = null,
    val data: Map<String, String> = emptyMap(),
    val notification: Notification? = null
) {

    class Notification @JvmOverloads constructor(
        val title: String? = null,
        val body: String? = null
    )
}
