/*
 * Returns a SignUpViewModel with the given LoginRepository whatever class is requested, cast
 * unchecked to the requested type.
 */
package br.com.telvazo.otto.ui.signup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import br.com.telvazo.otto.data.repositories.LoginRepository

class SignUpViewModelFactory constructor(private val loginRepository: LoginRepository) : ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SignUpViewModel(loginRepository) as T
    }
}
