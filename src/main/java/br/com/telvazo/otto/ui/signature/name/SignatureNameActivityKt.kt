/*
 * Builds an intent for SignatureNameActivity that carries the given bundle under signatureExtras,
 * the key the view model reads back.
 */
@file:JvmName("SignatureNameActivityKt")

package br.com.telvazo.otto.ui.signature.name

import android.content.Context
import android.content.Intent
import android.os.Bundle
import org.jetbrains.anko.internals.AnkoInternals

fun Context.createSignatureNameIntent(extras: Bundle): Intent =
    AnkoInternals.createIntent(this, SignatureNameActivity::class.java, arrayOf("signatureExtras" to extras))
