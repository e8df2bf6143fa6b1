package br.com.telvazo.otto.utils.helpers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.fragment.app.Fragment
import java.io.File

/**
 * Lets the user pick a file of one of the supportedFormats (MIME types, "image/ *" style wildcards
 * allowed) with the system picker, started from fragment. The fragment forwards its
 * onActivityResult here; the chosen content is copied into a file of the app's cache and handed
 * to fragmentListener.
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
        /** Pictures of documents: they are shown as images and uploaded as images. */
        val DOCUMENTS_SUPPORTED_FORMATS = arrayOf("image/jpeg", "image/png")

        const val FILE_CHOOSER_REQUEST_CODE = 0x1C3

        const val ERROR_NO_APP = 1
        const val ERROR_NO_FILE = 2
        const val ERROR_UNSUPPORTED_FORMAT = 3
        const val ERROR_COPY = 4

        private const val CACHE_DIR = "chosen_files"

        /**
         * Copies the content of uri (content:// or file://) into a new file of the cache
         * directory, keeping the original extension (from the file name, else from the MIME
         * type) so later code can tell pictures from videos. Null when the content can't be read.
         */
        internal fun copyToCacheFile(context: Context, uri: Uri): File? =
            try {
                val resolver = context.contentResolver
                val extension = extensionOf(context, uri)
                val dir = File(context.cacheDir, CACHE_DIR).apply { mkdirs() }
                val file = File.createTempFile("file_", if (extension.isEmpty()) null else ".$extension", dir)
                val copied = resolver.openInputStream(uri)?.use { input ->
                    file.outputStream().use { output -> input.copyTo(output) }
                    true
                } ?: false
                if (copied) file else null.also { file.delete() }
            } catch (e: Exception) {
                null
            }

        /**
         * MIME type of uri, from its provider or else from its extension; null when unknown.
         */
        internal fun mimeTypeOf(context: Context, uri: Uri): String? =
            context.contentResolver.getType(uri)
                ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(nameOf(context, uri).substringAfterLast('.', "").lowercase())

        private fun extensionOf(context: Context, uri: Uri): String {
            val fromName = nameOf(context, uri).substringAfterLast('.', "").lowercase()
            if (fromName.isNotEmpty() && fromName.all { it.isLetterOrDigit() }) return fromName
            val mimeType = context.contentResolver.getType(uri) ?: return ""
            return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
                ?: when (mimeType) {
                    "image/jpeg" -> "jpg"
                    "image/png" -> "png"
                    "video/mp4" -> "mp4"
                    "video/3gpp" -> "3gp"
                    "application/pdf" -> "pdf"
                    else -> ""
                }
        }

        /**
         * Display name of a content:// uri, last path segment otherwise ("" when none).
         */
        private fun nameOf(context: Context, uri: Uri): String {
            if (uri.scheme == "content") {
                try {
                    context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                        if (cursor.moveToFirst()) {
                            cursor.getString(0)?.let { return it }
                        }
                    }
                } catch (e: Exception) {
                    // No name from the provider: the path is used below.
                }
            }
            return uri.lastPathSegment.orEmpty().substringAfterLast('/')
        }

        /**
         * True when mimeType matches one of formats ("image/ *" matches every image type).
         */
        internal fun isSupported(mimeType: String, formats: Array<String>): Boolean =
            formats.any { format ->
                if (format.endsWith("/*")) mimeType.startsWith(format.removeSuffix("*")) else format.equals(mimeType, true)
            }
    }

    /**
     * Opens the system file picker for the supported formats.
     */
    fun openChooser() {
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = if (supportedFormats.size == 1) supportedFormats[0] else "*/*"
            putExtra(Intent.EXTRA_MIME_TYPES, supportedFormats)
        }
        try {
            fragment.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            fragmentListener.onFileFailed(ERROR_NO_APP, "Nenhum aplicativo disponível para escolher arquivos")
        }
    }

    /**
     * Handles the picker's result; other request codes and a cancelled pick are ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || resultCode != Activity.RESULT_OK) return

        val context = fragment.context ?: return
        val uri = data?.data
        if (uri == null) {
            fragmentListener.onFileFailed(ERROR_NO_FILE, "Nenhum arquivo selecionado")
            return
        }

        val mimeType = mimeTypeOf(context, uri)
        if (mimeType != null && !isSupported(mimeType, supportedFormats)) {
            fragmentListener.onFileFailed(ERROR_UNSUPPORTED_FORMAT, "Formato de arquivo não suportado")
            return
        }

        val file = copyToCacheFile(context, uri)
        if (file == null) {
            fragmentListener.onFileFailed(ERROR_COPY, "Não foi possível ler o arquivo escolhido")
        } else {
            fragmentListener.onFileReady(file)
        }
    }
}
