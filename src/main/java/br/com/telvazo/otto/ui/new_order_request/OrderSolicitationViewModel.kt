/*
 * Drives the order solicitation screen by calling the repositories and reporting results to the
 * view through LiveData events. Accepting an order takes several steps. acceptOrder only asks the
 * view to show the hour dialog, getHours fills times, onTimeSelected marks one hour, and
 * finishAcceptance sends that hour. All requests share one CompositeDisposable, which is disposed
 * when the view model is cleared.
 */
package br.com.telvazo.otto.ui.new_order_request

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.telvazo.otto.SingleLiveEvent
import br.com.telvazo.otto.data.remote.models.Hour
import br.com.telvazo.otto.data.remote.models.OrderSolicitation
import br.com.telvazo.otto.data.repositories.EmployeeRepository
import br.com.telvazo.otto.data.repositories.OrderRepository
import br.com.telvazo.otto.utils.extensions.singleSubscribe

import io.reactivex.disposables.CompositeDisposable

class OrderSolicitationViewModel(
    private val employeeRepository: EmployeeRepository,
    private val orderRepository: OrderRepository
) : ViewModel() {

    /**
     * Must be assigned before rejectOrder, finishAcceptance or getHours is called, or reading it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var solicitation: OrderSolicitation

    private val disposable = CompositeDisposable()

    val isLoading = SingleLiveEvent<Boolean>()
    val isOrderRejected = SingleLiveEvent<Void>()
    val showHourDialog = SingleLiveEvent<Void>()
    val isErrorWhenAccept = SingleLiveEvent<String>()
    val isErrorWhenReject = SingleLiveEvent<String>()
    val closeActivity = SingleLiveEvent<Void>()
    val times = MutableLiveData<List<Hour>>()
    val noHourSelected = SingleLiveEvent<Void>()

    private fun setLoading(isLoadingValue: Boolean) {
        isLoading.value = isLoadingValue
    }

    fun rejectOrder() {
        // If there is no order id, nothing is sent and no event fires.
        if(solicitation.order_id != null) {
            setLoading(true)
            disposable.add(
                employeeRepository
                    .rejectOrder(solicitation.order_id!!)
                    .singleSubscribe(
                        { response ->
                            setLoading(false)
                            isOrderRejected.call()
                            closeActivity.call()
                        },
                        {
                            setLoading(false)
                            isErrorWhenReject.value = it.message
                        }
                    )
            )
        }
    }

    fun acceptOrder() {
        showHourDialog.call()
    }

    fun finishAcceptance() {
        val hour = getSelectedHour()
        // A missing order id also fires noHourSelected, even when an hour was chosen.
        if(hour != null && solicitation.order_id != null) {
            setLoading(true)
            disposable.add(
                employeeRepository
                    .acceptOrder(solicitation.order_id!!, hour)
                    .singleSubscribe(
                        { response ->
                            setLoading(false)
                            closeActivity.call()
                        },
                        {
                            setLoading(false)
                            isErrorWhenAccept.value = it.message
                        }
                    )
            )
        } else {
           noHourSelected.call()
        }
    }

    private fun getSelectedHour(): Int? {
        // Returns the time of the first selected hour, or null when times is unset or nothing is
        // selected.
        return times.value?.find { it.isSelected }?.time
    }

    fun timeExpired() {
        closeActivity.call()
    }

    fun getHours() {
        disposable.add(
            orderRepository
                .getHours(solicitation.order_from!!)
                .singleSubscribe({
                    times.value = it
                }, {
                    Log.d("LOGHELPER", "Erro ${it.message}")
                    // A failure to load hours is reported through the same event as a failed
                    // acceptance.
                    isErrorWhenAccept.value = it.message
                })
        )
    }

    fun onTimeSelected(time: Int) {
        times.value?.forEach {
            it.isSelected = false
        }

        times.value?.find {
            it.time == time
        }?.isSelected = true

        // Reassigning the same list makes observers see the selection flags that were changed in
        // place.
        times.value = times.value
    }

    override fun onCleared() {
        // Disposing cancels any running request, so its callbacks never touch a cleared view
        // model.
        disposable.dispose()
        super.onCleared()
    }
}
