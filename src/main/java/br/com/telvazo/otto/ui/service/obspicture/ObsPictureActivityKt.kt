/*
 * Builds the intent that opens ObsPictureActivity, nesting the given extras under
 * "obsPictureExtraKey".
 */
@file:JvmName("ObsPictureActivityKt")

package br.com.telvazo.otto.ui.service.obspicture

import android.content.Context
import android.content.Intent
import android.os.Bundle
import org.jetbrains.anko.internals.AnkoInternals

fun Context.createObsActivityIntent(extras: Bundle): Intent = AnkoInternals.createIntent(this, ObsPictureActivity::class.java, arrayOf(
        Pair("obsPictureExtraKey", extras)
))
