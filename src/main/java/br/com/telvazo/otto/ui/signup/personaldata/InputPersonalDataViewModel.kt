/*
 * Sends the signup request for the personal-data screen and reports the outcome to the activity
 * through three events.
 */
package br.com.telvazo.otto.ui.signup.personaldata

import androidx.lifecycle.ViewModel
import br.com.telvazo.otto.SingleLiveEvent
import br.com.telvazo.otto.data.remote.models.SignUpRequest
import br.com.telvazo.otto.data.repositories.LoginRepository
import br.com.telvazo.otto.utils.extensions.singleSubscribe

class InputPersonalDataViewModel(private val loginRepo: LoginRepository) : ViewModel() {

    val displayLoading = SingleLiveEvent<Boolean>()
    val errorListener = SingleLiveEvent<String>()
    val onSuccessListener = SingleLiveEvent<Void>()

    fun onClickNext(name: String, cpf: String, phone: String, email: String, cnpj: String, password: String) {
        // Loading is raised before the request starts and lowered again in both the success and
        // the error callback.
        displayLoading.value = true
        // password fills both of the last two arguments; the confirm field's text is used only for
        // the activity's local match check.
        val request = SignUpRequest(name, cpf, phone, email, cnpj, password, password)

        loginRepo.signUp(request).singleSubscribe(
                onSuccess = {
                    onSuccessListener.call()
                    displayLoading.value = false
                },
                onError = {
                    errorListener.value = it.message
                    displayLoading.value = false
                }
        )
    }

}
