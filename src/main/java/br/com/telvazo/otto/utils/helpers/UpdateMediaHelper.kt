package br.com.telvazo.otto.utils.helpers

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import br.com.telvazo.otto.utils.extensions.bitmapToFile
import java.io.File

/**
 * Gets a picture (or a video) for an activity, from the camera or from the gallery. The activity
 * forwards onActivityResult and onRequestPermissionsResult here and receives the result as a
 * file of the app's cache through listener.
 *
 * @param imagesOnly the gallery offers pictures only.
 * @param videosOnly the camera records a video and the gallery offers videos only.
 * With both false the camera takes a picture and the gallery offers pictures and videos.
 */
class UpdateMediaHelper(
    private val activity: Activity,
    private val listener: OnRequestReady,
    private val imagesOnly: Boolean,
    private val videosOnly: Boolean = false
) {

    interface OnRequestReady {
        fun onMediaReady(file: File?, fromCamera: Boolean, isImage: Boolean)

        fun onMediaFailed(code: Int, msg: String)
    }

    companion object {
        const val CAMERA_REQUEST_CODE = 0x1C1
        const val GALLERY_REQUEST_CODE = 0x1C2
        const val CAMERA_PERMISSION_REQUEST_CODE = 0x1C4

        const val ERROR_PERMISSION_DENIED = 1
        const val ERROR_FILE = 2
    }

    /** Opens the camera app, asking for the camera permission first when it is missing. */
    fun takePhotoCamera() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
        } else {
            openCamera()
        }
    }

    fun takePhotoMedia() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
            .setType(if (imagesOnly) "image/*" else if (videosOnly) "video/*" else "*/*")
        if (!imagesOnly && !videosOnly) intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
        activity.startActivityForResult(intent, GALLERY_REQUEST_CODE)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != CAMERA_PERMISSION_REQUEST_CODE) return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) openCamera()
        else listener.onMediaFailed(ERROR_PERMISSION_DENIED, "Permissão da câmera negada")
    }

    /**
     * The camera hands back its picture as a bitmap (or a recorded video's uri), the gallery the
     * chosen content's uri; both become a cache file. Cancelled requests are ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK || (requestCode != CAMERA_REQUEST_CODE && requestCode != GALLERY_REQUEST_CODE)) return
        val bitmap = data?.extras?.get("data") as? Bitmap
        val file = bitmap?.let { activity.bitmapToFile(it, "photo_" + System.nanoTime()) }
            ?: data?.data?.let { FileChooserHelper.copyToCacheFile(activity, it) }
        if (file == null) listener.onMediaFailed(ERROR_FILE, "Não foi possível ler o arquivo")
        else listener.onMediaReady(file, requestCode == CAMERA_REQUEST_CODE, !CameraIntentHelper.isVideoFile(file.path))
    }

    private fun openCamera() {
        activity.startActivityForResult(Intent(if (videosOnly) MediaStore.ACTION_VIDEO_CAPTURE else MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST_CODE)
    }
}
