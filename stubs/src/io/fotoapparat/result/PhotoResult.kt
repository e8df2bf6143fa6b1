// Stand-in for io.fotoapparat.result.PhotoResult (Fotoapparat 2.x): the picture of a takePicture() call;
// there is no camera, so the picture is a generated solid-colour bitmap of the given size.
package io.fotoapparat.result

import android.graphics.Bitmap
import android.graphics.Color

class PhotoResult internal constructor(private val width: Int, private val height: Int) {

    fun toBitmap(): PendingResult<BitmapPhoto> = PendingResult {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(PHOTO_COLOR)
        BitmapPhoto(bitmap, 0)
    }

    private companion object {
        val PHOTO_COLOR = Color.rgb(0x9E, 0xB8, 0xC8)
    }
}
