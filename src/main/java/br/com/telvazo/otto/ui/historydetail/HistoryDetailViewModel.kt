/*
 * Holds the order for the detail screen, taken from the launching intent's extras, plus a nested
 * factory that returns a new HistoryDetailViewModel for any requested class.
 */
package br.com.telvazo.otto.ui.historydetail

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.telvazo.otto.data.remote.models.Order

class HistoryDetailViewModel : ViewModel() {

    val order = MutableLiveData<Order>()

    fun setData(extras: Bundle?) {
        extras?.also {
            // A null bundle or a missing "orderKey" leaves order unset, so observers are never
            // called.
            it.getSerializable("orderKey")?.let { serializable ->
                order.value = serializable as Order
            }
        }
    }

    class HistoryDetailViewModelFactory : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return HistoryDetailViewModel() as T
        }
    }
}
