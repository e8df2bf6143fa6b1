/*
 * Maps a PictureResponse to a Pic whose url uses the video before the picture.
 */
@file:JvmName("PictureResponseKt")

package br.com.telvazo.otto.data.remote.models

fun PictureResponse.toModel() = Pic(
    id = id,
    url = video ?: picture,
    video = video
)
