/*
 * Serializable picture reference by id, url or local file, all optional.
 */
package br.com.telvazo.otto.data.remote.models

import java.io.File
import java.io.Serializable

data class Picture(
    val id: String? = null,
    val url: String? = null,
    val file: File? = null) : Serializable
