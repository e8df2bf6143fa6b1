/*
 * Fetches one month's orders from EmployeeRepository and publishes loading, result and error
 * states, plus an event when an order is clicked. The subscription is held in a
 * CompositeDisposable that is disposed when the view model is cleared.
 */
package br.com.telvazo.otto.ui.historic

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.telvazo.otto.SingleLiveEvent
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.data.repositories.EmployeeRepository
import br.com.telvazo.otto.utils.extensions.singleSubscribe
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import java.util.Date

class HistoricFragmentViewModel(private val employeeRepository: EmployeeRepository) : ViewModel() {

    val historic: MutableLiveData<List<Order>> = MutableLiveData()
    val openOrderEvent: SingleLiveEvent<Order> = SingleLiveEvent()
    val isLoading: SingleLiveEvent<Boolean> = SingleLiveEvent()
    val isError: SingleLiveEvent<String> = SingleLiveEvent()
    val disposable = CompositeDisposable()

    fun loadMonthHistoric(date: Date) {
        isLoading.value = true
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Calendar.MONTH counts from 0, so a date in March gives 2 and the repository receives 3.
        val month = calendar.get(Calendar.MONTH) + 1
        val year = calendar.get(Calendar.YEAR)
        disposable.add(employeeRepository.getHistory(month, year).singleSubscribe({
            isLoading.value = false
            historic.value = it
        }, {
            isLoading.value = false
            // Only the throwable's message reaches the fragment, which shows it in a toast.
            isError.value = it.message
        }))
    }

    fun onOrderClicked(order: Order) {
        openOrderEvent.value = order
    }

    override fun onCleared() {
        disposable.dispose()
        super.onCleared()
    }
}
