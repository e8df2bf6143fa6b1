/*
 * Holds a problem's id and description as a Serializable value object.
 */
package br.com.telvazo.otto.data.remote.models

import java.io.Serializable

data class Problem(
    val id: String,
    val description: String
) : Serializable
