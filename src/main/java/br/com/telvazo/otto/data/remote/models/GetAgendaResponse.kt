package br.com.telvazo.otto.data.remote.models

import java.io.Serializable

/**
 * Java serialization also needs every OrderDate and Order element to be Serializable.
 */
data class GetAgendaResponse(
    val id: String?,
    val picture: String?,
    val dates: List<OrderDate>?,
    val orders: List<Order>?
): Serializable
