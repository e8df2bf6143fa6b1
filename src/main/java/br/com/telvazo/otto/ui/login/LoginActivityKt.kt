/*
 * Builds an explicit Intent that opens LoginActivity from any Context.
 */
package br.com.telvazo.otto.ui.login

import android.content.Context
import android.content.Intent

fun Context.createLoginIntent() = Intent(this, LoginActivity::class.java)
