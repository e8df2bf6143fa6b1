/*
 * Builds the intent that opens ExtraServiceActivity, with the given bundle nested under one extra
 * key rather than merged.
 */
@file:JvmName("ExtraServiceActivityKt")

package br.com.telvazo.otto.ui.service.extraservice

import android.content.Context
import android.content.Intent
import android.os.Bundle

import org.jetbrains.anko.intentFor

fun Context.createExtraServiceActivityIntent(extras: Bundle): Intent =
        intentFor<ExtraServiceActivity>("ExtraServiceExtrasKey" to extras)
