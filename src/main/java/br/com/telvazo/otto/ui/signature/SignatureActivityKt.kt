/*
 * Builds the intent that launches SignatureActivity, nesting the caller's bundle under
 * SIGNATURE_EXTRAS, where SignatureViewModel.setData reads it.
 */
@file:JvmName("SignatureActivityKt")

package br.com.telvazo.otto.ui.signature

import android.content.Context
import android.content.Intent
import android.os.Bundle

import org.jetbrains.anko.intentFor

fun Context.createSignatureIntent(extras: Bundle): Intent {
    return intentFor<SignatureActivity>(
            SignatureActivity.SIGNATURE_EXTRAS to extras
    )
}
