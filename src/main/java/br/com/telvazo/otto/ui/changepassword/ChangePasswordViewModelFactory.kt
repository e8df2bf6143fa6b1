/*
 * Builds ChangePasswordViewModel instances for the view-model provider, each receiving the
 * AccountRepository held by this factory.
 */
package br.com.telvazo.otto.ui.changepassword

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.telvazo.otto.data.repositories.AccountRepository

class ChangePasswordViewModelFactory(private val accountRepository: AccountRepository) : ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // The requested modelClass is ignored, so the result is always a ChangePasswordViewModel.
        return ChangePasswordViewModel(accountRepository) as T
    }
}
