/*
 * Extension that builds an Intent to start ExtractActivity from any Context.
 */
@file:JvmName("ExtractActivityKt")

package br.com.telvazo.otto.ui.extract

import android.content.Context
import android.content.Intent
import org.jetbrains.anko.intentFor

fun Context.createExtractIntent(): Intent {
    return intentFor<ExtractActivity>()
}
