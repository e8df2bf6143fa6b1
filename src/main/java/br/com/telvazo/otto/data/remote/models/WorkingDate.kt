/*
 * Holds begin and end as plain strings, with no format or ordering enforced.
 */
package br.com.telvazo.otto.data.remote.models

data class WorkingDate(
    val begin: String,
    val end: String
)
