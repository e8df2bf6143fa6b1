/*
 * Builds OkHttp multipart pieces for uploads. It makes a form body holding any object serialized
 * to JSON by Gson, a list of picture parts named by their list position, and a single file part
 * wrapped in an RxJava Single, so that failures reach the subscriber as errors.
 */
package br.com.telvazo.otto.utils

import br.com.telvazo.otto.data.remote.models.Picture
import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

fun <T> getRequestBody(bodyObject: T): RequestBody = RequestBody.create(okhttp3.MultipartBody.FORM, Gson().toJson(bodyObject))

fun prepareFilePart(fileList: List<Picture>?, mimeType: String): MutableList<MultipartBody.Part>{
    val filePartListPart = mutableListOf<MultipartBody.Part>()
    // A null list yields an empty part list.
    fileList?.forEach {
        // A picture whose file is null throws here.
        val requestFile = RequestBody.create(MediaType.parse(mimeType), it.file!!)
        // indexOf returns the first equal element, so equal pictures would share a name; the third
        // distinct picture becomes pictures[2].
        val multipartImage = MultipartBody.Part.createFormData("pictures[${fileList.indexOf(it)}]", it.file!!.name, requestFile )
        filePartListPart.add(multipartImage)
    }
    return filePartListPart
}

fun prepareFilePart(file: File, mimeType: String, name: String): Single<MultipartBody.Part> {
    return Single.create(SingleOnSubscribe<MultipartBody.Part> {
        // Exceptions while building the part go to onError instead of escaping the subscribe call.
        try {
            val requestFile = RequestBody.create(MediaType.parse(mimeType), file)
            val filePart = MultipartBody.Part.createFormData(name, file.name, requestFile)
            it.onSuccess(filePart)
        } catch (e: Exception) {
            it.onError(e)
        }
    })
}
