@file:JvmName("DocumentActivityKt")

package br.com.telvazo.otto.ui.signup.documents

import android.content.Context
import android.content.Intent

import org.jetbrains.anko.intentFor

/**
 * Plain intent for DocumentPhotoActivity with no extras or flags.
 */
fun Context.createDocumentIntent(): Intent = intentFor<DocumentPhotoActivity>()
