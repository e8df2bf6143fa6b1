/*
 * Loads the data for an extract screen: the last twelve monthly dates for a period picker, and a
 * total plus order list for one month and year. Each result goes out through LiveData for the view
 * to observe. A request sets isLoading to true and clears it on both success and error.
 * Subscriptions are collected in one CompositeDisposable, which is released when the ViewModel is
 * cleared.
 */
package br.com.telvazo.otto.ui.extract

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.telvazo.otto.SingleLiveEvent
import br.com.telvazo.otto.data.remote.models.Order
import br.com.telvazo.otto.data.repositories.OrderRepository
import br.com.telvazo.otto.utils.extensions.singleSubscribe
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import java.util.Date

class ExtractViewModel(private val orderRepository: OrderRepository) : ViewModel() {
    private val disposable = CompositeDisposable()

    val total: MutableLiveData<Double> = MutableLiveData()
    val orders: MutableLiveData<List<Order>> = MutableLiveData()
    val errorMessage: SingleLiveEvent<String> = SingleLiveEvent()
    val isLoading: SingleLiveEvent<Boolean> = SingleLiveEvent()
    val periods: MutableLiveData<List<Date>> = MutableLiveData()

    fun loadPeriods() {
        val dates = mutableListOf<Date>()
        val calendar = Calendar.getInstance()
        // Example: from the current date, this adds now, then one month earlier each pass, giving
        // twelve dates; asReversed puts the oldest first and the current one last.
        for (i in 1..12) {
            val date = calendar.time
            dates.add(date)
            calendar.add(Calendar.MONTH, -1)
        }
        periods.value = dates.asReversed()
    }

    fun getExtract(arguments: Bundle?) {
        isLoading.value = true
        // A missing Bundle or key falls back to these strings, which are passed to getMoney
        // unchanged.
        val month = arguments?.getString("monthKey") ?: "1"
        val year = arguments?.getString("yearKey") ?: "0"

        disposable.add(orderRepository.getMoney(month, year)
                .singleSubscribe(
                        onSuccess = {
                            total.value = it.total.toDouble()
                            orders.value = it.orders
                            isLoading.value = false

                        },
                        onError = {
                            errorMessage.value = it.message
                            isLoading.value = false
                        }
                )
        )
    }

    /**
     * Disposing cancels any pending request, so its callbacks cannot write to LiveData after the
     * ViewModel is gone.
     */
    override fun onCleared() {
        disposable.dispose()
        super.onCleared()
    }

    class ExtractViewModelFactory(private val orderRepository: OrderRepository) : ViewModelProvider.NewInstanceFactory() {

        /**
         * modelClass is ignored, so this always builds an ExtractViewModel; the unchecked cast
         * fails only where the result is used as another type.
         */
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return ExtractViewModel(orderRepository) as T
        }
    }
}
