/*
 * Loads the employee profile and saves email and phone edits through AccountRepository, reporting
 * each stage to the UI through separate loading, result and error events. loadData must succeed
 * before saveChanges, because the email it stores is what saveChanges compares against to decide
 * whether to fire isEmailUpdated. Every repository subscription goes into one CompositeDisposable
 * that is disposed in onCleared.
 */
package br.com.telvazo.otto.ui.profile

import android.os.Handler
import androidx.lifecycle.ViewModel
import br.com.telvazo.otto.SingleLiveEvent
import br.com.telvazo.otto.data.remote.models.Employee
import br.com.telvazo.otto.data.repositories.AccountRepository
import br.com.telvazo.otto.utils.extensions.singleSubscribe
import br.com.telvazo.otto.utils.validations.IsEmail
import io.reactivex.disposables.CompositeDisposable

class ProfileViewModel(private val accountRepository: AccountRepository) : ViewModel() {

    val userData = SingleLiveEvent<Employee>()
    val isDataLoading = SingleLiveEvent<Boolean>()
    val isDataLoadingError = SingleLiveEvent<String>()

    val isInvalidEmailError = SingleLiveEvent<Void>()

    val isSavingChangesLoading = SingleLiveEvent<Boolean>()
    val isSavingChangesComplete = SingleLiveEvent<Employee>()
    val isSavingChangesError = SingleLiveEvent<String>()

    /**
     * Set only in loadData's success callback; as a lateinit property it must hold a value before
     * saveChanges reads it.
     */
    private lateinit var currentEmail: String
    /**
     * Written when a save passes validation and read in that save's success callback to decide on
     * the delayed isEmailUpdated event.
     */
    private var isEmailChanged = false
    val isEmailUpdated = SingleLiveEvent<Boolean>()

    val disposable = CompositeDisposable()

    fun loadData() {
        isDataLoading.value = true
        disposable.add(accountRepository.getEmployee()
            .singleSubscribe(onSuccess = {
                isDataLoading.value = false
                userData.value = it

                currentEmail = it.email
            },
                onError = {
                    isDataLoading.value = false
                    isDataLoadingError.value = it.message
                })
        )
    }

    /**
     * Validation runs before any network call: an invalid email raises isInvalidEmailError and
     * clears the loading flag without contacting the repository.
     */
    fun saveChanges(email: String, phone: String) {
        isSavingChangesLoading.value = true

        // Validations
        if (!isEmailValid(email)) {
            isInvalidEmailError.call()
            isSavingChangesLoading.value = false
            return
        } else {
            isEmailChanged = currentEmail != email
        }

        disposable.add(accountRepository.updateEmployee(email, phone)
            .singleSubscribe(
                onSuccess = {
                    isSavingChangesLoading.value = false
                    isSavingChangesComplete.value = it

                    // Fires two seconds after a successful save that changed the email.
                    if (isEmailChanged) Handler().postDelayed({
                        isEmailUpdated.value = true
                    }, 2000)

                },
                onError = {
                    isSavingChangesLoading.value = false
                    isSavingChangesError.value = it.message
                })
        )

    }

    private fun isEmailValid(email: String) = IsEmail.isValid(email)

    override fun onCleared() {
        // Disposing drops any pending load or save subscription, so its callbacks no longer set
        // these events once the ViewModel is cleared.
        disposable.dispose()
        super.onCleared()
    }
}
