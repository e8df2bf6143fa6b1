/*
 * Builds Intents that open OrderSolicitationActivity, with or without the solicitation stored
 * under the "ORDER_ID_KEY" extra.
 */
package br.com.telvazo.otto.ui.new_order_request

import android.content.Context
import android.content.Intent

import java.io.Serializable

import org.jetbrains.anko.intentFor

fun Context.createOrderSolicitationIntentFromActivity(
    solicitation: Serializable
) = intentFor<OrderSolicitationActivity>("ORDER_ID_KEY" to solicitation)

fun Context.createOrderSolicitationWithErrorIntent(
) = intentFor<OrderSolicitationActivity>().apply {
    // FLAG_ACTIVITY_NEW_TASK lets a non-activity Context, such as a service, start the activity.
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}

fun Context.createOrderSolicitationIntentFromService(
    solicitation: Serializable
) = intentFor<OrderSolicitationActivity>("ORDER_ID_KEY" to solicitation).apply {
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
