/*
 * Notification channel id, also used as a log tag by FirebaseMessagingService.
 */
package br.com.telvazo.otto.data.remote.firebase

const val CHANNEL = "IMCHANNEL"
