/*
 * Builds the intent that opens SignUpActivity, carrying the step number read at startup.
 */
@file:JvmName("SignUpActivityKt")

package br.com.telvazo.otto.ui.signup

import android.content.Context
import android.content.Intent
import org.jetbrains.anko.intentFor

fun Context.createSignUpIntent(currentStep: Int): Intent =
    intentFor<SignUpActivity>("br.com.telvazo.otto.EXTRA_ITEM" to currentStep)
