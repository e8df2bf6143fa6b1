/*
 * Builds the intent that opens ChatActivity with the employee id that ChatViewModel.getData reads.
 */
package br.com.telvazo.otto.ui.chat

import android.content.Context
import android.content.Intent

import org.jetbrains.anko.internals.AnkoInternals

fun Context.createChatActivityIntent(employeeId: String?): Intent {
    return AnkoInternals.createIntent(this, ChatActivity::class.java, arrayOf("employeeIdExtraKey" to employeeId))
}
