/*
 * Creates the personal-data view model with the given LoginRepository; whatever class is
 * requested, it returns an InputPersonalDataViewModel cast to T.
 */
package br.com.telvazo.otto.ui.signup.personaldata

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.telvazo.otto.data.repositories.LoginRepository

class InputPersonalDataViewModelFactory(private val loginRepo: LoginRepository) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T = InputPersonalDataViewModel(loginRepo) as T

}
