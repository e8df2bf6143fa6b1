/*
 * Creates NotificationsViewModel with the injected repository; modelClass is ignored, so the
 * unchecked cast returns this type whatever class was requested.
 */
package br.com.telvazo.otto.ui.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import br.com.telvazo.otto.data.repositories.NotificationsRepository

class NotificationsViewModelFactory(private val notifRepo: NotificationsRepository) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return NotificationsViewModel(notifRepo) as T
    }

}
