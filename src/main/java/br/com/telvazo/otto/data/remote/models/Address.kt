/*
 * Serializable address in which only street and number must be non-null; city, zip, id and the
 * Double coordinates may all be null.
 */
package br.com.telvazo.otto.data.remote.models

import java.io.Serializable

data class Address(
        val city: String?,
        val complement: String?,
        val country: String?,
        val id: String?,
        val lat: Double?,
        val lng: Double?,
        val neighborhood: String?,
        val number: String,
        val state: String?,
        val street: String,
        val zip: String?
) : Serializable
