/*
 * Drives the sign-up step list. It fetches the steps from the login repository, marks each one
 * against the current step number and publishes them through signupItemsList. Taps on a step are
 * routed by title to one of three screen events. Finishing a step advances the counter and
 * refreshes the list, and when the counter equals the number of StepType entries a dialog is
 * raised.
 */
package br.com.telvazo.otto.ui.signup

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.telvazo.otto.R
import br.com.telvazo.otto.SingleLiveEvent
import br.com.telvazo.otto.data.remote.models.SignUpStepResponse
import br.com.telvazo.otto.data.remote.models.StepType
import br.com.telvazo.otto.data.repositories.LoginRepository
import br.com.telvazo.otto.utils.extensions.singleSubscribe

class SignUpViewModel(
    private val loginRepo: LoginRepository
) : ViewModel() {

    val signupItemsList: MutableLiveData<List<SignUpStepResponse>> = MutableLiveData()
    val errorMessages: SingleLiveEvent<String> = SingleLiveEvent()
    val isLoading: SingleLiveEvent<Boolean> = SingleLiveEvent()

    val openGenericScreenListener: SingleLiveEvent<SignUpStepResponse> = SingleLiveEvent()
    val openPersonalDataScreenListener: SingleLiveEvent<SignUpStepResponse> = SingleLiveEvent()
    val openDocsScreenListener: SingleLiveEvent<SignUpStepResponse> = SingleLiveEvent()
    val dialogListener: SingleLiveEvent<Int> = SingleLiveEvent()
    /**
     * Stays empty until the instructions load, so an early onStepFinished falls back to position
     * 1.
     */
    private var items: List<SignUpStepResponse> = listOf()
    private var currentStep: Int = 0

    /**
     * The last-step dialog check at the end depends only on the step passed in, not on the fetched
     * list.
     */
    fun loadItems(currentStep: Int) {
        this.currentStep = currentStep
        isLoading.value = true

        loginRepo.getInstructions().singleSubscribe(
            {
                items = it
                updateList()
                isLoading.value = false
            },
            {
                errorMessages.value = it.message
                isLoading.value = false
            }
        )

        if (isLastStep()) dialogListener.value = R.string.signup_analyzing
    }

    fun onStepClicked(step: SignUpStepResponse) {
        // Titles are lowercased before they are matched against StepType titles; a title that
        // matches none raises no event.
        when (step.title.toLowerCase()) {
            StepType.WHAT_IS.title -> openGenericScreenListener.value = step
            StepType.HOW_IT_WORKS.title -> openGenericScreenListener.value = step
            StepType.PERSONAL_DATA.title -> openPersonalDataScreenListener.value = step
            StepType.DOCUMENTS.title -> openDocsScreenListener.value = step
            StepType.TERMS.title -> openGenericScreenListener.value = step
        }
    }

    fun onStepFinished(stepCode: Int) {
        // Example: finishing the item at position 2 makes the step 3, while an unknown code gives
        // 1 and then 2.
        currentStep = items.find { it.type.code == stepCode }?.position ?: 1

        currentStep++
        updateList()
        if (isLastStep()) dialogListener.value = R.string.signup_waiting_approval
    }

    /**
     * Mutates the items in place, then sets the same list again so observers redraw it.
     */
    private fun updateList() {
        items.forEach {
            it.setStatusByCurrentItem(currentStep)
        }
        signupItemsList.value = items
    }

    private fun isLastStep() = currentStep == StepType.values().size
}
