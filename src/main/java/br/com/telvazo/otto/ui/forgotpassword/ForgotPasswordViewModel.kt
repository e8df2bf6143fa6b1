/*
 * Drives a three-step password recovery flow: CPF entry, code check, then the new password. Each
 * request goes through a repository, and its success callback moves to the next step by setting
 * that step's event to true. Its failure callback publishes the error message on isError instead.
 * The CPF kept by step one is reused by resend, and the code kept by step two is sent with the new
 * password, so the steps must run in order. Subscriptions collect in disposable, which is disposed
 * along with the countdown in onCleared.
 */
package br.com.telvazo.otto.ui.forgotpassword

import android.os.CountDownTimer
import android.util.Log

import androidx.lifecycle.ViewModel

import br.com.telvazo.otto.SingleLiveEvent
import br.com.telvazo.otto.data.repositories.AccountRepository
import br.com.telvazo.otto.data.repositories.LoginRepository
import br.com.telvazo.otto.utils.extensions.singleSubscribe
import br.com.telvazo.otto.utils.validations.IsCpf

import io.reactivex.disposables.CompositeDisposable

class ForgotPasswordViewModel(
    private val loginRepository: LoginRepository,
    private val accountRepository: AccountRepository
) :
    ViewModel() {
    /**
     * Step visibility flags, in step order; at most one is true after any step change, since all
     * are cleared first.
     */
    var isOpenCpfStep = SingleLiveEvent<Boolean>()
    var isOpenValidationCodeStep = SingleLiveEvent<Boolean>()
    var isOpenTypePasswordStep = SingleLiveEvent<Boolean>()
    var backToLogin = SingleLiveEvent<Void>()
    var finishSteps = SingleLiveEvent<Void>()

    var showSuccessMessage = SingleLiveEvent<Void>()
    /**
     * Seconds left before another resend, counting down from 29 to 0.
     */
    var resendValidationCodeTimer = SingleLiveEvent<Int>()
    var isError = SingleLiveEvent<String>()
    var isContinueButtonLoading = SingleLiveEvent<Boolean>()
    var userEmail = SingleLiveEvent<String>()

    //data
    var cpf: String? = null
    /**
     * Stored only after checkCode succeeds; updatePassword cannot run until it is set.
     */
    var validationCode: String? = null

    //iterators
    var fragmentIterator = 0
    val fragmentObservablesList = listOf(
        isOpenCpfStep,
        isOpenValidationCodeStep,
        isOpenTypePasswordStep
    )

    val disposable = CompositeDisposable()
    /**
     * Kept so a resend or onCleared can cancel the running countdown.
     */
    private var resendTimer: CountDownTimer? = null

    fun initSteps() {
        // The CPF step opens again, so the index goes back to it too.
        fragmentIterator = 0
        isOpenCpfStep.value = true
    }

    private fun setContinueButtonLoadingTrue() {
        isContinueButtonLoading.value = true
    }

    private fun setContinueButtonLoadingFalse() {
        isContinueButtonLoading.value = false
    }

    fun onCpfContinue(cpf: String) {
        // An invalid CPF sends no request and leaves the loading flag unchanged.
        if (IsCpf.isValid(cpf)) {
            setContinueButtonLoadingTrue()
            this.cpf = cpf
            disposable.add(
                loginRepository.forgotPassword(cpf).singleSubscribe(
                    { response ->
                        setContinueButtonLoadingFalse()
                        userEmail.value = maskEmail(response.email)
                        nextFragment()
                    },
                    { error ->
                        setContinueButtonLoadingFalse()
                        isError.value = error.message
                    }
                ))
        } else isError.value = "CPF Inválido"
    }

    fun onValidationCodeContinue(code: String) {
        setContinueButtonLoadingTrue()
        disposable.add(
            loginRepository.checkCode(code).singleSubscribe(
                {
                    setContinueButtonLoadingFalse()
                    validationCode = code
                    nextFragment()
                }, { error ->
                    setContinueButtonLoadingFalse()
                    isError.value = error.message
                }
            ))

    }

    fun onValidationCodeResendCode() {
        // Does nothing when no CPF has been accepted yet.
        cpf?.let { cpf ->
            setContinueButtonLoadingTrue()
            disposable.add(
                loginRepository.forgotPassword(cpf).singleSubscribe(
                    {
                        setContinueButtonLoadingFalse()
                        // The resend countdown lasts 30 s and ticks once per second, emitting
                        // whole seconds left (the remainder is truncated). It emits 0 when
                        // finished. A new resend replaces the running countdown.
                        resendTimer?.cancel()
                        resendTimer = object : CountDownTimer(30000L, 1000L) {
                            override fun onTick(millisUntilFinished: Long) {
                                resendValidationCodeTimer.value =
                                    (millisUntilFinished / 1000).toInt()
                            }

                            override fun onFinish() {
                                resendValidationCodeTimer.value = 0
                            }
                        }.start()
                    },
                    { error ->
                        setContinueButtonLoadingFalse()
                        isError.value = error.message
                    }
                ))
        }
    }

    fun onTypePasswordContinue(password: String, confirmedPassword: String) {
        if (password == confirmedPassword) {
            // With a null code nothing happens and no error is shown; a password mismatch is
            // checked first.
            validationCode?.let { code ->
                setContinueButtonLoadingTrue()
                disposable.add(
                    accountRepository.updatePassword(
                        password,
                        code
                    ).singleSubscribe(
                        {
                            setContinueButtonLoadingFalse()
                            showSuccessMessage.call()
                            finishSteps.call()
                        },
                        { error ->
                            setContinueButtonLoadingFalse()
                            isError.value = error.message
                        }
                    ))
            }
        } else isError.value = "As senhas não conferem"
    }

    /**
     * From step 2 this reopens step 1; from step 0 every step is cleared and the flow returns to
     * login.
     */
    fun previousFragment() {
        resetFragmentObservablesValue()
        if (fragmentIterator > 0) {
            fragmentIterator -= 1
            fragmentObservablesList[fragmentIterator].value = true
        } else backToLogin.call()
    }

    private fun nextFragment() {
        resetFragmentObservablesValue()
        // At the last step (index 2) the flags are still cleared but no step opens, leaving the
        // flow to finishSteps.
        if (fragmentIterator < fragmentObservablesList.lastIndex) {
            fragmentIterator += 1
            fragmentObservablesList[fragmentIterator].value = true
        }
    }

    private fun maskEmail(userEmail: String): String {
        // Only the first two parts of the split are used, so text after a second "@" is dropped.
        val splittedEmail = userEmail.split("@")
        return "${getTwoFirstChars(splittedEmail[0])}*****@${splittedEmail[1]}"
    }

    /**
     * Returns one character when the local part has only one, for example "a" gives "a", and a
     * warning is logged.
     */
    private fun getTwoFirstChars(splittedEmail: String): String {
        val result = StringBuilder()
        result.append(splittedEmail[0])
        try {
            result.append(splittedEmail[1])
        } catch (e: IndexOutOfBoundsException) {
            Log.w("ForgotPasswordViewModel", e.message)
            Log.w("ForgotPasswordViewModel", "userEmail doesn't have a second char.")
        }
        return result.toString()
    }

    private fun resetFragmentObservablesValue() {
        for (observable in fragmentObservablesList) observable.value = false
    }

    override fun onCleared() {
        resendTimer?.cancel()
        disposable.dispose()
        super.onCleared()
    }
}
