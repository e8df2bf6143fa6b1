/*
 * Holds the state of a screen where the user edits an order's observation text and its pictures,
 * then sends both in one upload. Click handlers only fire single events for the screen to act on,
 * while removePicture and the list extensions change the picture list. setData must run before
 * addObservations so that orderId is set. addObservations counts the pictures that have no id,
 * attaches only the file-backed ones as image parts, and publishes either the returned order or an
 * error message, clearing isLoading in both cases. Subscriptions live in one CompositeDisposable,
 * which is disposed in onCleared.
 */
package br.com.telvazo.otto.ui.service.obspicture

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.telvazo.otto.SingleLiveEvent
import br.com.telvazo.otto.data.remote.models.AddObservation
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.data.remote.models.Picture
import br.com.telvazo.otto.data.repositories.OrderRepository
import br.com.telvazo.otto.utils.getRequestBody
import br.com.telvazo.otto.utils.prepareFilePart
import br.com.telvazo.otto.utils.extensions.singleSubscribe
import io.reactivex.disposables.CompositeDisposable
import java.io.Serializable

class ObsPictureViewModel(private val orderRepository: OrderRepository) : ViewModel() {

    /**
     * Set only by setData from "orderIdKey". Reading it in addObservations before it is set throws
     * UninitializedPropertyAccessException, and setData also uses its initialization as an
     * "already loaded" flag.
     */
    lateinit var orderId: String
    
    companion object {
        const val VIDEO_MIME = "video/*"
        const val IMAGE_MIME = "image/*"
        const val OBS_PICTURE_EXTRAS_KEY = "obsPictureExtraKey"
    }

    private val disposable = CompositeDisposable()

    val onAddPhotoEvent = SingleLiveEvent<Void>()
    val onRemovePhotoEvent = SingleLiveEvent<Picture>()
    val onChooseFileEvent = SingleLiveEvent<Void>()
    val onPhotoClickEvent = SingleLiveEvent<Bundle>()

    var pictures = MutableLiveData<List<Picture>>()
    /**
     * Ids of removed pictures that came from the server (non-null id). They are sent inside
     * AddObservation, because such pictures are no longer in the list.
     */
    private var deletedPictures = arrayListOf<String>()
    var observations = MutableLiveData<String>()

    val order = MutableLiveData<Order>()
    val errorMessage = MutableLiveData<String>()
    val isLoading = SingleLiveEvent<Boolean>()

    fun onAddPhotoClick() {
        onAddPhotoEvent.call()
    }

    fun onChooseFileClick() {
        onChooseFileEvent.call()
    }

    fun onRemovePhotoClick(picture: Picture) {
        onRemovePhotoEvent.value = picture
    }

    fun onPhotoClick(position: Int) {
        val bundle = Bundle()
        bundle.putInt("startPositionKey", position)
        // "picturesKey" is the same key setData reads, so the receiving screen can read both keys
        // back with the same names.
        bundle.putSerializable("picturesKey", pictures.value as Serializable)
        onPhotoClickEvent.value = bundle
    }

    fun removePicture(picture: Picture) {
        // A picture with a null id was added from a file on this screen, so dropping it from the
        // list is all that is needed.
        picture.id?.let { deletedPictures.add(it) }
        pictures.removePicture(picture)
    }

    fun setData(extras: Bundle?) {
        // A recreated screen finds its order already set and keeps the user's pictures and text.
        if (::orderId.isInitialized) return
        // Missing extras, or missing keys inside the nested bundle, leave the current values
        // untouched.
        extras?.let {
            it.getBundle(OBS_PICTURE_EXTRAS_KEY)?.let { bundle ->
                bundle.getSerializable("picturesKey")?.let { serializable ->
                    pictures.value = (serializable as List<Picture>).toMutableList()
                }
                bundle.getString("observationKey")?.let { obs ->
                    observations.value = obs
                }
                bundle.getString("orderIdKey")?.let { id ->
                    orderId = id
                }
            }
        }
    }

    fun addObservations() {
        isLoading.value = true
        val obs = observations.value
        // For example, 2 server pictures plus 3 new files gives 3. It is null if the list was
        // never set.
        val newPictureCount = pictures.value?.count { it.id == null }

        val addObsBody = AddObservation(orderId, obs, newPictureCount, deletedPictures)
        val observationsBody = getRequestBody(addObsBody)

        // Only pictures added from a file carry bytes to upload. Removed server pictures go by id
        // in deletedPictures.
        val files = pictures.value?.filter { it.file != null }

        // Both callbacks reset isLoading, so the loading state ends on success and on failure
        // alike.
        disposable.add(
            orderRepository.addObservation(
                observationsBody,
                prepareFilePart(files, IMAGE_MIME)
            )
                .singleSubscribe(
                    {
                        order.value = it
                        isLoading.value = false
                    },
                    {
                        errorMessage.value = it.message
                        isLoading.value = false
                    }
                )
        )
    }

    override fun onCleared() {
        // Disposing stops pending callbacks from writing to LiveData after the ViewModel is gone.
        disposable.dispose()
        super.onCleared()
    }

    class ObsPictureViewModelFactory(
        private val orderRepository: OrderRepository
    ) : ViewModelProvider.NewInstanceFactory() {

        /**
         * Ignores modelClass and always builds an ObsPictureViewModel, with an unchecked cast to
         * T.
         */
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return ObsPictureViewModel(orderRepository) as T
        }
    }
}
