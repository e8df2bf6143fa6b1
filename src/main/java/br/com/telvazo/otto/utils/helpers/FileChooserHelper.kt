package br.com.telvazo.otto.utils.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import java.io.File

/**
 * Lets the user pick a file of one of the supportedFormats (MIME types) with the system picker,
 * started from fragment. The fragment forwards its onActivityResult here; the chosen content is
 * copied into a file of the app's cache and handed to fragmentListener.
 */
class FileChooserHelper(
    private val fragment: Fragment,
    private val supportedFormats: Array<String>,
    private val fragmentListener: OnFileChooserListener
) {

    interface OnFileChooserListener {
        fun onFileReady(file: File?)
        fun onFileFailed(code: Int, msg: String)
    }

    companion object {
        /** Pictures of documents: they are shown and uploaded as images. */
        val DOCUMENTS_SUPPORTED_FORMATS = arrayOf("image/jpeg", "image/png")

        const val FILE_CHOOSER_REQUEST_CODE = 0x1C3
        const val ERROR_FILE = 1

        /**
         * Copies the content at uri into a cache file whose extension follows its MIME type (so
         * pictures and videos can be told apart); null when it can't be read.
         */
        internal fun copyToCacheFile(context: Context, uri: Uri): File? = try {
            val extension = context.contentResolver.getType(uri)?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
                ?: uri.lastPathSegment.orEmpty().substringAfterLast('.', "bin")
            val file = File.createTempFile("file_", ".$extension", context.cacheDir)
            context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            file
        } catch (e: Exception) {
            null
        }
    }

    fun openChooser() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_MIME_TYPES, supportedFormats)
        fragment.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || resultCode != Activity.RESULT_OK) return
        val file = data?.data?.let { copyToCacheFile(fragment.requireContext(), it) }
        if (file == null) fragmentListener.onFileFailed(ERROR_FILE, "Não foi possível ler o arquivo escolhido")
        else fragmentListener.onFileReady(file)
    }
}
