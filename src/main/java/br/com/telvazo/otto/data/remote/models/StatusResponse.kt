/*
 * Holds a nullable step number plus nullable order and request objects.
 */
package br.com.telvazo.otto.data.remote.models

class StatusResponse(
    val step: Int?,
    val order: Order?,
    val request: OrderSolicitation?
)
