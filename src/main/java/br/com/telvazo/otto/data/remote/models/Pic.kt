/*
 * Picture or video item, which starts as loaded and without error.
 */
package br.com.telvazo.otto.data.remote.models

data class Pic(
    var id: String,
    var url: String?,
    var loaded: Boolean = true,
    var error: Boolean = false,
    var video: String? = null
)
