/*
 * Drives a four-step flow that captures and uploads documents. Each step's photo comes from either
 * a camera bitmap or a picked file, is turned into a multipart part, and is sent through a
 * repository call chosen by the current step. The mutable index is the shared state: it picks the
 * title, the multipart field name and the upload call. A successful upload advances it, and a
 * failure leaves it in place. Results reach the UI through LiveData and one-shot events, and every
 * subscription sits in one CompositeDisposable that is released with the ViewModel.
 */
package br.com.telvazo.otto.ui.signup.documents

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.telvazo.otto.R
import br.com.telvazo.otto.SingleLiveEvent
import br.com.telvazo.otto.data.repositories.LoginRepository
import br.com.telvazo.otto.utils.prepareFilePart
import br.com.telvazo.otto.utils.extensions.singleSubscribe

import io.fotoapparat.result.BitmapPhoto
import io.fotoapparat.result.PhotoResult
import io.reactivex.disposables.CompositeDisposable

import java.io.File

import okhttp3.MultipartBody

class DocumentViewModel(
    private val loginRepository: LoginRepository
) : ViewModel() {

    companion object {
        /**
         * titles and params run parallel to the step constants: position i holds the title and the
         * multipart field name for step i.
         */
        private val titles = arrayOf(
            R.string.documents_doc_one_front,
            R.string.documents_doc_one_back,
            R.string.documents_doc_two,
            R.string.documents_doc_three)

        /**
         * For example, params[HOME] is "home" and params[RG_BACK] is "rg_back".
         */
        private val params = arrayOf("rg_front", "rg_back", "home", "crime")

        // Constants
        private const val RG_FRONT = 0
        private const val RG_BACK = 1
        private const val HOME = 2
        private const val CRIMINAL = 3
    }

    /**
     * Current step, from RG_FRONT (0) to CRIMINAL (3); it indexes titles and params and selects
     * the upload in sendFile.
     */
    var index = 0

    /**
     * bitmap and file are alternative sources, and each setter clears the other so that
     * preparePhoto uses the most recent one.
     */
    var bitmap: BitmapPhoto? = null
    var file: File? = null

    val titleRes = MutableLiveData<Int>()
    val onShootClickEvent = SingleLiveEvent<Void>()
    val onClosePhotoFragment = SingleLiveEvent<Void>()

    val finishFlowEvent = SingleLiveEvent<Void>()
    val leaveFlowEvent = SingleLiveEvent<Void>()
    val onBackClickEvent = SingleLiveEvent<Void>()
    val errorMessage = SingleLiveEvent<String>()
    val loading = SingleLiveEvent<Boolean>()
    val showCriminalRecordButton = SingleLiveEvent<Boolean>()

    private val disposable = CompositeDisposable()

    init {
        titleRes.value = titles[index]
    }

    fun onShootClick(takePicture: PhotoResult) {
        // The bitmap arrives asynchronously; if it is null, the previous bitmap and file are kept,
        // but the event still fires.
        takePicture.toBitmap().whenAvailable {photo ->
            photo?.let {
                bitmap = it
                file = null
            }
            onShootClickEvent.call()
        }
    }

    fun sendPhoto() {
        preparePhoto()
    }

    private fun preparePhoto() {
        loading.value = true
        // A bitmap takes precedence: the repository first saves it, named by the step index, and
        // the resulting file then follows the same path as a picked file.
        bitmap?.let { _bitmap ->
            disposable.add(loginRepository.savePicture(_bitmap.bitmap, index.toString())
            .singleSubscribe ({
                prepareFile(it)
            }, {
                onSendError(it)
            }))
        } ?: file?.let {
            prepareFile(it)
        }
    }

    private fun prepareFile(file: File) {
        // The part's field name comes from params, so a photo sent at index 1 is named "rg_back".
        disposable.add(prepareFilePart(file, "image/*", params[index]).singleSubscribe({ filePart ->
            sendFile(filePart)
        }, {
            onSendError(it)
        }))
    }

    private fun onSendError(error: Throwable) {
        loading.value = false
        errorMessage.value = error.message
    }

    private fun sendFile(filePart: MultipartBody.Part) {
        // Each step posts to its own repository endpoint; a failure at any stage turns loading off
        // and publishes the error message.
        when (index) {
            RG_FRONT -> sendRGFront(filePart)
            RG_BACK -> sendRGBack(filePart)
            HOME -> sendHome(filePart)
            CRIMINAL -> sendCriminal(filePart)
        }
    }

    private fun sendCriminal(filePart: MultipartBody.Part) {
        disposable.add(
            loginRepository.addCrime(filePart).singleSubscribe({
                onSendSuccess()
            }, {
                loading.value = false
                errorMessage.value = it.message
            }))
    }

    private fun sendHome(filePart: MultipartBody.Part) {
        disposable.add(
            loginRepository.addHome(filePart).singleSubscribe({
                onSendSuccess()
            }, {
                loading.value = false
                errorMessage.value = it.message
            }))
    }

    private fun sendRGFront(filePart: MultipartBody.Part) {
        disposable.add(
            loginRepository.addRgFront(filePart).singleSubscribe({
                onSendSuccess()
            }, {
                loading.value = false
                errorMessage.value = it.message
            }))
    }

    private fun sendRGBack(filePart: MultipartBody.Part) {
        disposable.add(
            loginRepository.addRgBack(filePart).singleSubscribe({
                onSendSuccess()
            }, {
                loading.value = false
                errorMessage.value = it.message
            }))
    }

    private fun onSendSuccess() {
        loading.value = false
        // With four titles the last index is 3, so success at 0, 1 or 2 moves to the next step and
        // closes the photo screen, while success at 3 finishes the flow.
        if (index < titles.size - 1) {
            index++
            updateTitle()
            onClosePhotoFragment.call()
        } else {
            finishFlowEvent.call()
        }
    }

    /**
     * Retrying keeps the same index, so the next send targets the same step.
     */
    fun onTryAgainClick() {
        updateTitle()
        onClosePhotoFragment.call()
    }

    fun onFileSelected(file: File) {
        this.file = file
        bitmap = null
        onShootClickEvent.call()
    }

    fun onBackClick() {
        // Going back from the first step leaves the flow unfinished; onBackClickEvent fires in both
        // cases.
        if (index > 0) {
            index--
            updateTitle()
        } else {
            leaveFlowEvent.call()
        }
        onBackClickEvent.call()
    }

    private fun updateTitle() {
        titleRes.value = titles[index]
        // This flag is only ever set to true here; moving back from CRIMINAL does not clear it.
        if (index == CRIMINAL) {
            showCriminalRecordButton.value = true
        }
    }

    override fun onCleared() {
        // Disposing stops pending subscriptions, so their callbacks no longer update LiveData
        // after the ViewModel is cleared.
        disposable.dispose()
        super.onCleared()
    }
}
