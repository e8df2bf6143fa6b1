/*
 * Pairs an order id with the list of extra services to add.
 */
package br.com.telvazo.otto.data.remote.models

data class AddAditionalRequest(
        val order_id: String,
        val services: List<ExtraService>
)
