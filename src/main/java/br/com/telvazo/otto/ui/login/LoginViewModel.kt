/*
 * Drives a two-step login: a tap with a blank password checks the CPF, and a tap with a password
 * signs in through LoginRepository. Each path sets isLoading to true before its request and back
 * to false in both its success and error callbacks. Failures post the error message to
 * errorMessages. Navigation requests go out as events for the activity to observe.
 */
package br.com.telvazo.otto.ui.login

import androidx.lifecycle.ViewModel

import br.com.telvazo.otto.SingleLiveEvent
import br.com.telvazo.otto.data.repositories.LoginRepository
import br.com.telvazo.otto.utils.extensions.singleSubscribe
import br.com.telvazo.otto.utils.extensions.unmask

class LoginViewModel(private val loginRepository: LoginRepository) : ViewModel() {

    val onLoginSuccessEvent = SingleLiveEvent<Void>()
    val openForgotPasswordEvent = SingleLiveEvent<Void>()
    val openSignUpEvent = SingleLiveEvent<Void>()

    val errorMessages = SingleLiveEvent<String>()
    val isLoading = SingleLiveEvent<Boolean>()
    val displayPasswordEvent = SingleLiveEvent<Boolean>()

    fun onLoginClicked(
        cpf: String,
        password: String
    ) {

        // This is set before branching, so the button shows loading for either request.
        isLoading.value = true

        // Example: an empty password (field still hidden) calls checkCpf; once that succeeds and
        // the user types a password, the next tap calls signIn.
        if (password.isNotBlank()) signIn(cpf, password)
        else checkCpf(cpf)
    }

    @Suppress("MoveLambdaOutsideParentheses")
    private fun checkCpf(cpf: String) {
        loginRepository.checkCpf(cpf).singleSubscribe(
            onSuccess = {
                displayPasswordEvent.value = true
                isLoading.value = false

            },
            onError = {
                displayPasswordEvent.value = false
                isLoading.value = false
                errorMessages.value = it.message

            }
        )
    }

    @Suppress("MoveLambdaOutsideParentheses")
    private fun signIn(
        cpf: String,
        password: String
    ) {
        loginRepository.signIn(
            user = cpf.unmask(),
            password = password
        ).singleSubscribe(
            onSuccess = {
                onLoginSuccessEvent.call()
                isLoading.value = false
            },
            onError = {
                errorMessages.value = it.message
                isLoading.value = false

            }
        )
    }

    fun onForgotPasswordClicked() {

        openForgotPasswordEvent.call()
    }

    fun onSignUpClicked() {

        openSignUpEvent.call()
    }
}
