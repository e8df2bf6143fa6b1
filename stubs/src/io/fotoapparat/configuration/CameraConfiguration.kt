// Stand-in for io.fotoapparat.configuration.CameraConfiguration (Fotoapparat 2.x): the JPEG quality only.
package io.fotoapparat.configuration

import io.fotoapparat.selector.QualitySelector
import io.fotoapparat.selector.manualJpegQuality

data class CameraConfiguration(
    val jpegQuality: QualitySelector = manualJpegQuality(90)
)
