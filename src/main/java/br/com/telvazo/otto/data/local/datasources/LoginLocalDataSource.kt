/*
 * Writes a bitmap as a JPEG at quality 50 named doc_<index>.jpg, in the given directory or the
 * public Pictures directory, and emits the file or any thrown exception through a Single when
 * subscribed.
 */
package br.com.telvazo.otto.data.local.datasources

import android.graphics.Bitmap
import android.os.Environment
import android.util.Log
import io.reactivex.Single
import java.io.File
import java.io.FileOutputStream

object LoginLocalDataSource {

    fun savePicture(photo: Bitmap, index: String, path: File? = null): Single<File> {
        return Single.create<File> {
            try {
                @Suppress("BlockingMethodInNonBlockingContext")
                val dir: File = path?.absoluteFile ?: Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absoluteFile
                if (!dir.exists()) {
                    dir.mkdirs()
                }

                // File(parent, child) joins the two parts, so index "3" gives <dir>/doc_3.jpg, and
                // reusing an index overwrites that file.
                val file = File(dir, "/doc_$index.jpg")

                Log.d("File", file.absolutePath)

                FileOutputStream(file).use { fOut ->
                    photo.compress(Bitmap.CompressFormat.JPEG, 50, fOut)
                    fOut.flush()
                }

                it.onSuccess(file)
            } catch (e: Exception) {
                it.onError(e)

            }
        }
    }

}
