@file:JvmName("NotificationsActivityKt")

package br.com.telvazo.otto.ui.notifications

import android.content.Context
import android.content.Intent
import org.jetbrains.anko.intentFor

/**
 * Intent
 */

fun Context.createNotificationsIntent(): Intent = intentFor<NotificationsActivity>()
