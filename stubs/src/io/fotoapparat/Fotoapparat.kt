// Stand-in for io.fotoapparat.Fotoapparat (Fotoapparat 2.x): no camera is opened; start/stop only track the
// state and takePicture() gives a generated picture the size of the view (640x480 before layout).
package io.fotoapparat

import android.content.Context
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.view.CameraView

class Fotoapparat @JvmOverloads constructor(
    private val context: Context,
    private val view: CameraView,
    private val cameraConfiguration: CameraConfiguration = CameraConfiguration()
) {

    @Volatile
    private var started = false

    fun start() {
        started = true
    }

    fun stop() {
        started = false
    }

    fun takePicture(): PhotoResult {
        val width = if (view.width > 0) view.width else DEFAULT_WIDTH
        val height = if (view.height > 0) view.height else DEFAULT_HEIGHT
        return PhotoResult(width, height)
    }

    private companion object {
        const val DEFAULT_WIDTH = 640
        const val DEFAULT_HEIGHT = 480
    }
}
