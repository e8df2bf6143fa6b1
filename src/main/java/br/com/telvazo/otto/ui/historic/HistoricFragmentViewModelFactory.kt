/*
 * Builds a HistoricFragmentViewModel around the given EmployeeRepository for ViewModelProvider,
 * whatever class is requested, and casts it to T.
 */
package br.com.telvazo.otto.ui.historic

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.telvazo.otto.data.repositories.EmployeeRepository

class HistoricFragmentViewModelFactory constructor(private val employeeRepository: EmployeeRepository) :
    ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return HistoricFragmentViewModel(employeeRepository) as T
    }
}
