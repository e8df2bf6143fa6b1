package br.com.telvazo.otto.data.remote.models

/**
 * id and picture are required in the constructor; video defaults to null.
 */
data class PictureResponse(
    val id: String,
    val video: String? = null,
    val picture: String?
)
