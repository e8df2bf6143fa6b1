/*
 * Lets the ViewModel provider build DocumentViewModel with a LoginRepository, ignoring the
 * requested class and casting the result to T.
 */
package br.com.telvazo.otto.ui.signup.documents

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import br.com.telvazo.otto.data.repositories.LoginRepository

class DocumentViewModelFactory(private val loginRepository: LoginRepository) : ViewModelProvider.NewInstanceFactory() {

    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        return DocumentViewModel(loginRepository) as T
    }

}
