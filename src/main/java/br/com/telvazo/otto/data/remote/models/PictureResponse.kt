package br.com.telvazo.otto.data.remote.models

/**
 * Only picture is required in the constructor; video defaults to null.
 */
data class PictureResponse(
    val id: String,
    val video: String? = null,
    val picture: String?
)
