/*
 * Builds a plain Intent that opens DocumentPhotoActivity, with no extras or flags.
 */
@file:JvmName("DocumentPhotoActivityKt")

package br.com.telvazo.otto.ui.signup.documents

import android.content.Context
import android.content.Intent

import org.jetbrains.anko.intentFor

fun Context.createDocumentPhotoActivityIntent(): Intent = intentFor<DocumentPhotoActivity>()
