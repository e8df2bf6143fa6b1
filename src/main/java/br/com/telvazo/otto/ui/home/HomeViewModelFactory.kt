/*
 * Builds HomeViewModel instances for a ViewModelProvider, handing each new model the four
 * repositories this factory was constructed with.
 */
package br.com.telvazo.otto.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import br.com.telvazo.otto.data.repositories.ChatRepository
import br.com.telvazo.otto.data.repositories.NotificationsRepository
import br.com.telvazo.otto.data.repositories.OrderRepository
import br.com.telvazo.otto.data.repositories.UserRepository

class HomeViewModelFactory(
    private val orderRepo: OrderRepository,
    private val userRepo: UserRepository,
    private val chatRepo: ChatRepository,
    private val notiRepo: NotificationsRepository,
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * modelClass is never checked, so this factory is only meant for HomeViewModel; the unchecked
     * cast to T means a different requested type fails only where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        HomeViewModel(orderRepo, userRepo, chatRepo, notiRepo) as T
}
