package br.com.telvazo.otto.ui.service

import android.content.Context
import android.content.Intent
import br.com.telvazo.otto.data.remote.models.Order
import org.jetbrains.anko.internals.AnkoInternals

/**
 * ServiceActivity must read the extras under "orderKey" and "showCheckInKey". Check-in shows by
 * default.
 */
fun Context.createServiceIntent(order: Order, showCheckIn: Boolean = true): Intent = AnkoInternals.createIntent(
    this, ServiceActivity::class.java, arrayOf("orderKey" to order, "showCheckInKey" to showCheckIn))
