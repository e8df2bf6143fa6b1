/*
 * An integer time with a mutable selection flag that can be toggled in place.
 */
package br.com.telvazo.otto.data.remote.models

data class Hour(
    val time: Int,
    var isSelected: Boolean
)
