/*
 * Loads the first page of notifications from the repository as soon as it is created. It exposes
 * the result, a loading flag and one-off error messages as LiveData for the activity.
 * Subscriptions go into a CompositeDisposable that is disposed when the view model is cleared.
 */
package br.com.telvazo.otto.ui.notifications

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.telvazo.otto.SingleLiveEvent
import br.com.telvazo.otto.data.remote.models.ChatResponse
import br.com.telvazo.otto.data.remote.models.NotificationsRequest
import br.com.telvazo.otto.data.repositories.NotificationsRepository
import br.com.telvazo.otto.utils.extensions.singleSubscribe
import io.reactivex.disposables.CompositeDisposable

class NotificationsViewModel(private val notifRepo: NotificationsRepository) : ViewModel() {

    val notifications = MutableLiveData<List<ChatResponse>>()
    val errorMsgEvents = SingleLiveEvent<String>()
    val loading = MutableLiveData<Boolean>()

    private val compositeDisposable = CompositeDisposable()

    init {
        getNotifications(1)
    }

    private fun getNotifications(page: Int) {

        loading.value = true

        // Only page 1 is ever requested, always with 10 as the second argument.
        val request = NotificationsRequest(page, 10)

        compositeDisposable.add(
                notifRepo.getNotifications(request)
                        .singleSubscribe(
                                {
                                    notifications.value = it
                                    loading.value = false
                                },
                                {
                                    // Loading is cleared before the error is posted, so both
                                    // success and failure end the spinner.
                                    loading.value = false
                                    errorMsgEvents.value = it.message
                                }
                        )
        )
    }

    override fun onCleared() {
        compositeDisposable.dispose()
        super.onCleared()
    }
}
