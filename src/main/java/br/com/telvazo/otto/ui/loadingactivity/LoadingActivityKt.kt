/*
 * Adds a Context extension that builds an explicit Intent for LoadingActivity through Anko's
 * helper, with no extras.
 */
@file:JvmName("LoadingActivityKt")

package br.com.telvazo.otto.ui.loadingactivity

import android.content.Context
import android.content.Intent

import org.jetbrains.anko.internals.AnkoInternals

fun Context.createLoadingActivityIntent(): Intent {
	return AnkoInternals.createIntent(this, LoadingActivity::class.java, arrayOf())
}
