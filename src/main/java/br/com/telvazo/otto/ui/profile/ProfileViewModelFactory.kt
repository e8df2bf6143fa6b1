/*
 * Builds a ProfileViewModel with the given AccountRepository for any requested modelClass, so it
 * only fits requests for ProfileViewModel.
 */
package br.com.telvazo.otto.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.telvazo.otto.data.repositories.AccountRepository

class ProfileViewModelFactory(private val accountRepository: AccountRepository) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return ProfileViewModel(accountRepository) as T
    }

}
