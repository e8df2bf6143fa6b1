/*
 * Holds the state for a service order screen. The order arrives as a Bundle through setOrder, and
 * the other handlers read order.value. Check-in, problem reporting and finishing call a repository
 * through singleSubscribe. On success they replace the order LiveData or fire an event; on failure
 * they put the error text in errorMessage. Click handlers pack keys such as "orderIdKey" into
 * Bundles and emit them as one-shot SingleLiveEvent values for the screen to act on. Every
 * subscription is added to one CompositeDisposable, which onCleared disposes.
 */
package br.com.telvazo.otto.ui.service

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.telvazo.otto.SingleLiveEvent
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.data.remote.models.Picture
import br.com.telvazo.otto.data.remote.models.Problem
import br.com.telvazo.otto.data.repositories.OrderRepository
import br.com.telvazo.otto.data.repositories.ProblemsRepository
import br.com.telvazo.otto.data.repositories.UserRepository
import br.com.telvazo.otto.utils.extensions.MapApps
import br.com.telvazo.otto.utils.extensions.isPackageInstalled
import br.com.telvazo.otto.utils.extensions.singleSubscribe
import com.google.android.gms.maps.model.LatLng
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.io.Serializable

class ServiceViewModel(
    private val orderRepository: OrderRepository,
    private val problemsRepository: ProblemsRepository,
    private val userRepository: UserRepository
) : ViewModel() {

    companion object {
        const val VISIBLE_PICS = 3
    }

    /**
     * Only read here, by onFinishClicked and onTermsAccepted. When true, finishing after a
     * reported problem still carries the end instructions.
     */
    var isServiceDone = false

    val order = MutableLiveData<Order>()
    val isCheckedIn = MutableLiveData<Boolean>()
    val onAddObservationEvent = SingleLiveEvent<Bundle>()
    val isLoading = MutableLiveData<Boolean>()
    val onAddExtraEvent = SingleLiveEvent<Bundle>()
    val errorMessage = SingleLiveEvent<String>()
    val onFinishEvent = SingleLiveEvent<String>()
    val onIncompleteEvent = SingleLiveEvent<Void>()
    val problems = MutableLiveData<List<Problem>>()
    val onHaveAProblemEvent = SingleLiveEvent<Void>()
    val dismissDialog = SingleLiveEvent<String?>()
    val onTermsAcceptedEvent = SingleLiveEvent<Bundle>()
    val onFinishOrderNotDoneEvent = SingleLiveEvent<Void>()
    val showCheckInButton = SingleLiveEvent<Boolean>()
    val onMapClickEvent = SingleLiveEvent<Intent>()

    private val disposable = CompositeDisposable()

    /**
     * isLoading is set true first and set back to false on success, on error and when the order
     * has no id.
     */
    fun doCheckIn() {
        isLoading.value = true

        order.value?.id?.let { id ->
            disposable.add(
                orderRepository.checkIn(id)
                    .singleSubscribe({
                        // The server response replaces the whole order, so observers see its
                        // updated fields after check-in.
                        order.value = it
                        isCheckedIn.value = true
                        isLoading.value = false
                    }, {
                        isLoading.value = false
                        errorMessage.value = it.message
                    })
            )
        } ?: run {
            isLoading.value = false
        }
    }

    fun onAddObservationClicked() {
        onAddObservationEvent.value = Bundle().apply {
            // The cast to Serializable? lets a null picture list be stored as null.
            putSerializable("picturesKey", order.value?.pictures as Serializable?)
            putString("observationKey", order.value?.observation)
            putString("orderIdKey", order.value?.id)
        }
    }

    fun setOrder(extras: Bundle?) {
        // The !! makes a missing Bundle or missing "orderKey" throw a NullPointerException rather
        // than leave order empty.
        val order = extras?.getSerializable("orderKey")!! as Order
        showCheckInButton.value = order.checkinIsEnabled
        this.order.value = order
    }

    /**
     * Both coordinates must be present: lat 10.5 with a null lng gives LatLng(0.0, 0.0).
     */
    fun getClientLatLng(): LatLng = order.value?.address?.lat?.let { lat ->
        order.value?.address?.lng?.let { lng ->
            LatLng(lat, lng)
        }
    } ?: LatLng(0.0, 0.0)

    fun getVisiblePictures(): List<Picture>? = order.value?.pictures?.take(VISIBLE_PICS)

    /**
     * The count of pictures beyond the visible ones, as text. For example, 5 pictures with
     * VISIBLE_PICS 3 gives "2", and 3 or fewer gives null.
     */
    fun getNotVisiblePics(): String? = order.value?.pictures?.let {
        if (it.size > VISIBLE_PICS)
            (it.size - VISIBLE_PICS).toString()
        else null
    }

    fun onAddExtraClicked() {
        onAddExtraEvent.value = Bundle().apply {
            putSerializable("selectedExtraServicesKey", order.value?.extra_items as Serializable)
            putString("orderIdKey", order.value?.id)
        }
    }

    /**
     * The order is checked first for completeness, and incomplete wins over everything else.
     * Otherwise, an order with no problem or a finished service emits its endInstructions.
     */
    fun onFinishClicked() {
        order.value?.let {  order ->
            if (order.observation.isNullOrBlank() || order.pictures.isNullOrEmpty()) {
                onIncompleteEvent.call()
            } else if (!order.had_problem || isServiceDone) {
                onFinishEvent.value = order.endInstructions
            } else {
                // A reported problem without the service done finishes without end instructions
                onFinishEvent.call()
            }
        }
    }

    fun getProblems() {
        isLoading.value = true
        disposable.add(problemsRepository.getProblems().singleSubscribe({
            problems.value = it
            isLoading.value = false
        }, {
            errorMessage.value = it.message
            isLoading.value = false
        }))
    }

    fun onProblemClick(problem: Problem) {
        order.value?.id?.let {
            // On success the returned order replaces the current one, and the dialog is dismissed
            // with the current user id.
            disposable.add(orderRepository.hadProblem(it, problem.id)
                .singleSubscribe({
                    order.value = it
                    dismissDialog.value = userRepository.getUserId()
                }, {
                    errorMessage.value = it.message
                })
            )
        }
    }

    fun onHaveAProblemClicked() {
        onHaveAProblemEvent.call()
    }

    fun onTermsAccepted() {
        // If order has no value, an empty Bundle is still emitted.
        onTermsAcceptedEvent.value = Bundle().apply {
            order.value?.let {
                putString("orderIdKey", it.id)
                putBoolean("isServiceDoneKey", isServiceDone)
            }
        }
    }

    fun finishOrderNotDone() {
        order.value?.id?.let {
            // A new empty temporary file is created on each call and passed with null and false.
            // Only a successful response fires onFinishOrderNotDoneEvent.
            disposable.add(orderRepository.finishOrder(it, null, File.createTempFile("signature", "empty"),
                false).singleSubscribe ({
                    onFinishOrderNotDoneEvent.call()
            }, {
                errorMessage.value = it.message
            }))
        }
    }

    /**
     * Waze is preferred over Maps. If neither package is installed, no event is emitted.
     */
    fun onMapClick(packageManager: PackageManager) {
        if (packageManager.isPackageInstalled(MapApps.WAZE.packageName)) {
            onMapClickEvent.value = createMapIntent(MapApps.WAZE)
        } else if (packageManager.isPackageInstalled(MapApps.MAPS.packageName)) {
            onMapClickEvent.value = createMapIntent(MapApps.MAPS)
        }
    }

    /**
     * The URI comes from the client coordinates via setLatLng, so missing coordinates point at
     * 0,0. Setting the package pins the intent to the chosen app.
     */
    private fun createMapIntent(type: MapApps): Intent = Intent().apply {
        action = Intent.ACTION_VIEW
        data = Uri.parse(type.setLatLng(getClientLatLng()))
        `package` = type.packageName
    }

    /**
     * Disposing before super stops pending repository callbacks from writing to LiveData after the
     * ViewModel is cleared.
     */
    override fun onCleared() {
        disposable.dispose()
        super.onCleared()
    }

    @Suppress("UNCHECKED_CAST")
    class ServiceViewModelFactory(private val orderRepository: OrderRepository,
                                  private val problemsRepository: ProblemsRepository,
                                  private val userRepository: UserRepository
    ) : ViewModelProvider.NewInstanceFactory() {

        /**
         * The unchecked cast returns a ServiceViewModel whatever modelClass is requested.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ServiceViewModel(orderRepository, problemsRepository, userRepository) as T
    }
}
