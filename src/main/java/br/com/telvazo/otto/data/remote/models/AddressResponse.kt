/*
 * Serializable address where every field is nullable, unlike Address, and lat/lng are Float rather
 * than Double.
 */
package br.com.telvazo.otto.data.remote.models

import java.io.Serializable

data class AddressResponse(
    val id: String?,
    val zip: String?,
    val street: String?,
    val number: String?,
    val neighborhood: String?,
    val complement: String?,
    val city: String?,
    val state: String?,
    val country: String?,
    val lat: Float?,
    val lng: Float?
):Serializable
