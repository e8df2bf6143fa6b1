// Stand-in for io.fotoapparat.result.BitmapPhoto (Fotoapparat 2.x): a taken picture as a Bitmap and the
// rotation it needs.
package io.fotoapparat.result

import android.graphics.Bitmap

data class BitmapPhoto(
    val bitmap: Bitmap,
    val rotationDegrees: Int
)
