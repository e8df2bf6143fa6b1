/*
 * Pairs an integer total with an optional list of Order values.
 */
package br.com.telvazo.otto.data.remote.models

data class GetMoneyResponse(
    val total: Int,
    val orders: List<Order>?
)
