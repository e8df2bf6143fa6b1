/*
 * Gives any Context a one-call Intent for ForgotPasswordActivity, built by Anko's intentFor with
 * no extras.
 */
@file:JvmName("ForgotPasswordActivityKt")

package br.com.telvazo.otto.ui.forgotpassword

import android.content.Context
import android.content.Intent
import org.jetbrains.anko.intentFor

fun Context.createForgotPasswordIntent(): Intent = intentFor<ForgotPasswordActivity>()
