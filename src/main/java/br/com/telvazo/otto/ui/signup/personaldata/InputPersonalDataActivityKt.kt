/*
 * Builds an Intent that opens InputPersonalDataActivity from any Context.
 */
@file:JvmName("InputPersonalDataActivityKt")

package br.com.telvazo.otto.ui.signup.personaldata

import android.content.Context
import android.content.Intent
import org.jetbrains.anko.intentFor

fun Context.createInputPersonalDataIntent(): Intent = intentFor<InputPersonalDataActivity>()
