package br.com.telvazo.otto.ui.splash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.telvazo.otto.data.repositories.HomeRepository

/**
 * Builds SplashViewModel with the injected HomeRepository, since its constructor takes an argument
 * that the default no-argument factory cannot supply.
 */
class SplashViewModelFactory(private val homeRepo: HomeRepository) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return SplashViewModel(homeRepo) as T
    }
}
