/*
 * Builds an Intent for `SimpleListActivity` with the optional extra under the `EXTRA_URL` key. A
 * null extra is still added as a pair.
 */
@file:JvmName("SimpleListActivityKt")

package br.com.telvazo.otto.ui.simplelist

import android.content.Context
import android.content.Intent
import org.jetbrains.anko.internals.AnkoInternals

fun Context.createSimpleListIntent(extra: String? = null): Intent
        = AnkoInternals.createIntent(this, SimpleListActivity::class.java, arrayOf<Pair<String, Any?>>(Pair("br.com.telvazo.otto.EXTRA_URL", extra)))
