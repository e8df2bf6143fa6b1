/*
 * Builds a SignatureViewModel with the supplied OrderRepository whatever class is requested. The
 * unchecked cast holds only when the caller asks for SignatureViewModel.
 */
package br.com.telvazo.otto.ui.signature

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import br.com.telvazo.otto.data.repositories.OrderRepository

class SignatureViewModelFactory(
    private val orderRepository: OrderRepository
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return SignatureViewModel(orderRepository) as T
    }
}
