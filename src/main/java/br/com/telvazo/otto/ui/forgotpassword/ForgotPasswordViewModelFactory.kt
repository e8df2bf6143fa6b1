/*
 * Builds ForgotPasswordViewModel with its two repositories for a ViewModelProvider. The unchecked
 * cast means any requested class receives this view model.
 */
package br.com.telvazo.otto.ui.forgotpassword

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import br.com.telvazo.otto.data.repositories.AccountRepository
import br.com.telvazo.otto.data.repositories.LoginRepository

class ForgotPasswordViewModelFactory(
    private val loginRepository: LoginRepository,
    private val accountRepository: AccountRepository
) :
    ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>) =
        ForgotPasswordViewModel(
            loginRepository,
            accountRepository
        ) as T

}
