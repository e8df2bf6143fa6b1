/*
 * Nullable blocked and order date bounds as strings; Serializable for Java serialization.
 */
package br.com.telvazo.otto.data.remote.models

import java.io.Serializable

data class Date(
    val blocked_from: String?,
    val blocked_to: String?,
    val order_from: String?,
    val order_to: String?,
) : Serializable
