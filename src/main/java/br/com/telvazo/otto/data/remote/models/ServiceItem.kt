/*
 * Pairs an item id and name with a mutable quantity, a total and an optional Service.
 */
package br.com.telvazo.otto.data.remote.models

import java.io.Serializable

data class ServiceItem(
    val id: String,
    val name: String?,
    var quantity: Int = 0,
    val total: Int?,
    val service: Service?
) : Serializable
