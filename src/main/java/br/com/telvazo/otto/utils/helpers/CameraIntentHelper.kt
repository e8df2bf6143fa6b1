package br.com.telvazo.otto.utils.helpers

import android.webkit.MimeTypeMap

/**
 * Media file helpers for the camera and gallery flows.
 */
object CameraIntentHelper {

    private val VIDEO_EXTENSIONS = setOf("mp4", "m4v", "3gp", "3gpp", "3g2", "webm", "mkv", "mov", "avi", "mpeg", "mpg", "ts", "wmv", "flv")

    /**
     * True when the file name's extension is a video one (mp4, 3gp, webm, mkv...), case ignored.
     * A path without extension is not a video.
     */
    @JvmStatic
    fun isVideoFile(path: String): Boolean {
        val extension = path.substringAfterLast('/').substringAfterLast('.', "").lowercase()
        if (extension.isEmpty()) return false
        if (extension in VIDEO_EXTENSIONS) return true
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)?.startsWith("video/") == true
    }
}
