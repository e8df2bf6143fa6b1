package br.com.telvazo.otto.utils.helpers

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File

/**
 * Gets a picture (or a video) for an activity, from the camera or from the gallery.
 *
 * The activity forwards onActivityResult (and onRequestPermissionsResult, for the camera
 * permission) here, and receives the result as a file of the app's cache through listener.
 *
 * @param imagesOnly the gallery offers and accepts pictures only.
 * @param videosOnly the camera records a video and the gallery offers and accepts videos only.
 * With both false the camera takes a picture and the gallery offers pictures and videos.
 *
 * The camera writes into the app's cache through a FileProvider whose authority is
 * "<package name>.fileprovider" (declared in the manifest, with a cache-path "camera/").
 */
class UpdateMediaHelper(
    private val activity: Activity,
    private val listener: OnRequestReady,
    private val imagesOnly: Boolean,
    private val videosOnly: Boolean = false
) {

    interface OnRequestReady {
        /**
         * file is in the app's cache; fromCamera tells its source, isImage whether it is a
         * picture (else a video).
         */
        fun onMediaReady(file: File?, fromCamera: Boolean, isImage: Boolean)

        fun onMediaFailed(code: Int, msg: String)
    }

    companion object {
        const val CAMERA_REQUEST_CODE = 0x1C1
        const val GALLERY_REQUEST_CODE = 0x1C2
        const val CAMERA_PERMISSION_REQUEST_CODE = 0x1C4

        const val ERROR_PERMISSION_DENIED = 1
        const val ERROR_NO_APP = 2
        const val ERROR_FILE = 3
        const val ERROR_UNSUPPORTED_FORMAT = 4

        private const val CAMERA_DIR = "camera"
        private const val FILE_PROVIDER_SUFFIX = ".fileprovider"
    }

    /** File the camera was asked to write; kept to read it back in onActivityResult. */
    private var cameraFile: File? = null

    init {
        require(!(imagesOnly && videosOnly)) { "imagesOnly and videosOnly can't both be true" }
    }

    /**
     * Opens the camera app, asking for the camera permission first when it is missing (the
     * camera opens once onRequestPermissionsResult reports it granted).
     */
    fun takePhotoCamera() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST_CODE)
            return
        }
        openCamera()
    }

    /**
     * Opens the gallery / file picker for the accepted media types.
     */
    fun takePhotoMedia() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            when {
                imagesOnly -> type = "image/*"
                videosOnly -> type = "video/*"
                else -> {
                    type = "*/*"
                    putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
                }
            }
        }
        try {
            activity.startActivityForResult(intent, GALLERY_REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            // No document picker: the gallery app's pick action.
            val pickUri = if (videosOnly) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            try {
                activity.startActivityForResult(Intent(Intent.ACTION_PICK, pickUri), GALLERY_REQUEST_CODE)
            } catch (e: ActivityNotFoundException) {
                listener.onMediaFailed(ERROR_NO_APP, "Nenhum aplicativo de galeria disponível")
            }
        }
    }

    /**
     * Opens the camera once its permission is granted; a refusal is reported as onMediaFailed.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != CAMERA_PERMISSION_REQUEST_CODE) return

        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            openCamera()
        } else {
            listener.onMediaFailed(ERROR_PERMISSION_DENIED, "Permissão da câmera negada")
        }
    }

    /**
     * Handles the camera's and the gallery's results; other request codes and cancelled
     * requests are ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            CAMERA_REQUEST_CODE -> onCameraResult(resultCode)
            GALLERY_REQUEST_CODE -> if (resultCode == Activity.RESULT_OK) onGalleryResult(data)
        }
    }

    private fun openCamera() {
        val file = try {
            val dir = File(activity.cacheDir, CAMERA_DIR).apply { mkdirs() }
            File.createTempFile(if (videosOnly) "video_" else "photo_", if (videosOnly) ".mp4" else ".jpg", dir)
        } catch (e: Exception) {
            listener.onMediaFailed(ERROR_FILE, "Não foi possível criar o arquivo da câmera")
            return
        }

        val uri = try {
            FileProvider.getUriForFile(activity, activity.packageName + FILE_PROVIDER_SUFFIX, file)
        } catch (e: IllegalArgumentException) {
            file.delete()
            listener.onMediaFailed(ERROR_FILE, "Não foi possível preparar o arquivo da câmera")
            return
        }

        val intent = Intent(if (videosOnly) MediaStore.ACTION_VIDEO_CAPTURE else MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            cameraFile = file
            activity.startActivityForResult(intent, CAMERA_REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            cameraFile = null
            file.delete()
            listener.onMediaFailed(ERROR_NO_APP, "Nenhum aplicativo de câmera disponível")
        }
    }

    private fun onCameraResult(resultCode: Int) {
        // If the activity was recreated while the camera was open, the newest capture is the one.
        val file = cameraFile ?: File(activity.cacheDir, CAMERA_DIR).listFiles()?.maxByOrNull { it.lastModified() }
        cameraFile = null

        if (resultCode != Activity.RESULT_OK) {
            if (file != null && file.length() == 0L) file.delete()
            return
        }

        if (file == null || !file.exists() || file.length() == 0L) {
            file?.delete()
            listener.onMediaFailed(ERROR_FILE, "Não foi possível obter a foto da câmera")
            return
        }

        listener.onMediaReady(file, true, !CameraIntentHelper.isVideoFile(file.path))
    }

    private fun onGalleryResult(data: Intent?) {
        val uri = data?.data
        if (uri == null) {
            listener.onMediaFailed(ERROR_FILE, "Nenhum arquivo selecionado")
            return
        }

        val accepted = when {
            imagesOnly -> arrayOf("image/*")
            videosOnly -> arrayOf("video/*")
            else -> arrayOf("image/*", "video/*")
        }
        val mimeType = FileChooserHelper.mimeTypeOf(activity, uri)
        if (mimeType != null && !FileChooserHelper.isSupported(mimeType, accepted)) {
            listener.onMediaFailed(ERROR_UNSUPPORTED_FORMAT, "Formato de arquivo não suportado")
            return
        }

        val file = FileChooserHelper.copyToCacheFile(activity, uri)
        if (file == null) {
            listener.onMediaFailed(ERROR_FILE, "Não foi possível ler o arquivo escolhido")
            return
        }

        val isImage = mimeType?.startsWith("image/") ?: !CameraIntentHelper.isVideoFile(file.path)
        if ((imagesOnly && !isImage) || (videosOnly && isImage)) {
            file.delete()
            listener.onMediaFailed(ERROR_UNSUPPORTED_FORMAT, "Formato de arquivo não suportado")
            return
        }

        listener.onMediaReady(file, false, isImage)
    }
}
