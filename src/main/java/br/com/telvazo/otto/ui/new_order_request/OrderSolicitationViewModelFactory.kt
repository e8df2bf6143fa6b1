/*
 * Supplies OrderSolicitationViewModel to ViewModelProvider together with its two repositories,
 * which a no-argument constructor could not receive.
 */
package br.com.telvazo.otto.ui.new_order_request

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import br.com.telvazo.otto.data.repositories.EmployeeRepository
import br.com.telvazo.otto.data.repositories.OrderRepository

class OrderSolicitationViewModelFactory(
    private val employeeRepository: EmployeeRepository,
    private val orderRepository: OrderRepository
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, so the cast holds only when the provider asks for
        // OrderSolicitationViewModel.
        @Suppress("UNCHECKED_CAST")
        return OrderSolicitationViewModel(
            employeeRepository,
            orderRepository
        ) as T
    }
}
