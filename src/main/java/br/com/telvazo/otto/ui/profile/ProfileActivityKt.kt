/*
 * Builds an explicit Intent that opens ProfileActivity with no extras.
 */
package br.com.telvazo.otto.ui.profile

import android.content.Context
import android.content.Intent
import org.jetbrains.anko.internals.AnkoInternals

fun Context.createProfileIntent(): Intent =
    AnkoInternals.createIntent(this, ProfileActivity::class.java, emptyArray())
