/*
 * Runs the password update request. onContinueClicked raises loadingEvent and subscribes to the
 * repository update. On completion it lowers loading and fires either the success event or the
 * error message. Subscriptions collect in one CompositeDisposable that is disposed when the
 * ViewModel is cleared.
 */
package br.com.telvazo.otto.ui.changepassword

import androidx.lifecycle.ViewModel

import br.com.telvazo.otto.SingleLiveEvent
import br.com.telvazo.otto.data.repositories.AccountRepository
import br.com.telvazo.otto.utils.extensions.singleSubscribe

import io.reactivex.disposables.CompositeDisposable

class ChangePasswordViewModel(private val accountRepository: AccountRepository) : ViewModel() {

    /**
     * The message can be null when the throwable has none, and the activity then shows the
     * placeholder text.
     */
    var displayErrorEvent = SingleLiveEvent<String>()
    var openChangePasswordSuccessDialogEvent = SingleLiveEvent<String>()
    var loadingEvent = SingleLiveEvent<Boolean>()
    val disposable = CompositeDisposable()

    fun onContinueClicked(password: String) {
        loadingEvent.value = true

        disposable.add(
                accountRepository.updatePassword(password, null)
                        .singleSubscribe(
                                onSuccess = {
                                    loadingEvent.value = false
                                    openChangePasswordSuccessDialogEvent.call()
                                },
                                onError = {
                                    loadingEvent.value = false
                                    displayErrorEvent.value = it.message
                                })
        )
    }

    override fun onCleared() {
        disposable.dispose()
        super.onCleared()
    }
}
