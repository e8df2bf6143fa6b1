/*
 * Serializable category; modelServices is its only var, so it alone can be reassigned after
 * construction.
 */
package br.com.telvazo.otto.data.remote.models

import java.io.Serializable

data class Category(
        val icon: String?,
        val id: String?,
        val name: String?,
        val services: List<Service>?,
        var modelServices: List<ServiceItem>?
): Serializable
